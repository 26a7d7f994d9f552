/*
 * Fills a CompanyDetailActivity's id_2 and logo fields from the "id" and "logo" string extras of
 * the Intent that started it, through ARouter's ISyringe hook. inject must run before those fields
 * are read, or they keep their empty defaults.
 */
package com.norlalia.palmfactory.module.home.activities;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CompanyDetailActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        CompanyDetailActivity substitute = (CompanyDetailActivity) target;
        substitute.id_2 = substitute.getIntent().getStringExtra("id");
        substitute.logo = substitute.getIntent().getStringExtra("logo");
    }
}
