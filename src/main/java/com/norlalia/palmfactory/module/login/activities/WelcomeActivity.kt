/*
 * Shows the welcome layout for 500 ms, then opens LoginActivity1 and closes itself. If the timer
 * errors, it follows the same path.
 */
package com.norlalia.palmfactory.module.login.activities

import android.os.Bundle

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class WelcomeActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_welcome
    override fun initView() {}

    override fun initData(bundle: Bundle?) {
        startMain()
    }

    private fun startMain() {
        // Because of bindToLifecycle, leaving early cancels the timer and no navigation happens.
        // finish removes this screen from the back stack, so pressing back never returns to it.
        Flowable
                .timer(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            startActivity(LoginActivity1::class.java)
                            finish()
                        },
                        {
                            startActivity(LoginActivity1::class.java)
                            finish()
                        })
    }
}
