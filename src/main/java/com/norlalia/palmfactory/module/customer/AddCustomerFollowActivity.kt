/*
 * Adds a follow-up note for one customer, who arrives as a serializable "data" extra. The
 * customer's name and avatar are shown, and the top bar's finish button posts the note text with
 * the customer id through addClientFollow. The note can be typed, or filled by a voice recorder
 * button whose text result is appended to the field. A watcher keeps a character counter in step
 * with both kinds of input. Audio recording permission is requested during data setup if it is not
 * yet granted. Only a response with status 200 returns RESULT_OK and closes the screen.
 */
package com.norlalia.palmfactory.module.customer

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.customer.entity.ClientUserDetailBean
import com.norlalia.palmfactory.widget.round.RoundImageView
import com.norlalia.palmfactory.widget.voice.AudioRecorderButton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_add_customer_follow.*

class AddCustomerFollowActivity : BaseActivity() {

    // Set once in initView from the intent, and read later by addClientFollow for the customer id.
    var clientUserDetailBean : ClientUserDetailBean ?= null

    override fun layoutId(): Int {
        return R.layout.activity_add_customer_follow
    }

    override fun initView() {
        clientUserDetailBean = intent.getSerializableExtra("data") as ClientUserDetailBean

        topBar.setTitle("添加跟进")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        topBar.addRightTextButton(R.string.add_customer_finish, R.layout.include_right_text_button).setOnClickListener {
            addClientFollow()
        }

        findViewById<TextView>(R.id.tv_user_name).text = clientUserDetailBean?.username
        // The avatar is loaded only when a URL is present; if loading fails, Glide shows a plain
        // color instead.
        if (!TextUtils.isEmpty(clientUserDetailBean?.headportrait)) {
            Glide.with(this)
                    .load(clientUserDetailBean?.headportrait)
                    .error(R.color.color_F7F7F7)
                    .into(findViewById<RoundImageView>(R.id.tv_user_head_image))
        }

    }

    override fun initData(bundle: Bundle?) {
        // Append the recorder's text result to the input and move the cursor to the end
        findViewById<AudioRecorderButton>(R.id.imgVoice).setAudioFinishRecordListener { _, _, result ->
            findViewById<EditText>(R.id.et_follow_input_text).setText(findViewById<EditText>(R.id.et_follow_input_text).text.toString() + result)
            findViewById<EditText>(R.id.et_follow_input_text).setSelection(findViewById<EditText>(R.id.et_follow_input_text).text.toString().length)
        }
        findViewById<EditText>(R.id.et_follow_input_text).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Runs after every edit, including the recorder's setText, so typing "abc" shows
                // 3/200. It counts characters and sets no cap itself.
                findViewById<TextView>(R.id.tv_max_limit_hint).text = findViewById<EditText>(R.id.et_follow_input_text).text.toString().length.toString() + "/200"
            }
        })


        // Requests the permission only when it is not already granted, using request code
        // GET_RECODE_AUDIO (1).
        if (ActivityCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSION_AUDIO, GET_RECODE_AUDIO)
        }
    }

    // Declared below initData, but property initializers run during construction, so it is already
    // set when initData uses it.
    private val GET_RECODE_AUDIO = 1

    private val PERMISSION_AUDIO = arrayOf<String>("android.permission.RECORD_AUDIO")




    private fun addClientFollow() {
        val map = HashMap<String, Any>()
        // No emptiness check is made here, so an empty note is still posted and the server's
        // response decides the outcome.
        Retrofits.api()
                .addClientFollow(clientUserDetailBean?.id,findViewById<EditText>(R.id.et_follow_input_text).text.toString())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any?>(loadingDialog("加载中")) {
                    override fun onSuccess(result: ResultBean<Any?>?) {
                        // A successful call alone is not enough: the body's status must be 200,
                        // otherwise the server's msg is shown and the screen stays open.
                        if (result != null && result.status == 200) {
                            ToastUtils.showShort("添加成功")
                            this@AddCustomerFollowActivity.setResult(Activity.RESULT_OK)
                            this@AddCustomerFollowActivity.finish()
                        } else {
                            ToastUtils.showShort(result?.msg)
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort(e.message)
                    }

                    override fun onTokenInvalid() {

                    }
                })
    }
}
