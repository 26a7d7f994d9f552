package com.norlalia.palmfactory.module.product.fragments

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ProductFragment$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

    val fragment = target as ProductFragment

    // The fragment must have arguments; if "searchTip" is absent this sets null over the default
    // text.
    fragment.searchTip = fragment.arguments!!.getString("searchTip")

  }
}
