/*
 * Screen that confirms the user by an SMS code before opening ModifySettingPassActivity to change
 * the password. Tapping the code button requests an SMS for the stored phone number, and a
 * successful send starts a 60-second countdown that disables the button. Entering a 6-character
 * code sends it for checking, and a flag of "1" in the reply moves on and closes this screen. The
 * countdown state is kept in runningThree and the timer is cancelled in onDestroy. Touches outside
 * a focused EditText hide the soft keyboard.
 */
package com.norlalia.palmfactory.module.setting.activities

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
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.CommonSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.login.bean.CheckCodeBean
import com.norlalia.palmfactory.widget.PasswordInput
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_modify_pass.*

class ModifyPassActivity : BaseActivity() {
    override fun initView() {

        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        btnGetCode.setOnClickListener {
            getVerificationCode()
        }
        // The same stored phone number is used by both network requests below.
        tv_phone_no.text = UserManager.ins.userInfo.phone
        passwordInput.setTextLenChangeListener(object : PasswordInput.TextLenChangeListener {
            override fun onTextLenChange(editable: CharSequence, textLen: Int) {
                // The check fires on its own only when the length reaches exactly 6: typing the
                // 6th digit calls checkCode, and deleting back to 5 does nothing.
                if (textLen == 6) {
                    if (checkInput()) {
                        checkCode()
                    }
                }
            }
        })
    }

    // Only an empty input is rejected, with a toast; the length is already gated by the listener.
    private fun checkFormat(): Boolean {
        if (TextUtils.isEmpty(passwordInput.text.toString())) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun checkInput(): Boolean {
        if (!checkFormat()) {
            return false
        }else{
            return true
        }
    }

    private fun getVerificationCode() {
        // Runs on the IO scheduler, and results come back on the main thread so the toasts and
        // button updates run on the UI thread.
        Retrofits.api().getVerificationCode(UserManager.ins.userInfo.phone)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CommonSubscriber<Any>(loadingDialog("获取验证码")) {
                    override fun onSuccess(result: ResultBean<Any>) {
                        Toast.makeText(this@ModifyPassActivity, "短信验证码发送成功", Toast.LENGTH_SHORT).show()
                        // The countdown starts only after a confirmed send, so a failed request
                        // leaves the button usable for a retry.
                        startCountDown()
                    }

                    override fun onFailure(e: ApiException) {
                        Toast.makeText(this@ModifyPassActivity, e.msg, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun checkCode() {

        Retrofits.api().verificationCode(UserManager.ins.userInfo.phone, passwordInput.text.toString())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CommonSubscriber<CheckCodeBean>(loadingDialog("验证中")) {
                    // A null result or null data does nothing, with no toast.
                    override fun onSuccess(result: ResultBean<CheckCodeBean>?) {
                        result?.data?.apply {
                            // Any flag other than the string "1", null included, counts as a wrong
                            // code.
                            if (flag == "1") {
                                startActivity(Intent(this@ModifyPassActivity, ModifySettingPassActivity::class.java))
                                // Finishing means that pressing back on the next screen does not
                                // return to code entry.
                                finish()
                            } else {
                                Toast.makeText(this@ModifyPassActivity, "验证码错误", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        Toast.makeText(this@ModifyPassActivity, e.msg, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    // Set during ticks and cleared in onFinish, so repeated sends while counting down do not
    // restart the timer.
    private var runningThree: Boolean = false
    private fun startCountDown() {
        if (!runningThree) {
            downTimer.start()
        }
    }

    // Runs for 60000 ms with 1000 ms ticks; l is the remaining milliseconds, and integer division
    // gives seconds, e.g. 59400 becomes 59 in the label.
    private val downTimer: CountDownTimer = object : CountDownTimer(60 * 1000, 1000) {

        override fun onTick(l: Long) {
            runningThree = true
            btnGetCode.isEnabled = false
            btnGetCode.text = String.format("重新发送(%ss)", l / 1000)
        }

        override fun onFinish() {
            runningThree = false
            btnGetCode.isEnabled = true
            btnGetCode.text = "获取验证码"
        }

    }
    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun layoutId(): Int {
        return R.layout.activity_modify_pass
    }

    override fun onDestroy() {
        // Cancelling first stops onTick and onFinish from touching the views of a destroyed
        // activity.
        downTimer.cancel()
        super.onDestroy()
    }
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is inspected, and every event still goes to super, so taps keep
        // working.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            var v = getCurrentFocus()
            // v is non-null here because isShouldHideKeyboard returns false for null.
            if (isShouldHideKeyboard(v, ev)) {
                (this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v!!.getWindowToken(), 2)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            // The bounds use window coordinates with strict comparisons, so a tap exactly on an
            // edge counts as outside. For example, left 40 with width 200 gives right 240, so
            // x=100 is inside and the keyboard stays.
            var l: IntArray = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            var left: Int = l[0]
            var top: Int = l[1]
            var bottom: Int = top + v.getHeight()
            var right: Int = left + v.getWidth()
            // 保留点击EditText的事件
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)
        }
        // A null or non-EditText focus never hides the keyboard.
        return false
    }

}
