/*
 * When ARouter injects into an ExampleDetailActivity, this class first looks up its
 * SerializationService, then copies the launching Intent's "id" string extra into the activity's
 * eid field.
 */
package com.norlalia.palmfactory.module.example.activities;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ExampleDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ExampleDetailActivity substitute = (ExampleDetailActivity)target;
    substitute.eid = substitute.getIntent().getStringExtra("id");
  }
}
