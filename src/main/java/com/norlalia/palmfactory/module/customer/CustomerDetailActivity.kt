/*
 * Shows a HomeFragment inside ui_container; initData does nothing.
 */
package com.norlalia.palmfactory.module.customer

import android.os.Bundle

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.nmodule.home.fragment.HomeFragment

class CustomerDetailActivity : BaseActivity() {

    override fun initView() {


        // commitAllowingStateLoss lets the commit run even after state is saved, at the risk of
        // losing it on restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.ui_container,HomeFragment())
            .commitAllowingStateLoss()
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun layoutId(): Int {
        return R.layout.activity_customer_detail
    }
}
