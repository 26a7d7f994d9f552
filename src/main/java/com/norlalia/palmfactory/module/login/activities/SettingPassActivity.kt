/*
 * Lets a user set a new password for the phone number passed in the launching intent, then sends
 * it to the server and goes to LoginActivity on success. initData fills phone, and initView wires
 * the password field, the show-password switch and the complete button. A click runs checkInput
 * first, and resetPassword only runs if it passes.
 */
package com.norlalia.palmfactory.module.login.activities

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.widget.Toast

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.CommonSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_setting_pass.*

import java.util.regex.Pattern

class SettingPassActivity : BaseActivity() {
    private var phone = ""
    override fun layoutId() = R.layout.activity_setting_pass
    override fun initView() {
        topBar.setTitle("设置密码")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        // Rejects spaces, line breaks and characters outside the single-byte range
        edtPassword.filters = arrayOf(InputFilter { source, _, _, _, _, _ ->
            if (!source.contains(" ") && source.toString() != "\n") {
                if (Pattern.matches("[\\x00-\\xff]+", source.toString())) {
                    return@InputFilter null
                }
            }
            ""
        })
        cbSwitchPass.setOnCheckedChangeListener { _, isChecked ->
            edtPassword.inputType = if (isChecked) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Changing inputType moves the cursor, so this puts it back at the end of the text.
            edtPassword.setSelection(edtPassword.text.toString().length)
        }
        btnComplete.setOnClickListener {
            if (checkInput()) resetPassword()
        }
    }

    override fun initData(bundle: Bundle?) {
        // A missing extra leaves phone empty, and checkInput then blocks the request.
        phone = intent.getStringExtra("phone") ?: ""
    }

    private fun checkInput(): Boolean {
        // The password is checked before the phone, so only the first failing case shows a toast.
        when {
            TextUtils.isEmpty(edtPassword.text.toString()) -> {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
                return false
            }
            TextUtils.isEmpty(phone) -> {
                Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return true
    }

    private fun resetPassword() {
        // bindToLifecycle ties the request to this activity's lifecycle. The call runs on the io
        // scheduler, and the callbacks run on the main thread so they can show toasts and start
        // activities.
        Retrofits.api().resetPassword(phone, edtPassword.text.toString())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        object : CommonSubscriber<Any>(loadingDialog("设置密码中")) {
                            override fun onSuccess(result: ResultBean<Any>) {
                                Toast.makeText(this@SettingPassActivity, result.msg, Toast.LENGTH_SHORT).show()
                                //跳转到登录页面
                                val intent = Intent(this@SettingPassActivity, LoginActivity::class.java)
                                // If LoginActivity is already in the back stack, the activities
                                // above it, including this one, are cleared. It is not finished
                                // here otherwise.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(intent)
                            }

                            override fun onFailure(exception: ApiException) {
                                // On failure only the message is shown, so the input stays and the
                                // user can press the button again.
                                Toast.makeText(this@SettingPassActivity, exception.msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                )
    }
}
