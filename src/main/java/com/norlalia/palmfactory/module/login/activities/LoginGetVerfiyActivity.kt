/*
 * Logs a user in with an SMS code: the phone number comes from the launching intent, a code is
 * requested at once, and a complete six-character entry is sent with the displayed phone number to
 * the code-login endpoint. On success the returned token and user data go into UserManager and the
 * home screen replaces this one. The resend button is kept disabled by a 60-second timer that sets
 * the runningThree flag. Touches outside a focused text field hide the keyboard.
 */
package com.norlalia.palmfactory.module.login.activities

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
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
import com.norlalia.palmfactory.module.login.bean.UserInfoBean
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity
import com.jyn.vcview.VerificationCodeView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login_get_verify.*

class LoginGetVerfiyActivity : BaseActivity() {
    // Set while downTimer is ticking and cleared when it finishes; startCountDown checks it so
    // that repeated successful sends never start the timer twice.
    private var runningThree = false
    var phone: String = ""

    override fun initView() {
        // Requires a "phone" extra in the launching intent; the number is shown on screen, and the
        // requests read it back from that view.
        phone = intent.getStringExtra("phone")
        tv_phone_no.text = phone
        // The first code is requested right away, without waiting for a button press.
        getVerificationCode()

    }

    override fun layoutId(): Int = R.layout.activity_login_get_verify

    override fun initData(savedInstanceState: Bundle?) {
        topBar.addLeftBackImageButton().setOnClickListener { view ->
            onBackPressed()
        }
        btnGetCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getVerificationCode()
            }

        })
        icv_verify_code.setOnCodeFinishListener(object : VerificationCodeView.OnCodeFinishListener {
            override fun onTextChange(view: View?, content: String?) {
            }

            override fun onComplete(view: View?, content: String?) {
                // Login is attempted only for a full six-character code.
                if (content!!.length == 6) {
                    codeLogin(content)
                }
            }
        })
    }

    private fun codeLogin(code: String) {
        // The request body is a map with the keys "phone" and "code"; the phone is taken from the
        // on-screen text set in initView, not from the phone field.
        val params = mapOf("phone" to tv_phone_no.text.toString(), "code" to code)
        Retrofits
            .api()
            .codeLogin(params)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CommonSubscriber<UserInfoBean>(loadingDialog("登录中...")) {
                // Runs on the main thread because of observeOn, and bindToLifecycle ties the
                // request to this activity's lifecycle.
                override fun onSuccess(result: ResultBean<UserInfoBean>) {
                    Toast.makeText(this@LoginGetVerfiyActivity, result.msg, Toast.LENGTH_SHORT).show()
                    // The token is read from the response wrapper itself, while the user info
                    // comes from its data payload; both are stored before navigating away.
                    UserManager.ins.token = result.token
                    UserManager.ins.setUserInfoJson(result.data)
                    startActivity(HomeMainActivity::class.java)
                    // Finishing removes this screen, so Back from the home screen does not return
                    // to code entry.
                    finish()
                }

                override fun onFailure(exception: ApiException) {
                    Toast.makeText(this@LoginGetVerfiyActivity, exception.msg, Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun getVerificationCode() {
        Retrofits
            .api()
            .getVerificationCode(tv_phone_no.text.toString())
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CommonSubscriber<Any>(loadingDialog("获取验证码")) {
                override fun onSuccess(result: ResultBean<Any>) {
                    Toast.makeText(this@LoginGetVerfiyActivity, "短信验证码发送成功", Toast.LENGTH_SHORT).show()
                    // The timer starts only after a confirmed send; on failure the button stays
                    // usable.
                    startCountDown()
                }

                override fun onFailure(exception: ApiException) {
                    Toast.makeText(this@LoginGetVerfiyActivity, exception.msg, Toast.LENGTH_SHORT).show()
                }
            })
    }


    private fun startCountDown() {
        if (!runningThree) {
            downTimer.start()
        }
    }

    // Counts 60 seconds in one-second steps; the label shows whole seconds by integer division,
    // e.g. 15,800 ms left is shown as 15.
    @SuppressLint("SetTextI18n")
    private val downTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {

        override fun onTick(millisUntilFinished: Long) {
            runningThree = true
            btnGetCode.isEnabled = false
            btnGetCode.text = String.format("重新获取(%ss)", millisUntilFinished / 1000)

        }

        override fun onFinish() {
            runningThree = false
            btnGetCode.isEnabled = true
            btnGetCode.text = "获取验证码"
        }
    }

    override fun onDestroy() {
        // Stops further ticks so the button is not updated after the activity is destroyed.
        downTimer.cancel()
        super.onDestroy()
    }

    // On a finger-down outside the focused text field the keyboard is hidden; the event is always
    // passed on afterwards.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            val v = getCurrentFocus()
            if (isShouldHideKeyboard(v, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Safe to unwrap, since a true result implies v is a non-null EditText.
                imm.hideSoftInputFromWindow(v!!.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    // Compares the touch with the field's bounds in window coordinates, using strict comparisons:
    // with the field's top at 400 and height 100, a touch at y 500 is on the edge and counts as
    // outside.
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
        // 如果焦点不是EditText则忽略
        return false
    }
}
