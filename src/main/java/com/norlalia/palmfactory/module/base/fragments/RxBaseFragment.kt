package com.norlalia.palmfactory.module.base.fragments

import android.view.View
import com.trello.rxlifecycle2.components.support.RxFragment

/**
 * Lifecycle-aware base: bindToLifecycle() comes from RxFragment and ends a stream at the matching
 * lifecycle event (at the latest onDestroy).
 */
abstract class RxBaseFragment : RxFragment() {

    /**
     * The fragment's root view; android.support's Fragment has no requireView, so it is given
     * here. Throws when called before onCreateView or after onDestroyView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
}
