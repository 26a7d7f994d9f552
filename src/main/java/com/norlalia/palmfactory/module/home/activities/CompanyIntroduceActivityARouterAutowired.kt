/*
 * Injects route parameters into CompanyIntroduceActivity: inject casts the target to that
 * activity, copies its intent's "title" extra into the title field, and also looks up ARouter's
 * SerializationService.
 */
package com.norlalia.palmfactory.module.home.activities

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter resolves this injector by its class name
class `CompanyIntroduceActivity$$ARouter$$Autowired`: ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService=ARouter.getInstance().navigation(SerializationService::class.java)
        with(target as CompanyIntroduceActivity){
            title = intent.getStringExtra("title")
        }
    }
}
