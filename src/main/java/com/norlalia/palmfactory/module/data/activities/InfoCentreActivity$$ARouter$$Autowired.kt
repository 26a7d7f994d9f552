/*
 * Fills an InfoCentreActivity's id_2 and title from the launching intent's "id" and "title" string
 * extras when ARouter calls inject, after fetching its SerializationService. Any other object
 * passed in fails the cast.
 */
package com.norlalia.palmfactory.module.data.activities

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `InfoCentreActivity$$ARouter$$Autowired` : ISyringe {
	private var serializationService: SerializationService? = null
	
	override fun inject(`object`: Any) {
		this.serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
		val target = `object` as InfoCentreActivity
		target.id_2 = target.intent.getStringExtra("id")
		target.title = target.intent.getStringExtra("title")
	}
}
