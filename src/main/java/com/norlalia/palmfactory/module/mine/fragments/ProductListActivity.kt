/*
 * Hosts ProductFragment inside ui_container beneath a top bar titled 公司产品, whose back button
 * finishes the activity.
 */
package com.norlalia.palmfactory.module.mine.fragments

import android.os.Bundle
import android.view.View
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.product.fragments.ProductFragment
import kotlinx.android.synthetic.main.activity_product_list.*

class ProductListActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_product_list
    }

    override fun initView() {

        topBar.setTitle("公司产品");

        topBar.addLeftBackImageButton().setOnClickListener(View.OnClickListener {

            finish()

        })

        // replace swaps out whatever is in ui_container, and commitAllowingStateLoss commits even
        // after state has been saved.
        supportFragmentManager.beginTransaction().replace(R.id.ui_container, ProductFragment()).commitAllowingStateLoss()

    }

    override fun initData(bundle: Bundle?) {
    }
}
