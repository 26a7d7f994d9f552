package com.norlalia.palmfactory.module.base.activities

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * Lifecycle-aware base: bindToLifecycle() comes from RxAppCompatActivity and ends a stream at the
 * matching lifecycle event (at the latest onDestroy).
 */
abstract class RxBaseActivity : RxAppCompatActivity()
