/*
 * Supplies the fragment_home layout to BaseFragment and leaves view setup, data loading and lazy
 * loading empty.
 */
package com.norlalia.palmfactory.nmodule.home.fragment

import android.os.Bundle
import android.view.View

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.fragments.BaseFragment

class HomeFragment:BaseFragment() {
    override fun layoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView(contentView: View) {
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun lazyLoad() {
    }


}
