/*
 * Lets the user name a new collection folder and creates it on the server. The top bar's save
 * button sends the text through addCatalog. On success the screen returns RESULT_OK to its caller
 * and closes. A text watcher only recolors the save button to hint whether there is input, while
 * the real emptiness check happens in the click handler. Server failures show a toast and leave
 * the screen open, and an invalid token logs the user out.
 */
package com.norlalia.palmfactory.module.collect.activities

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_add_folder.*

class AddFolderActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_add_folder
    }

    override fun initView() {
        topBar.setTitle("新建收藏夹")
        topBar.addLeftTextButton("取消", R.id.qmui_left_text).setOnClickListener {
            onBackPressed()
        }
        val saveButton = topBar.addRightTextButton("保存", R.id.qmui_right_text)
        // Starts grey because the field begins empty; the watcher below switches the color once
        // text appears.
        saveButton.setTextColor(resources.getColor(R.color.color_C4C5CC))
        saveButton.setOnClickListener {
            // Whitespace-only input counts as empty and sends nothing, though the request itself
            // carries the untrimmed text.
            if (edtContent.text.toString().trim().isEmpty()) {
                return@setOnClickListener
            }
           addCatalog()
        }
        edtContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Tests the untrimmed text, so a single space already turns the button to the
                // primary color.
                if (TextUtils.isEmpty(p0.toString())) {
                    saveButton.setTextColor(resources.getColor(R.color.color_C4C5CC))
                } else {
                    saveButton.setTextColor(resources.getColor(R.color.primaryText))
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })
    }

    override fun initData(savedInstanceState: Bundle?) {
    }


    private fun addCatalog() {
        // The request runs on the IO scheduler and delivers results on the main thread.
        // bindToLifecycle ties the subscription to this activity, and the subscriber is handed a
        // loading dialog to show while it waits.
        Retrofits.api().addCatalog(edtContent.text.toString())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any?>(loadingDialog("新建中")) {
                    override fun onSuccess(result: ResultBean<Any?>?) {
                        ToastUtils.showShort(result?.msg)
                        // The caller only receives RESULT_OK; no Intent with data is attached.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort(e.msg)
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })

    }
}
