/*
 * Shows the signed-in user's profile page and keeps it in step with the server. At setup, the
 * fragment first draws the cached profile from UserManager and then fetches a fresh copy. On
 * success it stores that copy and redraws the page. A background image picked with Matisse is
 * uploaded as multipart form data, and its URL is saved to the profile. That save posts
 * UserInfoUpdateEvent, which the bus subscription answers by fetching and redrawing again. All
 * requests are bound to the fragment lifecycle and deliver results on the main thread.
 */
package com.norlalia.palmfactory.module.mine.fragments

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.FileBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.login.bean.UserInfoBean
import com.norlalia.palmfactory.module.mine.activities.CodeDetailActivity
import com.norlalia.palmfactory.module.mine.activities.MineActivity
import com.norlalia.palmfactory.module.mine.activities.PersonalInfoActivity
import com.norlalia.palmfactory.module.setting.activities.SettingActivity
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.UserInfoUpdateEvent
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class MineFragment : BaseFragment() {
    private lateinit var myClipboard: ClipboardManager
    /**
     * Request code for the background-image picker; onActivityResult acts only on results carrying
     * this value.
     */
    private val BACK_REQUEST_CODE_CHOOSE = 512
    override fun initView(contentView: View) {
        // Only the settings button is wired here; every other listener is attached in
        // refreshUserInfo, because those views are redrawn with user data.
        view!!.findViewById<FrameLayout>(R.id.flSetting).setOnClickListener {
            startActivity(SettingActivity::class.java)
        }

    }

    override fun initData(savedInstanceState: Bundle?) {
        // The cast is non-null, so this throws if the fragment has no context when initData runs.
        myClipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The bus is subscribed before the first fetch, so an update event posted later is never
        // missed. Cached data is drawn before the network call, so the page is filled at once
        // instead of waiting for the server.
        initBus()
        refreshUserInfo()
        getUserInfo()
    }

    private fun initBus() {
        RxBus.get().toObservable(UserInfoUpdateEvent::class.java)
            .compose(this.bindToLifecycle<UserInfoUpdateEvent>())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                // Any UserInfoUpdateEvent, including the one posted by updateBackImg, leads to a
                // full server refetch rather than a local patch.
                getUserInfo()
            }
    }

    /**
     * Reads every field from UserManager each time, so the page reflects whatever setUserInfoJson
     * last stored. Listeners are reassigned on each call, which replaces the earlier ones rather
     * than stacking them.
     */
    private fun refreshUserInfo() {
        // Only the avatar has an error placeholder; a failed background load leaves that image
        // without a fallback.
        Glide.with(context!!).load(UserManager.ins.getUserInfo().headportrait)
            .error(R.drawable.default_touxiang)
            .into(view!!.findViewById<QMUIRadiusImageView>(R.id.imgAvatar))
        Glide.with(context!!).load(UserManager.ins.getUserInfo().backimg).centerCrop()
            .into(view!!.findViewById<ImageView>(R.id.imgBackImage))
        view!!.findViewById<TextView>(R.id.tvUserName).text =
            UserManager.ins.getUserInfo().username
        view!!.findViewById<TextView>(R.id.tvCompany).text =
            UserManager.ins.getUserInfo().address
        view!!.findViewById<TextView>(R.id.tvPosition).text =
            UserManager.ins.getUserInfo().position
        view!!.findViewById<TextView>(R.id.tvWechat).text =
            UserManager.ins.getUserInfo().weixin
        view!!.findViewById<TextView>(R.id.tvSignName).text =
            UserManager.ins.getUserInfo().signname
        view!!.findViewById<ImageView>(R.id.imgCode).setOnClickListener {
            startActivity(CodeDetailActivity::class.java)
        }
        view!!.findViewById<QMUIRadiusImageView>(R.id.imgAvatar).setOnClickListener {
            startActivity(PersonalInfoActivity::class.java)
        }
        view!!.findViewById<ImageView>(R.id.imgBackImage).setOnClickListener {
            // Opens an image-only picker that also allows camera capture and limits selection to
            // one. The result comes back through onActivityResult with BACK_REQUEST_CODE_CHOOSE.
            Matisse.from(this).choose(MimeType.ofImage()).capture(true)
                .captureStrategy(CaptureStrategy(true, "com.emfg.dddsales.fileprovider"))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .forResult(BACK_REQUEST_CODE_CHOOSE)

        }
        view!!.findViewById<ImageView>(R.id.imgMore).setOnClickListener {
            startActivity(MineActivity::class.java)
            // Called directly after startActivity so the custom enter animation replaces the
            // default transition for MineActivity.
            activity?.overridePendingTransition(R.anim.start_activity,R.anim.stay_activity)
        }
        view!!.findViewById<ImageView>(R.id.imgCopy).setOnClickListener {
            // Copies the text currently shown in tvWechat, which is the value from the last
            // refreshUserInfo call.
            myClipboard.setPrimaryClip(
                ClipData.newPlainText(
                    "WeChat",
                    view!!.findViewById<TextView>(R.id.tvWechat).text.toString()
                )
            )
            ToastUtils.showShort("复制成功")
        }
        // Consume touches so they don't reach the views underneath
        view!!.findViewById<FrameLayout>(R.id.topBar).setOnTouchListener { _, _ ->
            true
        }
        view!!.findViewById<ConstraintLayout>(R.id.clUserInfo).setOnTouchListener { _, _ ->
            true
        }
    }


    private fun getUserInfo() {
        Retrofits.api().getMyUserInfo().compose(this.bindToLifecycle<ResultBean<UserInfoBean>>())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<UserInfoBean>() {
                override fun onSuccess(result: ResultBean<UserInfoBean>?) {
                    // If the result or its data is null, only a toast is shown, and the cached
                    // profile already on screen stays as it is.
                    if (result?.data != null) {
                        UserManager.ins.setUserInfoJson(result.data)
                        refreshUserInfo()
                    } else {
                        ToastUtils.showShort("数据异常")
                    }
                }

                override fun onFailure(e: ApiException) {
                    ToastUtils.showShort(e.msg)
                }

                override fun onTokenInvalid() {
                    // An invalid token during the profile fetch ends the session through the base
                    // class logout.
                    logout()
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == BACK_REQUEST_CODE_CHOOSE) {
                val selectList = Matisse.obtainPathResult(data)
                // An empty selection does nothing; only the first path is used, which matches
                // maxSelectable(1).
                if (selectList.isNotEmpty()) {
                    uploadBackImg(File(selectList[0]))
                }
            }
        }
    }

    private fun uploadBackImg(file: File) {
        val builder = MultipartBody.Builder()
        builder.addFormDataPart(
            "myfiles",
            file.name,
            RequestBody.create(MediaType.parse("image/*"), file)
        )
        builder.setType(MultipartBody.FORM)
        Retrofits.api().uploadImg(builder.build()).compose(this.bindToLifecycle<ResultBean<FileBean>>()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : TokenSubscriber<FileBean>(loadingDialog("背景图上传中")) {
                override fun onSuccess(result: ResultBean<FileBean>?) {
                    // A missing or empty URL skips the display, the toast and the profile update
                    // with no message. Otherwise the new image is shown at once, before the
                    // profile save finishes.
                    if (result?.data != null && result.data.url.isNotEmpty()) {
                        Glide.with(this@MineFragment).load(result.data.url)
                            .into(view!!.findViewById<ImageView>(R.id.imgBackImage))
                        ToastUtils.showShort("背景图上传成功")
                        updateBackImg(result.data.url)
                    }
                }

                override fun onFailure(e: ApiException) {
                    ToastUtils.showShort(e.msg)
                }

                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    private fun updateBackImg(url: String) {
        // Sends only the backimg key, so no other profile field is included in this update.
        Retrofits.api().updateMyInfo(mapOf("backimg" to url)).compose(this.bindToLifecycle<ResultBean<Any>>())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                object : TokenSubscriber<Any>(loadingDialog("背景图设置中")) {
                    override fun onSuccess(result: ResultBean<Any>?) {
                        // Posting here triggers the initBus subscriber, which refetches the
                        // profile. That refetch also reloads the background from the server's
                        // stored URL.
                        RxBus.get().post(UserInfoUpdateEvent())
                        ToastUtils.showShort("背景图设置成功")
                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort(e.msg)
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    override fun lazyLoad() {
        // Runs on lazy load, so the status bar switches to dark mode when this page is loaded
        // lazily instead of during view setup.
        QMUIStatusBarHelper.setStatusBarDarkMode(activity)
    }

    override fun layoutId(): Int {
        return R.layout.fragment_mine_new
    }
}
