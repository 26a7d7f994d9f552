/*
 * First step of a password reset: it checks the phone number and opens
 * LoginForgetPwdGetVerfiyActivity with that number under the "phone" extra. No server request is
 * made here. As on the other reset screen, tapping outside a focused EditText hides the soft
 * keyboard.
 */
package com.norlalia.palmfactory.module.login.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.utils.RegexUtils
import kotlinx.android.synthetic.main.activity_forget_pass1.*

class ForgetPassActivity1 : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_forget_pass1

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }

        btnGetCode.setOnClickListener {
            if (checkEmpty()) {
                // Only the phone number is handed on; requesting the code is left to the next
                // screen.
                startActivity(Intent(this, LoginForgetPwdGetVerfiyActivity::class.java).putExtra("phone",edtPhone.text.toString()))
            }
        }
    }

    // An empty phone gets its own toast before the format check, so RegexUtils never sees blank
    // input.
    private fun checkEmpty(): Boolean {
        if (TextUtils.isEmpty(edtPhone.text.toString())) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
            return false
        }
        if (!RegexUtils.checkMobile(edtPhone.text.toString())) {
            Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is inspected, and every event still goes to super so taps reach their
        // views.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val currentFocus = currentFocus
            if (isShouldHideKeyboard(currentFocus, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The !! holds because a null focus makes isShouldHideKeyboard return false.
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    // True when the focused view is an EditText and the touch lies outside its bounds.
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        // Strict bounds: a touch exactly on the EditText's edge counts as outside, so it hides the
        // keyboard.
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

}
