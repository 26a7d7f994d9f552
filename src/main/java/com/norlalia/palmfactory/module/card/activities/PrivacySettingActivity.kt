/*
 * Shows two privacy switches preset from a passed group detail and returns their states when the
 * user leaves. initData checks each switch only when its field equals 1; onBackPressed returns
 * both as booleans "teamLeaderInvite" and "memberVisible".
 */
package com.norlalia.palmfactory.module.card.activities

import android.app.Activity
import android.os.Bundle

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.card.bean.CardGroupDetailResultBean

import kotlinx.android.synthetic.main.activity_privacy_setting.*

class PrivacySettingActivity : BaseActivity() {

    // Stays null when no "cardGroupDetail" extra is passed, and both switches keep their layout
    // defaults.
    private var edtCardGroupInfo: CardGroupDetailResultBean? = null

    override fun layoutId(): Int {
        return R.layout.activity_privacy_setting
    }

    override fun initView() {
        topBar.setTitle("隐私设置")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (intent.getSerializableExtra("cardGroupDetail") != null) {
            edtCardGroupInfo = intent.getSerializableExtra("cardGroupDetail") as CardGroupDetailResultBean
            if (edtCardGroupInfo != null) {
                // Any value other than 1 leaves the switch off.
                swTeamLeaderInvite.isChecked = edtCardGroupInfo!!.cardGroupDetail.onlyleadersee == 1
                swMemberVisible.isChecked = edtCardGroupInfo!!.cardGroupDetail.concatissee == 1
            }
        }
    }

    override fun onBackPressed() {
        // setResult has to come before super.onBackPressed finishes the activity, so every back
        // press, toolbar arrow included, returns RESULT_OK.
        setResult(
            Activity.RESULT_OK, intent.putExtra(
                "teamLeaderInvite", swTeamLeaderInvite.isChecked
            ).putExtra("memberVisible", swMemberVisible.isChecked))
        super.onBackPressed()
    }
}
