/*
 * Hosts a four-tab home screen: a TabLayout selects which of four lazily created fragments fills
 * frame_layout, and the marketing fragment is shown first. The fragments are cached in mFragments
 * by tab position, so each is built at most once and reused on later selections. The activity also
 * listens on RxBus for TabSwitchEvent to jump to the customer tab, and it forwards
 * request-code-101 results to that tab's fragment. On data init it fetches upload credentials into
 * UserManager, and RxBus registration in initView is paired with unregistration in onDestroy.
 */
package com.norlalia.palmfactory.nmodule.home

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.widget.Toast
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.marketing.MarketingFragment
import com.norlalia.palmfactory.module.mine.bean.QiNiuTokenResp
import com.norlalia.palmfactory.module.mine.fragments.MineLatestFragment1
import com.norlalia.palmfactory.module.statistics.fragments.StatisticsFragment
import com.norlalia.palmfactory.nmodule.home.fragment.CustomerFragment
import com.norlalia.palmfactory.rxbus.event.TabSwitchEvent
import com.luck.picture.lib.rxbus2.RxBus
import com.luck.picture.lib.rxbus2.Subscribe
import com.luck.picture.lib.rxbus2.ThreadMode
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HomeMainActivity : BaseActivity() {
    /**
     * Fragment cache indexed by tab position 0 to 3; a slot stays null until its tab is first
     * selected, except slot 0, which initView fills.
     */
    private val mFragments = arrayOfNulls<Fragment>(4)

    override fun layoutId(): Int {
        return R.layout.activity_home_main
    }

    override fun initData(savedInstanceState: Bundle?) {

        // The fetched credentials are written to UserManager, not kept in this activity, so other
        // screens read them from there.
        qiNiuToken()

    }

    override fun initView() {

        //设置深色字体颜色
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        //修改titlebar成透明
        QMUIStatusBarHelper.translucent(this)

        // The isRegistered guard keeps a repeated initView from registering this subscriber a
        // second time.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this)
        }


        // Tab 0's fragment is shown directly, so the content matches the first tab before any
        // selection callback runs.
        this.mFragments[0] = MarketingFragment()
        this.mFragments[0]?.let { switchFragment(it, R.id.frame_layout) }

        findViewById<TabLayout>(R.id.tb_title).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                // Each position maps to one fragment type; the slot is filled on first use and the
                // same instance is passed to switchFragment after that. Positions outside 0 to 3
                // match no branch and change nothing.
                when (tab.position) {
                    0 -> {
                        if (mFragments[0] == null) {
                            mFragments[0] = MarketingFragment()
                        }
                        switchFragment(mFragments[0] ?:return, R.id.frame_layout)

                    }
                    1 -> {
                        if (mFragments[1] == null) {
                            mFragments[1] = CustomerFragment()
                        }
                        switchFragment(mFragments[1] ?:return, R.id.frame_layout)

                    }
                    2 -> {
                        if (mFragments[2] == null) {
                            mFragments[2] = StatisticsFragment()
                        }
                        switchFragment(mFragments[2] ?:return, R.id.frame_layout)

                    }
                    3 -> {
                        if (mFragments[3] == null) {
                            mFragments[3] = MineLatestFragment1()
                        }
                        switchFragment(mFragments[3] ?:return, R.id.frame_layout)

                    }

                }

            }

            // Nothing is done on unselect or reselect; reselecting the current tab leaves its
            // fragment in place.
            override fun onTabUnselected(p0: TabLayout.Tab) {

            }

            override fun onTabReselected(p0: TabLayout.Tab) {

            }
        })
    }


    override fun onDestroy() {
        // Unregistering before super.onDestroy stops RxBus from delivering TabSwitchEvent to a
        // destroyed activity.
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this)
        }
        super.onDestroy()

    }

    /**
     * Runs on the main thread because it touches the TabLayout. Only targetTabIndex 1 is handled;
     * selecting that tab goes through onTabSelected, which creates or reuses CustomerFragment.
     * Other indexes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBus(event: TabSwitchEvent) {
        if (event.targetTabIndex == 1) {
            val tab = findViewById<TabLayout>(R.id.tb_title).getTabAt(1)
            tab!!.select()
        }


    }

    // The customer tab takes its card photo through this activity (request code 101), so its result is handed on.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // mFragments[1] is null if the customer tab was never opened, and in that case the result
        // reaches no fragment.
        if (requestCode == 101) mFragments[1]?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 获取七牛上传凭证
     */
    private fun qiNiuToken() {
        // bindToLifecycle ties the request to this activity's lifecycle; the call runs on the io
        // scheduler and callbacks arrive on the main thread.
        Retrofits.api().getQiNiuToken()
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<QiNiuTokenResp>() {
                    override fun onSuccess(result: ResultBean<QiNiuTokenResp>?) {
                        // Values are stored only when data is present. A null access_key,
                        // secret_key or domain is stored as an empty string, while uptoken is
                        // copied as is.
                        if (result?.data != null) {
                            UserManager.ins.qiNiuToken = result.data.uptoken
                            UserManager.ins.qiNiuAccessKey = if (result.data.access_key == null) "" else result.data.access_key
                            UserManager.ins.qiNiuSecretKey = if (result.data.secret_key == null) "" else result.data.secret_key
                            UserManager.ins.qiNiuDomain = if (result.data.domain == null) "" else result.data.domain
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        Toast.makeText(this@HomeMainActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    }

                    // An invalid token gets no handling here, and nothing is stored.
                    override fun onTokenInvalid() {

                    }
                })
    }
}
