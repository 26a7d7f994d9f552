/*
 * Boots the application process: onCreate stores the instance in a static field, then init starts
 * the speech, routing, analytics, storage, crash-reporting and web-view libraries one after
 * another. It also installs app-wide defaults for pull-to-refresh headers and footers. Other code
 * reaches the Application through App.ins(), which stays null until onCreate has run.
 */
package com.norlalia.palmfactory

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils
import com.norlalia.palmfactory.data.Stores
import com.norlalia.palmfactory.utils.BrowseTools
import com.norlalia.palmfactory.utils.FileTools
import com.iflytek.cloud.SpeechUtility
import com.mob.MobSDK
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.tencent.smtt.sdk.QbSdk
import com.umeng.commonsdk.UMConfigure

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before init, so anything started during init can already get this instance through
        // ins().
        app = this
        init()
    }

    override fun onTerminate() {
        super.onTerminate()
        ARouter.getInstance().destroy()
    }

    private fun init() {
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id))
        ARouter.init(this)
        MobSDK.init(this)
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "default", UMConfigure.DEVICE_TYPE_PHONE, null)
        //初始化mmkv
        MMKV.initialize(this)
        //初始化 AndroidUtilCode
        Utils.init(this)
        // These run after MMKV.initialize, which MMKV requires before MMKV.defaultMMKV() is used,
        // as UserManager does.
        Stores.init(this)
        FileTools.init(this)
        BrowseTools.init(this)
        //bugly  崩溃分析
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        refreshLayout()
        x5()
    }

    private fun x5() {
        val cb = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(arg0: Boolean) {
            }

            override fun onCoreInitFinished() {
            }
        }
        //x5内核初始化接口
        QbSdk.initX5Environment(applicationContext, cb)
    }

    private fun refreshLayout() {
        // The creators are static defaults, so they apply only to SmartRefreshLayout views built
        // after this runs; setting them here covers every screen.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            MaterialHeader(context)
        }
        //设置 Footer 为 经典 样式
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context).apply {
                // A finish duration of 0 lets the footer settle without a pause once loading more
                // completes.
                setFinishDuration(0)
            }
        }
    }

    companion object {

        private var app: App? = null

        /**
         * Returns null if called before onCreate.
         */
        fun ins(): App? {
            return app
        }
    }


}
