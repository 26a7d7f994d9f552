/*
 * Lets the user set a new password. Both password fields use the same input filter, and each has a
 * checkbox that switches its text between masked and plain. The Complete button is enabled only
 * while both fields hold text. Pressing it runs checkInput, and resetPassword sends the new
 * password to the server only if every check passes. A successful change, or a token reported as
 * invalid, ends in logout().
 */
package com.norlalia.palmfactory.module.setting.activities

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Toast
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.utils.RegexUtils
import com.qmuiteam.qmui.widget.QMUITopBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_modify_setting_pass.*
import java.util.regex.Pattern

class ModifySettingPassActivity : BaseActivity() {
    override fun initView() {

        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }

        // Each edit's inserted text (source) is judged as a whole. Text containing any space, or a
        // lone newline, is dropped. Otherwise it is kept (null) only if every character is in the
        // range 0x00 to 0xFF. Pasting "ab c" therefore inserts nothing at all. A deletion has an
        // empty source, so it fails the + pattern, but returning empty text still lets the
        // deletion happen.
        edtPassword.filters = arrayOf<InputFilter>(InputFilter { source, start, end, dest, dstart, dend ->

            if (source.contains(" ")) {
                return@InputFilter ""
            }
            if (source.toString().contentEquals("\n"))
                return@InputFilter ""
            return@InputFilter if (Pattern.matches("[\\x00-\\xff]+", source.toString())) {
                null
            } else ""
        })

        // This is the same filter as on the first field, so both fields accept exactly the same
        // characters; a change to one should be copied to the other.
        edtTwoPassword.filters = arrayOf<InputFilter>(InputFilter { source, start, end, dest, dstart, dend ->

            if (source.contains(" ")) {
                return@InputFilter ""
            }
            if (source.toString().contentEquals("\n"))
                return@InputFilter ""
            return@InputFilter if (Pattern.matches("[\\x00-\\xff]+", source.toString())) {
                null
            } else ""
        })

        // checkInput shows its own toast when a check fails, so a failed check only shows that
        // message and sends no request.
        btnComplete.setOnClickListener {
            if (checkInput()) {
                resetPassword()
            }
        }

        // This checkbox toggles masking of the confirmation field only; cb_input_new_pwd below
        // does the same for the first field.
        cb_input_confirm_pwd.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                edtTwoPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                edtTwoPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Puts the cursor back at the end of the text after the display mode changes.
            edtTwoPassword.setSelection(edtTwoPassword.getText().toString().length)
        }

        cb_input_new_pwd.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                edtPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                edtPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            edtPassword.setSelection(edtPassword.getText().toString().length)
        }

        edtPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Both watchers read both fields rather than s, so the button state is the same
                // whichever field changed: it is enabled only when neither field is empty.
                if (TextUtils.isEmpty(edtPassword.text.toString()) || TextUtils.isEmpty(edtTwoPassword.text.toString())) {
                    btnComplete.isEnabled = false
                } else {
                    btnComplete.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        edtTwoPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(edtPassword.text.toString()) || TextUtils.isEmpty(edtTwoPassword.text.toString())) {
                    btnComplete.isEnabled = false
                } else {
                    btnComplete.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun layoutId(): Int {
        return R.layout.activity_modify_setting_pass
    }


    /**
     * 检查输入信息
     */
    private fun checkInput(): Boolean {
        // The checks run in a fixed order: first field empty, first field format, second field
        // empty, second field format, then equality. They stop at the first failure, so only one
        // toast appears. RegexUtils.checkPassword decides the format rule.
        if (TextUtils.isEmpty(edtPassword.text.toString())) {
            Toast.makeText(this@ModifySettingPassActivity, "请输入新密码", Toast.LENGTH_SHORT).show()
            return false
        }

        if (!RegexUtils.checkPassword(edtPassword.text.toString())) {
            Toast.makeText(this@ModifySettingPassActivity, "密码格式不正确", Toast.LENGTH_SHORT).show()
            return false
        }

        if (TextUtils.isEmpty(edtTwoPassword.text.toString())) {
            Toast.makeText(this@ModifySettingPassActivity, "请再输入新密码", Toast.LENGTH_SHORT).show()
            return false
        }
        if (!RegexUtils.checkPassword(edtTwoPassword.text.toString())) {
            Toast.makeText(this@ModifySettingPassActivity, "密码格式不正确", Toast.LENGTH_SHORT).show()
            return false
        }
        // This is reached only when both values pass the format check, so a mismatch is the last
        // possible failure.
        if (edtPassword.text.toString() != edtTwoPassword.text.toString()) {
            Toast.makeText(this@ModifySettingPassActivity, "两次输入的密码不一致", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun resetPassword() {
        // Sends the confirmation field's text, which checkInput has already made equal to the
        // first field. The request runs on the io scheduler, and results come back on the main
        // thread so the toasts can touch the UI. bindToLifecycle ties the subscription to this
        // activity's lifecycle.
        Retrofits.api().setNewPassword(edtTwoPassword.text.toString())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any>(loadingDialog("密码修改中")) {
                    override fun onSuccess(result: ResultBean<Any>) {
                        Toast.makeText(this@ModifySettingPassActivity, "修改成功请重新登录", Toast.LENGTH_SHORT).show()
                        // Logs out right after the success toast, which tells the user to sign in
                        // again with the new password.
                        logout()
                    }

                    override fun onFailure(exception: ApiException) {
                        // Shows the server's message as it is; the fields keep their text, so the
                        // user can press Complete again.
                        Toast.makeText(this@ModifySettingPassActivity, exception.msg, Toast.LENGTH_SHORT).show()
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

}
