/*
 * Copies the "title" intent extra into TeamIntroduceActivity.title whenever inject is called.
 */
package com.norlalia.palmfactory.module.home.activities

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `TeamIntroduceActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

	override fun inject(target: Any) {
	    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException if target is not a TeamIntroduceActivity.
        var substitute = target as TeamIntroduceActivity

        substitute.apply { 
			title = this.intent.getStringExtra("title")
        }
	}
		
}
