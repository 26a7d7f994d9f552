/*
 * Phone-number entry screen for login. If UserManager already reports a login, it opens
 * HomeMainActivity and finishes at once. Otherwise it wires the phone field, the clear icon and
 * the get-code button. The button moves on only after checkEmpty accepts the number, and it hands
 * that number to LoginGetVerfiyActivity under the "phone" extra. initCore ties the clear icon's
 * visibility and the button's enabled state to whether the field holds text, and
 * dispatchTouchEvent hides the soft keyboard when a tap lands outside the focused text field.
 */
package com.norlalia.palmfactory.module.login.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.CommonSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity
import com.norlalia.palmfactory.utils.RegexUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login1.*

class LoginActivity1 : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_login1
    }

    override fun initView() {
        // The login check comes first. finish() takes this screen off the back stack, and none of
        // the listeners below are set in that branch.
        if (UserManager.ins.isLogin()) {
            startActivity(HomeMainActivity::class.java)
            finish()
        } else {

            btnGetCode.setOnClickListener {
                if (checkEmpty()) {
                    // This is reached only when checkEmpty passes, so the extra holds a non-empty
                    // number that RegexUtils.checkMobile accepted.
                    val intent = Intent(this@LoginActivity1, LoginGetVerfiyActivity::class.java)
                    intent.putExtra("phone", edtPhone.text.toString())
                    startActivity(intent)
                }
            }


            cbSwitchLoginMode.setOnClickListener { startActivity(LoginActivity::class.java) }

            initCore()

        }
    }

    // The watcher handles later edits, and the closing check sets the starting state from whatever
    // the field holds when this runs.
    private fun initCore() {
        edtPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Empty text hides the clear icon and disables the get-code button. Any text shows the
            // icon and enables the button, so deleting the last character resets both.
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {

                    iv_clear_phone.visibility = View.VISIBLE
                    btnGetCode.isEnabled = true

                } else {
                    iv_clear_phone.visibility = View.GONE
                    btnGetCode.isEnabled = false

                }
            }
        })

        iv_clear_phone.setOnClickListener {
            // Setting empty text goes through afterTextChanged above, which then hides this icon
            // and disables the button.
            edtPhone.setText("")
        }

        // This applies the watcher's rule once, because adding a TextWatcher does not report text
        // that is already in the field.
        if (!TextUtils.isEmpty(edtPhone.text.toString())) {

            iv_clear_phone.visibility = View.VISIBLE
            btnGetCode.isEnabled = true

        } else {
            iv_clear_phone.visibility = View.GONE
            btnGetCode.isEnabled = false

        }
    }


    override fun initData(savedInstanceState: Bundle?) {

    }

    private fun checkInput(): Boolean {
        if (!checkEmpty()) {
            return false
        }

        return if (!checkFormat()) {
            false
        } else true

    }

    // This checks the format as well as emptiness. An empty field or a number that
    // RegexUtils.checkMobile rejects each shows its own toast and returns false, so callers need
    // no message of their own.
    private fun checkEmpty(): Boolean {
        if (TextUtils.isEmpty(edtPhone.text.toString())) {
            Toast.makeText(this@LoginActivity1, "请输入手机号", Toast.LENGTH_SHORT).show()
            return false
        }
        return if (!RegexUtils.checkMobile(edtPhone.text.toString())) {
            Toast.makeText(this@LoginActivity1, "手机号码格式错误", Toast.LENGTH_SHORT).show()
            false
        } else {
            true
        }

    }

    private fun checkFormat(): Boolean {


        return true
    }


    private fun getVerificationCode() {
        Retrofits.api().getVerificationCode(edtPhone.text.toString())
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CommonSubscriber<Any>(loadingDialog("获取验证码")) {
                    override fun onSuccess(result: ResultBean<Any>) {
                        Toast.makeText(this@LoginActivity1, "验证码已发送", Toast.LENGTH_SHORT).show()
                    }

                    override fun onFailure(exception: ApiException) {
                        Toast.makeText(this@LoginActivity1, exception.msg, Toast.LENGTH_SHORT).show()
                    }

                })
    }

    private fun login() {

    }

    private fun codeLogin() {

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is handled, so the keyboard closes as the finger touches down. The
        // event still goes to super, so the touched view receives it as usual.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = this.currentFocus
            if (isShouldHideKeyboard(v, ev)) {
                val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                im.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS) //隐藏键盘
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    // The focused field's bounds come from getLocationInWindow and are compared with event.x and
    // event.y. For example, a field at left 40, top 300, sized 600x120 keeps the keyboard for a
    // tap at (100, 350) but hides it for (100, 450), since 450 is not below 420. The tests are
    // strict, so a tap exactly on an edge counts as outside. A null or non-EditText focus returns
    // false.
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

}
