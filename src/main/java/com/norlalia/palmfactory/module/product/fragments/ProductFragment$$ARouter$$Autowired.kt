package com.norlalia.palmfactory.module.product.fragments

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ProductFragment$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

    val fragment = target as ProductFragment

    // Without arguments (ProductListActivity) the default text stays; if "searchTip" is absent
    // from them the default text stays as well.
    fragment.arguments?.let { fragment.searchTip = it.getString("searchTip", fragment.searchTip) }

  }
}
