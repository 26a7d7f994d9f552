package com.norlalia.palmfactory.module.base.fragments

import com.trello.rxlifecycle2.components.support.RxFragment

/**
 * Lifecycle-aware base: bindToLifecycle() comes from RxFragment and ends a stream at the matching
 * lifecycle event (at the latest onDestroy).
 */
abstract class RxBaseFragment : RxFragment()
