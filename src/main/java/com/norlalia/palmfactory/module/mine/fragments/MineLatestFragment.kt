/*
 * Builds the "Mine" tab: a grid of tiles that open other screens, plus a header with the user's
 * avatar, name and position. The header is first filled from the user data cached in UserManager,
 * then reloaded from the network. Any UserInfoUpdateEvent on RxBus triggers another reload. A
 * successful reload stores the new data in UserManager before the header is redrawn, so the header
 * always shows the cache after each step.
 */
package com.norlalia.palmfactory.module.mine.fragments

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.approval.activities.ApprovalMainActivity
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.card.activities.CardMainActivity
import com.norlalia.palmfactory.module.clock.activities.ClockActivity
import com.norlalia.palmfactory.module.integral.activities.IntegralActivity
import com.norlalia.palmfactory.module.login.bean.UserInfoBean
import com.norlalia.palmfactory.module.mine.activities.InfoQueryActivity
import com.norlalia.palmfactory.module.mine.activities.MineActivity
import com.norlalia.palmfactory.module.mine.activities.PersonalInfoActivity
import com.norlalia.palmfactory.module.offline.activities.OfflineMainActivity
import com.norlalia.palmfactory.module.program.activities.SolutionMainActivity
import com.norlalia.palmfactory.module.setting.activities.SettingActivity
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.UserInfoUpdateEvent
import com.norlalia.palmfactory.utils.DialogHelper
import com.norlalia.palmfactory.widget.layout.SquareLinearLayout
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * <pre>
 *
 *     desc   : 通用我的
 *
 * </pre>
 */
class MineLatestFragment : BaseFragment() {
    /**
     * Only click listeners are set up here; the header contents and their two click targets are
     * filled in by refreshUserInfo, which also runs again after every reload.
     */
    override fun initView(contentView: View) {
        requireView().findViewById<FrameLayout>(R.id.flSetting).setOnClickListener {
            startActivity(SettingActivity::class.java)
        }

        requireView().findViewById<SquareLinearLayout>(R.id.slOffline).setOnClickListener {
            startActivity(OfflineMainActivity::class.java)
        }
        // Both this tile and the upload tile open SolutionMainActivity; they differ only in the
        // "selIndex" extra, 0 here and 1 for the upload tile.
        requireView().findViewById<SquareLinearLayout>(R.id.slProgram).setOnClickListener {
            startActivity(
                Intent(activity, SolutionMainActivity::class.java).putExtra(
                    "selIndex",
                    0
                )
            )
        }

        requireView().findViewById<SquareLinearLayout>(R.id.slMyUpload).setOnClickListener {
            startActivity(
                Intent(activity, SolutionMainActivity::class.java).putExtra(
                    "selIndex",
                    1
                )
            )
        }

        // The query screen gets the web page it should load through the "path" extra.
        requireView().findViewById<SquareLinearLayout>(R.id.slCompanyQuery).setOnClickListener {
            startActivity(
                Intent(activity, InfoQueryActivity::class.java).putExtra(
                    "path",
                    "https://web2.sample-host.example/api/gongshang/index.html"
                )
            )
        }

        // The clock screen opens only once both the location and microphone permission groups are
        // granted; the rationale dialog is shown first when the system asks for one.
        requireView().findViewById<LinearLayout>(R.id.llClock).setOnClickListener {
            PermissionUtils.permission(
                "android.permission-group.LOCATION",
                "android.permission-group.MICROPHONE"
            ).rationale { request ->
                DialogHelper.showRationaleDialog(request)
            }.callback(object : PermissionUtils.FullCallback {
                override
                fun onGranted(permissionsGranted: List<String>) {
                    startActivity(ClockActivity::class.java)
                }

                override
                fun onDenied(
                    permissionsDeniedForever: List<String>,
                    permissionsDenied: List<String>
                ) {
                    // A permission that was denied but not denied forever does nothing here. The
                    // user just stays on this screen and can tap again to be asked again. Only a
                    // permanent denial offers the app settings dialog, because the system will no
                    // longer show its own prompt.
                    if (permissionsDeniedForever.isNotEmpty()) {
                        DialogHelper.showOpenAppSettingDialog()
                    }
                }
            }).request()
        }
        // The card screen needs only the location group, so a missing microphone grant does not
        // block it.
        requireView().findViewById<LinearLayout>(R.id.llCard).setOnClickListener {
            PermissionUtils.permission("android.permission-group.LOCATION").rationale { request ->
                DialogHelper.showRationaleDialog(request)
            }.callback(object : PermissionUtils.FullCallback {
                override
                fun onGranted(permissionsGranted: List<String>) {
                    startActivity(CardMainActivity::class.java)
                }

                override
                fun onDenied(
                    permissionsDeniedForever: List<String>,
                    permissionsDenied: List<String>
                ) {
                    if (permissionsDeniedForever.isNotEmpty()) {
                        DialogHelper.showOpenAppSettingDialog()
                    }
                }
            }).request()
        }
        requireView().findViewById<LinearLayout>(R.id.llIntegral).setOnClickListener {
            startActivity(IntegralActivity::class.java)
        }

        requireView().findViewById<SquareLinearLayout>(R.id.slApproval).setOnClickListener {
            startActivity(ApprovalMainActivity::class.java)
        }

        requireView().findViewById<SquareLinearLayout>(R.id.slInfoCenter).setOnClickListener {
            // This screen is reached by ARouter path string rather than by class; the route must
            // match the one registered for the data centre screen, and the "title" extra sets its
            // heading.
            ARouter.getInstance().build("/data/datacentre").withString("title", "资料中心").navigation()
        }

    }

    /**
     * Order matters. The bus subscription comes first so no update is missed. Cached data is drawn
     * next so the header is not blank. The network reload runs last and overwrites the header when
     * it returns.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initBus()
        refreshUserInfo()
        getUserInfo()
    }

    private fun initBus() {
        // Each update event starts a fresh network reload rather than reading the event's
        // contents; several quick events mean several requests.
        RxBus.get().toObservable(UserInfoUpdateEvent::class.java)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                getUserInfo()
            }
    }

    private fun refreshUserInfo() {
        // Drawing comes only from UserManager's cached userInfo, so this can run before any
        // network result exists; Glide falls back to the default avatar when the image fails to
        // load.
        Glide.with(context!!).load(UserManager.ins.userInfo.headportrait)
            .error(R.drawable.default_touxiang)
            .into(requireView().findViewById<QMUIRadiusImageView>(R.id.imgAvatar))
        requireView().findViewById<TextView>(R.id.tvUserName).text =
            UserManager.ins.userInfo.username
        requireView().findViewById<TextView>(R.id.tvPosition).text =
            UserManager.ins.userInfo.position
        // Because this runs after every reload, these listeners are set again each time, each
        // replacing the previous one.
        requireView().findViewById<ConstraintLayout>(R.id.clUserInfo).setOnClickListener {
            startActivity(PersonalInfoActivity::class.java)
        }
        val slMore = requireView().findViewById<SquareLinearLayout>(R.id.slMore)

        slMore.setOnClickListener {
            startActivity(MineActivity::class.java)
            // The custom transition must be applied right after starting the activity, or the
            // default animation is used.
            activity?.overridePendingTransition(R.anim.start_activity, R.anim.stay_activity)
        }
    }

    /**
     * The result is handled on the main thread because onSuccess touches views through
     * refreshUserInfo.
     */
    private fun getUserInfo() {
        Retrofits.api().myUserInfo
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<UserInfoBean>() {
                override fun onSuccess(result: ResultBean<UserInfoBean>?) {
                    // A null response or a response without data leaves the cache and header
                    // unchanged and only shows a toast.
                    if (null != result?.data) {
                        UserManager.ins.setUserInfoJson(result.data)
                        refreshUserInfo()
                    } else {
                        ToastUtils.showShort("数据异常")
                    }
                }

                override fun onFailure(e: ApiException) {
                    ToastUtils.showShort(e.msg)
                }

                // An invalid token is handled apart from ordinary failures, which only show the
                // server's message.
                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    override fun layoutId(): Int {
        return R.layout.fragment_mine_latest
    }

    /**
     * The status bar is switched to dark mode whenever the base class runs its lazy load for this
     * fragment.
     */
    override fun lazyLoad() {
        QMUIStatusBarHelper.setStatusBarDarkMode(activity)
    }
}
