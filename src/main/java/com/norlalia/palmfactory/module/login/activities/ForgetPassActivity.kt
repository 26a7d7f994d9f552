/*
 * Takes a user through phone verification before a password reset. The get-code button checks the
 * phone number and asks the server to send a code; on success a 60-second timer locks the button
 * and shows the seconds left. The next button checks both fields, sends phone and code to the
 * server, and opens SettingPassActivity only when the reply's flag is "1". The runningThree flag
 * is shared between the timer callbacks and startCountDown, and onDestroy cancels the timer.
 * Tapping outside a focused EditText hides the soft keyboard.
 */
package com.norlalia.palmfactory.module.login.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.CommonSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.login.bean.CheckCodeBean
import com.norlalia.palmfactory.utils.RegexUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_forget_pass.*

class ForgetPassActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_forget_pass

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }

        btnGetCode.setOnClickListener {
            // No request is sent unless the phone passes both the empty check and the format
            // check.
            if (checkEmpty())
                getVerificationCode()
        }

        btnNext.setOnClickListener {
            // checkInput re-checks the phone before the code, so a number edited after the code
            // was sent is still validated.
            if (checkInput())
                checkCode()
        }
    }

    // Stops at the first failure with its own toast; the empty check runs first, so blank input
    // never reaches RegexUtils.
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

    private fun checkFormat(): Boolean {
        if (TextUtils.isEmpty(edtCode.text.toString())) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    // Phone checks run first, so a missing-code toast only appears once the phone is valid.
    private fun checkInput(): Boolean {
        if (!checkEmpty())
            return false
        if (!checkFormat())
            return false
        return true
    }

    private fun getVerificationCode() {
        // Runs the request on the io scheduler and delivers the result on the main thread, so the
        // callbacks can show toasts and change views.
        Retrofits.api().getVerificationCode(edtPhone.text.toString())
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CommonSubscriber<Any>(loadingDialog("获取验证码")) {

                override fun onSuccess(result: ResultBean<Any?>) {
                    Toast.makeText(this@ForgetPassActivity, "验证码已发送", Toast.LENGTH_SHORT).show()
                    // The timer starts only after the server reports success, so a failed request
                    // leaves the button enabled for a retry.
                    startCountDown()
                }

                override fun onFailure(exception: ApiException) {
                    Toast.makeText(this@ForgetPassActivity, exception.msg, Toast.LENGTH_SHORT).show()
                }

            })
    }

    private fun checkCode() {
        Retrofits.api().verificationCode(edtPhone.text.toString(), edtCode.text.toString())
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CommonSubscriber<CheckCodeBean>(loadingDialog("验证中")) {

                override fun onSuccess(result: ResultBean<CheckCodeBean>?) {
                    if (result?.data != null) {
                        // The flag is compared as the string "1"; any other value, including null,
                        // is reported as a wrong code.
                        if (result.data?.flag == "1") {
                            // The verified phone goes to the next screen under the "phone" extra.
                            startActivity(Intent(this@ForgetPassActivity, SettingPassActivity::class.java).putExtra("phone", edtPhone.text.toString()))
                        } else {
                            Toast.makeText(this@ForgetPassActivity, "验证码错误", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onFailure(exception: ApiException) {
                    Toast.makeText(this@ForgetPassActivity, exception.msg, Toast.LENGTH_SHORT).show()
                }

            })
    }


    // Set in onTick and cleared in onFinish; startCountDown reads it so a running timer is not
    // restarted.
    private var runningThree = false

    // 60000 ms in total, ticking every 1000 ms. The label uses integer division, so 59999 ms left
    // shows as 59s.
    private val downTimer = object : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            runningThree = false
            btnGetCode.isEnabled = true
            btnGetCode.text = "获取验证码"
        }

        override fun onTick(millisUntilFinished: Long) {
            runningThree = true
            btnGetCode.isEnabled = false
            btnGetCode.text = "重新发送(${millisUntilFinished / 1000}s)"
        }

    }

    private fun startCountDown() {
        // A second successful request while the timer runs leaves the current countdown going.
        if (!runningThree) downTimer.start()
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so no later tick or finish writes to the button of a
        // destroyed activity.
        downTimer.cancel()
        super.onDestroy()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Acts only on ACTION_DOWN, once per gesture, and always forwards the event to super so
        // the tap still reaches its view.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val currentFocus = currentFocus
            if (isShouldHideKeyboard(currentFocus, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The !! holds because isShouldHideKeyboard returns false for a null view.
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    // True when the focused view is an EditText and the touch lies outside its bounds.
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        // Compares the view's position in the window with the touch point. The comparisons are
        // strict, so a touch exactly on the edge counts as outside: with left 40 and width 200, x
        // = 240 hides the keyboard.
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
