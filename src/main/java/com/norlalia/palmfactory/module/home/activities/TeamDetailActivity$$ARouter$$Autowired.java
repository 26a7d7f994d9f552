/*
 * Fills a TeamDetailActivity's fields from its launching Intent: inject casts the target, reads
 * the "id" and "logo" string extras and writes them into id_2 and logo, which that activity then
 * reads as plain fields.
 */
package com.norlalia.palmfactory.module.home.activities;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class TeamDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TeamDetailActivity substitute = (TeamDetailActivity)target;
    substitute.id_2 = substitute.getIntent().getStringExtra("id");
    substitute.logo = substitute.getIntent().getStringExtra("logo");
  }
}
