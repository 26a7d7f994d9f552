/*
 * Runs a phone-and-password login screen. On start it jumps straight to HomeMainActivity when
 * UserManager already holds a session; otherwise it sets up listeners that validate the input
 * before calling the login or verification-code endpoints. Each request runs on the IO scheduler,
 * reports back on the main thread, is bound to the activity lifecycle and shows a loading dialog
 * through CommonSubscriber. A successful login stores the token and user info, opens the home
 * screen and finishes this activity. After a code is sent, a 60-second timer locks the code
 * button, and a tap outside the focused EditText hides the keyboard.
 */
package com.norlalia.palmfactory.module.login.activities

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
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
import com.norlalia.palmfactory.module.login.bean.UserInfoBean
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity
import com.norlalia.palmfactory.utils.RegexUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_login.*

import java.util.regex.Pattern

class LoginActivity : BaseActivity() {
    override fun initData(bundle: Bundle?) {

    }


    /**
     * The login check must come first. The early return skips all listener setup because the
     * activity is finishing anyway.
     */
    override fun initView() {
        if (UserManager.ins.isLogin()) {
            startActivity(HomeMainActivity::class.java)
            finish()
            return
        }
        // Login runs only after both the phone and the password checks pass.
        btnLogin.setOnClickListener {
            if (checkInput()) {
                login()
            }
        }
        // Requesting a code only checks the phone field, so the password may still be empty.
        btnGetCode.setOnClickListener {
            if (checkEmpty()) {
                getVerificationCode()
            }
        }
        tvForget.setOnClickListener {
            startActivity(ForgetPassActivity1::class.java)
        }
        initCore()
    }


    override fun layoutId(): Int {
        return R.layout.activity_login
    }


    private fun initCore() {
        // Rejects spaces, line breaks and any text outside the single-byte range
        edtPassword.filters = arrayOf(object : InputFilter {
            // Returning "" drops the inserted chunk and returning null keeps it. Pasting "ab c"
            // drops all of it because of the space, and a character above 0xFF such as a CJK
            // letter fails the pattern. A deletion passes an empty source, which fails the "+"
            // pattern, but returning "" then matches the empty replacement, so deleting still
            // works.
            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                return if (source.toString().contains(" ") || source.toString()
                        .contentEquals("\n") || !Pattern.matches(
                        "[\\x00-\\xff]+",
                        source.toString()
                    )
                ) {
                    ""
                } else {
                    null
                }
            }
        })

        // The checkbox switches between visible and hidden password input types.
        cbSwitchPass.setOnCheckedChangeListener { _, isChecked ->
            edtPassword.inputType =
                if (isChecked) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Puts the cursor back at the end of the text after the input type changes.
            edtPassword.setSelection(edtPassword.text.toString().length)
        }
        cbSwitchLoginMode.setOnClickListener {
            startActivity(LoginActivity1::class.java)
        }

        iv_clear_pwd.setOnClickListener {
            edtPassword.setText("")
        }

        iv_clear_phone.setOnClickListener {
            edtPhone.setText("")
        }

        // Each clear icon is shown only while its field holds text.
        edtPhone.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s.toString())) {
                    iv_clear_phone.visibility = View.GONE
                } else {
                    iv_clear_phone.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }


        })

        edtPassword.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s.toString())) {
                    iv_clear_pwd.visibility = View.GONE
                } else {
                    iv_clear_pwd.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }


        })

        // The watchers react only to later edits, so this sets the starting visibility for text
        // already present when the view is built.
        if (!TextUtils.isEmpty(edtPhone.text.toString())) {
            iv_clear_phone.visibility = View.VISIBLE
        } else {
            iv_clear_phone.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(edtPassword.text.toString())) {
            iv_clear_pwd.visibility = View.VISIBLE
        } else {
            iv_clear_pwd.visibility = View.GONE
        }
    }

    /**
     * Checks the phone number and shows a toast for the first problem found. An empty field fails
     * before RegexUtils.checkMobile is tried.
     */
    private fun checkEmpty(): Boolean {
        // apply shows the toast as a side effect and still passes the boolean on to the if.
        if (TextUtils.isEmpty(edtPhone.text.toString()).apply {
                if (this) {
                    Toast.makeText(this@LoginActivity, "请输入手机号", Toast.LENGTH_SHORT).show()
                }
            }) {
            return false
        }
        if (!RegexUtils.checkMobile(edtPhone.text.toString())) {
            Toast.makeText(this@LoginActivity, "手机号码格式错误", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * The only password rule is that the field is not empty. There is no length or character check
     * here beyond the input filter.
     */
    private fun checkFormat(): Boolean {
        if (TextUtils.isEmpty(edtPassword.text.toString())) {
            Toast.makeText(this@LoginActivity, "请输入密码", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }


    /**
     * The phone is checked before the password, so one tap shows at most one toast.
     */
    private fun checkInput(): Boolean {
        if (!checkEmpty()) {
            return false
        }
        if (!checkFormat()) {
            return false
        }
        return true
    }

    /**
     * Sends the phone and password as a map. The success and failure callbacks arrive on the main
     * thread and stop once the lifecycle binding ends the stream.
     */
    private fun login() {
        val map: Map<String, String> = mapOf(Pair("phone", edtPhone.text.toString()), Pair("password", edtPassword.text.toString())
        )
        var subscription = Retrofits.api().login(map)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        subscription.subscribe(object : CommonSubscriber<UserInfoBean>(loadingDialog("登录中...")) {

            override fun onFailure(exception: ApiException) {
                Toast.makeText(this@LoginActivity, exception.msg, Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(result: ResultBean<UserInfoBean>) {
                Toast.makeText(this@LoginActivity, result.msg, Toast.LENGTH_SHORT).show()
                // The token and user info are saved before HomeMainActivity starts, so the next
                // screen and the isLogin check at the next launch both see the session.
                UserManager.ins.token = result.token!!
                UserManager.ins.setUserInfoJson(result.data)
                startActivity(HomeMainActivity::class.java)
                finish()
            }

        })

    }

    /**
     * Follows the same flow as login, but sends the contents of edtCode in place of the password.
     */
    private fun codeLogin() {
        val map: Map<String, String> =
            mapOf(Pair("phone", edtPhone.text.toString()), Pair("code", edtCode.text.toString())
            )
        var subscription = Retrofits.api().codeLogin(map)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        subscription.subscribe(object : CommonSubscriber<UserInfoBean>(loadingDialog("登录中...")) {

            override fun onFailure(exception: ApiException) {
                Toast.makeText(this@LoginActivity, exception.msg, Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(result: ResultBean<UserInfoBean>) {
                Toast.makeText(this@LoginActivity, result.msg, Toast.LENGTH_SHORT).show()
                UserManager.ins.token = result.token!!
                UserManager.ins.setUserInfoJson(result.data)
                startActivity(HomeMainActivity::class.java)
                finish()
            }

        })

    }


    /**
     * Sends only the phone number. The countdown starts only after the server confirms, so a
     * failed request leaves the button enabled.
     */
    private fun getVerificationCode() {
        var subscription = Retrofits.api().getVerificationCode(edtPhone.text.toString())
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        subscription.subscribe(object : CommonSubscriber<Any>(loadingDialog("获取验证码")) {

            override fun onFailure(exception: ApiException) {
                Toast.makeText(this@LoginActivity, exception.msg, Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(result: ResultBean<Any>) {
                Toast.makeText(this@LoginActivity, "验证码已发送", Toast.LENGTH_SHORT).show()
                startCountDown()
            }

        })
    }

    /**
     * Counts down 60,000 ms with one-second ticks. The label shows whole seconds by integer
     * division: 59,400 ms left shows 59. onFinish re-enables the button and restores its text.
     */
    private val downTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            runningThree = false
            btnGetCode.isEnabled = true
            btnGetCode.text = "获取验证码"
        }

        override fun onTick(millisUntilFinished: Long) {
            runningThree = true
            btnGetCode.isEnabled = false
            btnGetCode.text = String.format("重新发送(%ss)", millisUntilFinished / 1000)

        }
    }
    /**
     * Set on each tick and cleared on finish. startCountDown uses it so that a running countdown
     * is not restarted.
     */
    private var runningThree = false
    private fun startCountDown() {
        if (!runningThree) {
            downTimer.start()
        }
    }

    /**
     * Cancelling stops ticks from touching btnGetCode after the activity is destroyed.
     */
    override fun onDestroy() {
        downTimer.cancel()
        super.onDestroy()
    }


    /**
     * Acts only on ACTION_DOWN. The event is always passed on to super, so the tapped view still
     * receives it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev!!.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View 例如EditText
            val v = currentFocus
            if (isShouldHideKeyboard(v, ev)) {
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 判断是否应该隐藏键盘
     *
     * @return 如果应该 返回true 否则返回false
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        // Compares the touch point with the EditText's rectangle from getLocationInWindow. With
        // left 40 and width 600, right is 640, so a touch at x = 700 returns true. The comparisons
        // are strict, so a touch exactly on an edge counts as outside. A focused view that is null
        // or not an EditText returns false.
        if (v != null && v is EditText) {
            val l = intArrayOf(0,0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            return if (event.x > left && event.x < right && event.y > top && event.y < bottom) { // 保留点击EditText的事件
                false
            } else {
                true
            }
        }
        return false
    }
}
