/*
 * Creates a new card group or edits an existing one; the mode depends on whether a
 * "cardGroupDetail" extra arrives. initData picks the mode and fills the form, initView wires the
 * clicks, and onActivityResult takes back the industry and privacy choices from two child screens,
 * told apart by request codes 0x200 and 0x201. Saving checks the name and industry, then either
 * sends one create request or sends the basics update followed by the privacy update. The two
 * privacy flags are kept as booleans and sent to the server as 1 for true and 2 for false.
 */
package com.norlalia.palmfactory.module.card.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.card.bean.AddCardGroupResultBean
import com.norlalia.palmfactory.module.card.bean.CardGroupDetailResultBean
import com.norlalia.palmfactory.module.card.bean.CardGroupIndustryBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.AddCardGroupEvent
import com.norlalia.palmfactory.rxbus.event.DeleteGroupMemberEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_card_group.*

class AddUpdateCardGroupActivity : BaseActivity() {

    // Null means create mode and non-null means edit mode; this also decides whether the privacy
    // screen gets the current detail and whether dissolving does anything.
    var cardGroupInfo: CardGroupDetailResultBean? = null

    // Must be set before saving; in edit mode initData builds it from the loaded detail, so the
    // user does not have to pick the industry again.
    private var selIndustry: CardGroupIndustryBean? = null
    // Both flags start true, which refreshPrivacy shows as the default label; create mode sends
    // these starting values unless the user changes them.
    private var teamLeaderInvite = true
    private var memberVisible = true

    override fun layoutId(): Int {
        return R.layout.activity_add_card_group
    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        tvSelIndustry.setOnClickListener {
            val intent = Intent(this, SelCardGroupIndustryActivity::class.java)
                    .putExtra("industryId", selIndustry?.dictid ?: "")
            startActivityForResult(intent, 0x200)
        }
        tvSelPrivacy.setOnClickListener {
            val intent = Intent(this, PrivacySettingActivity::class.java)
            // Only edit mode passes the existing detail; in create mode the privacy screen
            // receives no detail extra.
            if (cardGroupInfo != null) {
                intent.putExtra("cardGroupDetail", cardGroupInfo)
            }
            startActivityForResult(intent, 0x201)
        }
        btnSave.setOnClickListener {
            val title = edtTitle.text.toString()
            // A name made only of spaces is rejected; the request itself sends the trimmed name.
            if (title.trim().isEmpty()) {
                Toast.makeText(this, "请输入名称", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (selIndustry == null) {
                Toast.makeText(this, "请选择行业", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (cardGroupInfo == null) {
                addCardGroup()
            } else {
                // The basics request goes first. Its success starts the privacy request, which
                // closes the screen once it succeeds as well.
                updateCardGroup()
            }
        }
        tvDissolveGroup.setOnClickListener {
            // The confirm callback checks cardGroupInfo again, so in create mode confirming does
            // nothing; initData only makes this button visible in edit mode.
            showSimpleDialog("你确定解散该名片组吗？", object : BaseActivity.OnDialogPositive {
                override fun onPositive() {
                    if (cardGroupInfo != null) {
                        deleteCardGroup()
                    }
                }
            })
        }
        // Shows the label for the current flags; initData calls refreshPrivacy again after loading
        // the stored flags, so the label matches the group being edited.
        refreshPrivacy()
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (intent.getSerializableExtra("cardGroupDetail") == null) {
            topBar.setTitle("新建名片组")
        } else {
            topBar.setTitle("设置名片组")
            // Read a second time here because the null check above does not keep the value.
            cardGroupInfo = intent.getSerializableExtra("cardGroupDetail") as CardGroupDetailResultBean
            if (cardGroupInfo != null) {
                selIndustry = CardGroupIndustryBean(cardGroupInfo!!.cardGroupDetail.cgindustry, cardGroupInfo!!.cardGroupDetail.name)
                edtTitle.setText(cardGroupInfo!!.cardGroupDetail.cgname)
                tvSelIndustry.setText(cardGroupInfo!!.cardGroupDetail.name)
                edtReason.setText(cardGroupInfo!!.cardGroupDetail.remark)
                // Only a stored value of 1 counts as true; 2, or any other value, gives false.
                teamLeaderInvite = cardGroupInfo!!.cardGroupDetail.onlyleadersee == 1
                memberVisible = cardGroupInfo!!.cardGroupDetail.concatissee == 1
                refreshPrivacy()
                tvDissolveGroup.visibility = View.VISIBLE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled child screens are ignored, so the earlier selections stay in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0x200) {
                if (data != null
                        && data.getSerializableExtra("selIndustry") != null) {
                    selIndustry = data.getSerializableExtra("selIndustry") as CardGroupIndustryBean
                    if (selIndustry != null) {
                        tvSelIndustry.text = selIndustry!!.name
                    }
                }
            } else if (requestCode == 0x201) {
                if (data != null) {
                    // A missing extra reads as false, so a result without these keys turns both
                    // options off.
                    teamLeaderInvite = data.getBooleanExtra("teamLeaderInvite", false)
                    memberVisible = data.getBooleanExtra("memberVisible", false)
                    refreshPrivacy()
                    if (cardGroupInfo != null) {
                        // Written back into cardGroupInfo so that reopening the privacy screen
                        // passes it the new choices through the detail extra.
                        cardGroupInfo!!.cardGroupDetail.onlyleadersee = if (teamLeaderInvite) 1 else 2
                        cardGroupInfo!!.cardGroupDetail.concatissee = if (memberVisible) 1 else 2
                    }
                }
            }
        }
    }

    private fun refreshPrivacy() {
        // Example: teamLeaderInvite true and memberVisible false give "仅组长可邀请进组,成员联系方式不可见"; with
        // both true the label is only "默认".
        if (teamLeaderInvite && memberVisible) {
            tvSelPrivacy.text = "默认"
        } else {
            val teamLeaderInviteText = if (teamLeaderInvite) {
                "仅组长可邀请进组"
            } else {
                "所有人可邀请"
            }
            val memberVisibleText = if (memberVisible) {
                "成员联系方式可见"
            } else {
                "成员联系方式不可见"
            }
            tvSelPrivacy.text = "$teamLeaderInviteText,$memberVisibleText"
        }
    }

    private fun addCardGroup() {
        val title = edtTitle.text.toString()
        val industryId = selIndustry?.dictid
        val reason = edtReason.text.toString()
        // Creating sends the basics and privacy together in one request; for example, the default
        // flags send onlyleadersee 1 and concatissee 1.
        val param = mapOf(
                "cgname" to title.trim(),
                "cgindustry" to (industryId
                        ?: ""),
                "remark" to reason.trim(),
                "onlyleadersee" to if (teamLeaderInvite) 1 else 2,
                "concatissee" to if (memberVisible) 1 else 2)
        // bindToLifecycle ties the request to this screen's lifecycle; the call runs on the IO
        // scheduler and the callbacks on the main thread, where the Toasts and navigation are
        // allowed. The loading dialog is handed to the subscriber.
        Retrofits.api().addCardGroup(param)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<AddCardGroupResultBean>(loadingDialog("正在创建")) {
                    override fun onSuccess(result: ResultBean<AddCardGroupResultBean>?) {
                        // A null result is shown as a failed create, and the screen stays open.
                        if (result == null) {
                            Toast.makeText(this@AddUpdateCardGroupActivity, "创建失败", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@AddUpdateCardGroupActivity, "创建成功", Toast.LENGTH_SHORT).show()
                            // Opens the new group's detail screen by its returned cgid, posts
                            // AddCardGroupEvent on RxBus, then leaves this screen.
                            startActivity(Intent(this@AddUpdateCardGroupActivity, CardGroupDetailActivity::class.java).putExtra("id", result.data!!.cgid))
                            RxBus.get().post(AddCardGroupEvent())
                            onBackPressed()
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        Toast.makeText(this@AddUpdateCardGroupActivity, e.msg, Toast.LENGTH_SHORT).show()
                    }

                    // The same token-invalid handling appears in all four requests: the user is
                    // logged out.
                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    private fun updateCardGroup() {
        val params = mutableMapOf<String, Any>()
        // Reached only in edit mode, so cardGroupInfo is set here.
        params["cgid"] = cardGroupInfo!!.cardGroupDetail.cgid
        val title = edtTitle.text.toString()
        params["cgname"] = title.trim()
        // The save button has already required an industry, so when this method is called from
        // there, cgindustry is included.
        if (selIndustry != null) {
            params["cgindustry"] = selIndustry!!.dictid ?: ""
        }
        val reason = edtReason.text.toString()
        params["remark"] = reason.trim()
        Retrofits.api().updateCardGroupBasics(params)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any>(loadingDialog("正在修改")) {
                    // The result body is ignored; success alone starts the privacy request. On
                    // failure the chain stops, an error Toast is shown and the screen stays open,
                    // so the privacy request is never sent.
                    override fun onSuccess(result: ResultBean<Any>?) {
                        updateCardGroupPrivacy()
                    }

                    override fun onFailure(e: ApiException) {
                        Toast.makeText(this@AddUpdateCardGroupActivity, e.msg, Toast.LENGTH_SHORT).show()
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    private fun updateCardGroupPrivacy() {
        val params = mutableMapOf<String, Any>()
        params["cgid"] = cardGroupInfo!!.cardGroupDetail.cgid
        // Uses the current flags, not the copy in cardGroupInfo, although onActivityResult keeps
        // the two in step.
        params["onlyleadersee"] = if (teamLeaderInvite) 1 else 2
        params["concatissee"] = if (memberVisible) 1 else 2
        Retrofits.api().updateCardGroupPrivacy(params)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any>(loadingDialog("正在修改")) {
                    override fun onSuccess(result: ResultBean<Any>?) {
                        Toast.makeText(this@AddUpdateCardGroupActivity, "修改成功", Toast.LENGTH_SHORT).show()
                        // Posts DeleteGroupMemberEvent on RxBus after a successful edit, then
                        // leaves the screen.
                        RxBus.get().post(DeleteGroupMemberEvent())
                        onBackPressed()
                    }

                    override fun onFailure(e: ApiException) {
                        Toast.makeText(this@AddUpdateCardGroupActivity, e.msg, Toast.LENGTH_SHORT).show()
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    // Called only from the dissolve dialog, after the cardGroupInfo null check.
    fun deleteCardGroup() {
        Retrofits.api().deleteCardGroup(cardGroupInfo!!.cardGroupDetail.cgid)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any>(loadingDialog("正在解散")) {
                    override fun onSuccess(result: ResultBean<Any>?) {
                        Toast.makeText(this@AddUpdateCardGroupActivity, "解散成功", Toast.LENGTH_SHORT).show()
                        // Adds "isFinish" to this activity's own launch intent and returns it as
                        // RESULT_OK data to the screen that started this one.
                        setResult(Activity.RESULT_OK, intent.putExtra("isFinish", true))
                        finish()
                    }

                    override fun onFailure(e: ApiException) {
                        Toast.makeText(this@AddUpdateCardGroupActivity, e.msg, Toast.LENGTH_SHORT).show()
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }
}
