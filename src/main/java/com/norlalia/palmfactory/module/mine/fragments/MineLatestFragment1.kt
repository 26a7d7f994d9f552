/*
 * Shows the signed-in user's profile and wires the personal-center tiles to other screens.
 * initView loads the profile once, then subscribes to UserInfoUpdateEvent on RxBus so that every
 * such event reloads it. It then sets click handlers that start activities, check permissions
 * before the clock screen, or navigate by ARouter path. getUserInfo fetches on the io scheduler
 * and writes name, position, company and avatar into the layout on the main thread. Both the bus
 * subscription and the request are bound to the fragment lifecycle through bindToLifecycle.
 */
package com.norlalia.palmfactory.module.mine.fragments

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.ApiService
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.approval.activities.ApprovalMainActivity
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.clock.activities.ClockActivity
import com.norlalia.palmfactory.module.integral.activities.IntegralActivity
import com.norlalia.palmfactory.module.login.bean.UserInfoBean
import com.norlalia.palmfactory.module.mine.activities.EditPersonalInfoActivity
import com.norlalia.palmfactory.module.mine.activities.InfoQueryActivity
import com.norlalia.palmfactory.module.setting.activities.SettingActivity
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.UserInfoUpdateEvent
import com.norlalia.palmfactory.utils.DialogHelper
import com.norlalia.palmfactory.widget.round.RoundImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_home_main_mine1.*

/**
 * 个人中心
 */
class MineLatestFragment1 : BaseFragment() {
    // Left empty, since all loading is started from initView.
    override fun lazyLoad() {
    }

    // The synthetic view properties used here come from fragment_home_main_mine1, the layout
    // returned by layoutId.
    override fun initView(contentView: View) {
        // 获取个人信息
        getUserInfo()
        // Each event triggers a full refetch and ignores the event's contents; bindToLifecycle
        // ends the subscription together with the fragment.
        RxBus.get().toObservable(UserInfoUpdateEvent::class.java).compose(bindToLifecycle()).subscribe { getUserInfo() }

        ll_setting_panel.setOnClickListener { startActivity(SettingActivity::class.java) }

        //企业查询
        slCompanyQuery1.setOnClickListener {
            startActivity(Intent(activity, InfoQueryActivity::class.java).putExtra("path", "https://web2.app-host.example/api/gongshang/index.html"))
        }
        // 编辑信息
        rl_mine_edit_info1.setOnClickListener { startActivity(EditPersonalInfoActivity::class.java) }
        // 打卡
        llClock1.setOnClickListener {
            // Location and microphone are requested together, and the clock screen opens only from
            // onGranted; rationale lets the dialog decide through shouldRequest whether to ask
            // again.
            PermissionUtils
                    .permission(PermissionConstants.LOCATION, PermissionConstants.MICROPHONE)
                    .rationale { shouldRequest -> DialogHelper.showRationaleDialog(shouldRequest) }
                    .callback(object : PermissionUtils.FullCallback {
                        // FullCallback reports success here only when every requested permission
                        // is granted.
                        override fun onGranted(permissionsGranted: List<String>) {
                            startActivity(ClockActivity::class.java)
                        }

                        override fun onDenied(permissionsDeniedForever: List<String>,
                                              permissionsDenied: List<String>) {
                            // Only permanent denials show the app-settings dialog, because the
                            // system will not prompt again; a plain denial does nothing, so the
                            // user can tap again to be asked.
                            if (!permissionsDeniedForever.isEmpty()) {
                                DialogHelper.showOpenAppSettingDialog()
                            }

                        }
                    })
                    .request()
        }

        //企业查询
        slCompanyQuery1.setOnClickListener {
            startActivity(Intent(activity, InfoQueryActivity::class.java).putExtra("path", "https://web2.app-host.example/api/gongshang/index.html"))
        }
        // 打卡
        llClock1.setOnClickListener {
            PermissionUtils
                    .permission(PermissionConstants.LOCATION, PermissionConstants.MICROPHONE)
                    .rationale { shouldRequest -> DialogHelper.showRationaleDialog(shouldRequest) }
                    .callback(object : PermissionUtils.FullCallback {
                        override fun onGranted(permissionsGranted: List<String>) {
                            startActivity(ClockActivity::class.java)
                        }

                        override fun onDenied(permissionsDeniedForever: List<String>,
                                              permissionsDenied: List<String>) {
                            if (!permissionsDeniedForever.isEmpty()) {
                                DialogHelper.showOpenAppSettingDialog()
                            }

                        }
                    })
                    .request()
        }
        //积分
        llIntegral1.setOnClickListener {
            startActivity(IntegralActivity::class.java)
        }
        //审批
        slApproval1.setOnClickListener {
            startActivity(ApprovalMainActivity::class.java)
        }
        // A view keeps a single click listener, so these calls take over from the ones set just
        // above, with the same targets.
        llIntegral1.setOnClickListener { startActivity(IntegralActivity::class.java) }
        slApproval1.setOnClickListener { startActivity(ApprovalMainActivity::class.java) }

        // These panels are looked up through requireView, which throws if the fragment has no view
        // yet.
        val slInfoCenter = requireView().findViewById<ConstraintLayout>(R.id.slInfoCenter)
        slInfoCenter.setOnClickListener {
            // The path must match an ARouter route registered elsewhere; the page heading is
            // passed as the "title" string extra.
            ARouter.getInstance().build("/data/datacentre")
                .withString("title", "资料中心")
                .navigation()
        }

        //团队介绍
        val ll_group_intros = requireView().findViewById<ConstraintLayout>(R.id.ll_group_intros)

        ll_group_intros.setOnClickListener {
            ARouter.getInstance().build("/team/introductions")
                .withString("title", "团队介绍")
                .navigation()
        }

        //公司介绍
        val ll_company_intros = requireView().findViewById<ConstraintLayout>(R.id.ll_company_intros)

        ll_company_intros.setOnClickListener {
            ARouter.getInstance().build("/company/introductions")
                .withString("title", "公司介绍")
                .navigation()
        }

        //公司案例
        val ll_company_case = requireView().findViewById<ConstraintLayout>(R.id.ll_company_case)

        ll_company_case.setOnClickListener {
            ARouter.getInstance().build("/example/examples")
                .withString("title", "公司案例")
                .navigation()
        }


        // The product list is opened with a plain Intent, not an ARouter route, because
        // ProductListActivity lives in this package.
        ll_company_produject.setOnClickListener {
            //公司产品
            val intent = Intent(activity, ProductListActivity::class.java)
            startActivity(intent)
        }
    }

    // Nothing to restore, since the profile is loaded from initView.
    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun layoutId(): Int {
        return R.layout.fragment_home_main_mine1
    }

    /**
     * 获取个人信息
     */
    private fun getUserInfo() {
        val service: ApiService = Retrofits.api()
        // The request runs on io and its result arrives on the main thread; TokenSubscriber routes
        // the outcome to the three overrides below.
        service.myUserInfo
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<UserInfoBean>() {
                override fun onSuccess(result: ResultBean<UserInfoBean>?) {
                    // If the response or its data is null, nothing changes and the old text stays
                    // on screen.
                    if (result?.data != null) {
                        activity?.runOnUiThread {
                            this@MineLatestFragment1.requireView()
                                .findViewById<TextView>(R.id.tv_customer_name1).text =
                                result?.data?.username
                            this@MineLatestFragment1.requireView()
                                .findViewById<TextView>(R.id.tv_customer_position1).text =
                                result?.data?.position
                            this@MineLatestFragment1.requireView()
                                .findViewById<TextView>(R.id.tv_customer_company1).text =
                                result?.data?.company


                            // Glide shows default_head while loading and also when the
                            // headportrait load fails.
                            Glide.with(activity!!)
                                .load(result.data!!.headportrait)
                                .placeholder(R.drawable.default_head)
                                .error(R.drawable.default_head)
                                .into(
                                    this@MineLatestFragment1.requireView()
                                        .findViewById<RoundImageView>(R.id.iv_head_image1)
                                )


                        }
                    }
                }

                // Failures are ignored, so the view keeps whatever it showed before.
                override fun onFailure(e: ApiException) {}

                // An invalid token ends the session through logout from the base class.
                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    // Adds nothing beyond the base class teardown.
    override fun onDestroy() {
        super.onDestroy()
    }
}
