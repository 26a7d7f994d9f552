/*
 * Shows the settings of one card group from a CardGroupDetailResultBean passed in the intent, and
 * lets the user leave that group. initData fills the title, industry, remark and privacy text, and
 * keeps the bean in edtCardGroupInfo. The quit button asks for confirmation and, only if that bean
 * is present, sends the quit request using its cgid. On success the screen returns RESULT_OK with
 * "isFinish" set to true and closes. On failure it shows the server's message in a toast.
 */
package com.norlalia.palmfactory.module.card.activities

import android.app.Activity
import android.os.Bundle
import android.widget.Toast

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.card.bean.CardGroupDetailResultBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_setting_card_group.*

class SettingCardGroupActivity : BaseActivity() {

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }

        tvQuitGroup.setOnClickListener {
            showSimpleDialog("你确定退出名片组吗？", object : BaseActivity.OnDialogPositive {
                override fun onPositive() {
                    // This check guards the !! in quitCardGroupMember, because edtCardGroupInfo is
                    // set only when the intent carried "cardGroupDetail".
                    if (edtCardGroupInfo != null) {
                        quitCardGroupMember()
                    }
                }
            })
        }
    }

    var edtCardGroupInfo: CardGroupDetailResultBean? = null
    override fun initData(b: Bundle?) {
        // Without the "cardGroupDetail" extra, the title and all fields stay unset.
        if (intent.getSerializableExtra("cardGroupDetail") != null) {
            topBar.setTitle("设置名片组")
            edtCardGroupInfo = intent.getSerializableExtra("cardGroupDetail") as CardGroupDetailResultBean
            if (edtCardGroupInfo != null ) {
                tvTitle.text = edtCardGroupInfo!!.cardGroupDetail.cgname
                tvSelIndustry.text = edtCardGroupInfo!!.cardGroupDetail.name
                tvReason.text = edtCardGroupInfo!!.cardGroupDetail.remark
                // Each privacy flag picks the first phrase only when it equals 1; any other value
                // picks the second. For example, onlyleadersee=1 and concatissee=0 give the first
                // phrase of the first pair and the second phrase of the second pair, joined by a
                // comma.
                val privacy_1 = if (edtCardGroupInfo!!.cardGroupDetail.onlyleadersee == 1) "仅组长可邀请进组" else "所有人可邀请"
                val privacy_2 = if (edtCardGroupInfo!!.cardGroupDetail.concatissee == 1) "成员联系方式可见" else "成员联系方式不可见"
                tvSelPrivacy.text = "$privacy_1,$privacy_2"
            }
        }
    }

    override fun layoutId(): Int = R.layout.activity_setting_card_group

    fun quitCardGroupMember() {
        Retrofits.api().quitCardGroupMember(edtCardGroupInfo!!.cardGroupDetail.cgid)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : TokenSubscriber<Any>(loadingDialog("正在退出")) {
            override fun onSuccess(result: ResultBean<Any>?) {
                Toast.makeText(this@SettingCardGroupActivity, "退出成功", Toast.LENGTH_SHORT).show()
                // The result intent carries isFinish=true alongside whatever extras it was started
                // with.
                setResult(Activity.RESULT_OK, intent.putExtra("isFinish", true))
                this@SettingCardGroupActivity.finish()
            }

            override fun onFailure(e: ApiException) {
                Toast.makeText(this@SettingCardGroupActivity, e.msg, Toast.LENGTH_SHORT).show()
            }

            // An invalid token logs the user out rather than showing the failure toast.
            override fun onTokenInvalid() {
                logout()
            }
        })
    }
}
