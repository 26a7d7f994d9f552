package com.norlalia.palmfactory.module.home.fragments

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the class name "HomeFragment$$ARouter$$Autowired"
public class `HomeFragment$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  public override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as HomeFragment
    // arguments!! throws if the fragment has no arguments. A missing "searchTip" key keeps
    // the default text.
    substitute.searchTip = substitute.arguments!!.getString("searchTip", substitute.searchTip)
  }
}
