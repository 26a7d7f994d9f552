/*
 * Fills ProductDetailMainActivity.pid from the launching intent's "id" string extra, falling back
 * to an empty string when it is absent, which makes the activity show its empty state.
 */
package com.norlalia.palmfactory.module.product.activities

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ProductDetailMainActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as ProductDetailMainActivity
        target.pid = target.getIntent().getStringExtra("id") ?: ""
    }

    private var serializationService: SerializationService? = null
}
