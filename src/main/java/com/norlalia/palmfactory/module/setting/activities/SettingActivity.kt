/*
 * Builds the settings screen: a top bar with a back button and a set of clickable rows, most of
 * which open another activity. The logout row asks for confirmation before calling logout(). The
 * contact row runs a chain of steps. linkUs fetches a contact number from the server and
 * linkUsDialog shows it. Confirming that dialog requests the CALL_PHONE permission, and once it is
 * granted the number is dialed. An invalid token during the fetch also leads to logout().
 */
package com.norlalia.palmfactory.module.setting.activities

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.widget.Toast
import com.blankj.utilcode.util.PermissionUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.setting.bean.LinkUsBean
import com.norlalia.palmfactory.utils.DialogHelper
import com.norlalia.palmfactory.widget.DialogView
import com.qmuiteam.qmui.widget.QMUITopBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SettingActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).setTitle("设置")
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        // These rows only navigate, and nothing is passed to the activity they start.
        findViewById<ConstraintLayout>(R.id.clModifyPass).setOnClickListener {
            startActivity(ModifyPassActivity::class.java)
        }
        findViewById<ConstraintLayout>(R.id.clVersionInfo).setOnClickListener {
            startActivity(VersionInfoActivity::class.java)
        }
        findViewById<ConstraintLayout>(R.id.clFeedback).setOnClickListener {
            startActivity(FeedBackActivity::class.java)
        }
        findViewById<ConstraintLayout>(R.id.clLogout).setOnClickListener {
            // logout() runs only from confirm(); dismissing the dialog does nothing.
            DialogView.getInstance().commonDialog(this, "确定要退出登录吗？", object : DialogView.IDialogListener {
                override fun confirm() {
                    logout()
                }
            })
        }
        findViewById<ConstraintLayout>(R.id.clContactUs).setOnClickListener {
            linkUs()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    private fun linkUsDialog(phone: String) {
        DialogView.getInstance().commonDialog(this, phone, object : DialogView.IDialogListener {
            // The permission request starts only after the user confirms the number. The rationale
            // callback hands shouldRequest to DialogHelper, so that dialog decides whether the
            // request goes on.
            override fun confirm() {

                //打电话
                PermissionUtils.permission(Manifest.permission.CALL_PHONE).rationale { shouldRequest ->

                    DialogHelper.showRationaleDialog(shouldRequest)

                }.callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: List<String>) {
                        // ACTION_CALL places the call directly rather than opening the dialer,
                        // which is why CALL_PHONE must be granted first. The number goes into the
                        // tel: URI unchanged.
                        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone"))
                        startActivity(intent)
                    }

                    override fun onDenied(permissionsDeniedForever: List<String>,
                                          permissionsDenied: List<String>) {
                        // Only a permanent denial gets a follow-up, a dialog that points to the
                        // app settings, because the system will not prompt again. A plain denial
                        // does nothing, and the next confirmation asks again.
                        if (!permissionsDeniedForever.isEmpty()) {
                            DialogHelper.showOpenAppSettingDialog()
                        }
                    }
                })
                        .request()
            }
        })

    }

    private fun linkUs() {
        // Each tap on the contact row makes a fresh request; the number is not kept between taps.
        Retrofits.api().linkUs()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<LinkUsBean>(loadingDialog()) {
                    override fun onSuccess(result: ResultBean<LinkUsBean>?) {
                        // The number is used only when result, data and linkman are all non-null
                        // and linkman has at least one character; otherwise the same failure toast
                        // as onFailure is shown.
                        if (result != null && result.data != null && result.data!!.linkman != null && result.data!!.linkman.length > 0) {
                            this@SettingActivity.linkUsDialog(result.data!!.linkman)
                        } else {
                            Toast.makeText(this@SettingActivity, "获取号码失败", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        Toast.makeText(this@SettingActivity, "获取号码失败", Toast.LENGTH_SHORT).show()
                    }

                    // An invalid token logs the user out here as well, the same as on the password
                    // screen.
                    override fun onTokenInvalid() {
                        logout()
                    }

                })
    }

}
