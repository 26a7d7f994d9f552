/*
 * Fills ExampleListActivity's fields from the intent that launched it. inject casts its target, so
 * it must be given an ExampleListActivity, and it copies the extra as is, which is null when the
 * extra is absent.
 */
package com.norlalia.palmfactory.module.example.activities

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Copies the "title" intent extra into [ExampleListActivity.title]; ARouter finds this class by name. */
class `ExampleListActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as ExampleListActivity
    substitute.title = substitute.intent.getStringExtra("title")
  }
}
