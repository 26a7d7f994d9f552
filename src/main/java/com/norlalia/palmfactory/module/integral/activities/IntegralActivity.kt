/*
 * Shows the member's points page: avatar, name, point balance, level artwork, a progress bar
 * between the current level's point bounds, and a list of recommended gifts. Data arrives through
 * a pull-to-refresh that initData starts. The rules request runs first and stores the level bounds
 * in startint and endint. The user-info request then saves the profile to UserManager, redraws the
 * header from it and sets the bar, so the bounds must be stored before getUserInfo answers. The
 * gift request runs alongside and fills integralGiftList; later resumes reload only user info, and
 * a level-up dialog appears when the level saved for the phone number is lower than the current
 * one.
 */
package com.norlalia.palmfactory.module.integral.activities

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat

import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseQuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.integral.bean.IntegralGiftBean
import com.norlalia.palmfactory.module.integral.bean.IntegralRulesResultBean
import com.norlalia.palmfactory.module.login.bean.UserInfoBean
import com.norlalia.palmfactory.utils.FormatUtils
import com.norlalia.palmfactory.widget.dialog.LevelDialog
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_integral.*

/**
 * 叮叮咚积分
 **/
class IntegralActivity : BaseActivity() {

    // Created in initData before autoRefresh starts the first load, so the success path of
    // getGiftRecommendList always finds it set when it calls notifyDataSetChanged.
    private lateinit var integralGiftAdapter: QuickAdapter<IntegralGiftBean>
    /** 当前等级积分下限 */
    private var startint: Float = 0F
    /** 当前等级积分上限 */
    private var endint: Float = 0F

    // Backing list handed to the adapter; getGiftRecommendList replaces its contents in place and
    // onItemClick reads it by position, so this list must keep the same order as the rows on
    // screen.
    private var integralGiftList: ArrayList<IntegralGiftBean> = arrayListOf()

    override fun layoutId(): Int {
        return R.layout.activity_integral
    }

    // Wires the top bar, the click targets and the refresh listener, then draws the header from
    // the profile UserManager already holds, so the page shows cached values before any request
    // returns.
    override fun initView() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUIStatusBarHelper.translucent(this)
        topBar.setTitle("叮叮咚积分")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        topBar.addRightTextButton("积分规则", R.id.qmui_right_text).setOnClickListener {
            //积分规则
            startActivity(IntegralRulesActivity::class.java)
        }

        clStore.setOnClickListener {
            //微信小程序商城
            openWXMini()
        }
        clGift.setOnClickListener {
            //礼物
            startActivity(IntegralRecordActivity::class.java)
        }
        //积分兑换
        llIntegralExchange.setOnClickListener {
            startActivity(IntegralGiftActivity::class.java)
        }

        // Styles the text inside the seek bar's indicator, found by id in the indicator's content
        // view.
        seekBar.indicator.contentView.findViewById<TextView>(R.id.isb_progress).apply {
            setTextSize(10f)
            setTextColor(Color.parseColor("#35000000"))
        }
        // Each pull reloads rules before user info. getInteRule calls getUserInfo once the rules
        // answer or fail, after it stores any level bounds, so seekBar gets its real min and max
        // there. Until then the bar sits at 0 on a wide range.
        refreshLayout.setOnRefreshListener {
            seekBar.min = 0f
            seekBar.max = 100000000f
            seekBar.setProgress(0f)
            getInteRule()
            getGiftRecommendList()
        }
        // Only pull-down refresh is used; the gift list is loaded in one request and not paged.
        refreshLayout.setEnableLoadMore(false)
        refreshUserInfo()
    }

    // Opens a WeChat share through OnekeyShare, using the user name currently shown in tvUserName
    // as the title and the default avatar drawable as the image; the customize callback changes
    // the share parameters only when the chosen platform's name is "Wechat".
    private fun openWXMini() {
        val oks = OnekeyShare()
        oks.setPlatform(Wechat.NAME)
        oks.setTitle(tvUserName.text.toString())
        oks.setImageData(BitmapFactory.decodeResource(resources, R.drawable.default_touxiang))
        oks.setShareContentCustomizeCallback { platform, paramsToShare ->
            if (platform.name == "Wechat") {
                //小程序分享类型
                paramsToShare.setShareType(12)
                paramsToShare.setWxUserName("YOUR_WX_MINI_PROGRAM_ID")
                paramsToShare.setWxPath("/pages/index/index")
                //兼容低版本的网页链接
                paramsToShare.setUrl("")
            }
        }
        oks.setCallback(object : PlatformActionListener {
            override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {
            }

            override fun onError(platform: Platform, i: Int, t: Throwable) {
            }

            override fun onCancel(platform: Platform, i: Int) {
            }
        })
        oks.show(this@IntegralActivity)
    }

    // Redraws the header from UserManager.ins.userInfo. The array str maps a level to its name by
    // index, and the hint names the next level: userlevel 2 reads str[3], "平民". Level 5 gets no
    // hint, because str has no index 6. The when picks the badge, background and the two
    // end-number images beside the bar; level 5 hides the scale and shows the max-level layout
    // instead. A level outside 1 to 5 matches no branch and leaves those views as they were.
    private fun refreshUserInfo() {
        val str = arrayOf("", "初学者", "菜鸟", "平民", "精英", "大咖")
        Glide.with(this).load(UserManager.ins.userInfo.headportrait)
            .error(R.drawable.default_touxiang).into(imgAvatar)
        tvUserName.text = UserManager.ins.userInfo.username
        if (UserManager.ins.userInfo.userlevel != 5) {
            tvIntegralHint.text =
                "还差${UserManager.ins.userInfo.disnexinte}积分升级至${str[UserManager.ins.userInfo.userlevel + 1]}"
        }

        tvIntegral.text = FormatUtils.doubleToString(UserManager.ins.userInfo.useinte)
        when (UserManager.ins.userInfo.userlevel) {
            1 -> {
                imgLevel.setImageResource(R.drawable.ic_level_1)
                llIntegralBg.setBackgroundResource(R.drawable.integral_level_1)
                imgLevelNumStart.setImageResource(R.drawable.ic_level_num_1)
                imgLevelNumEnd.setImageResource(R.drawable.ic_level_num_2)
                llScale.visibility = View.VISIBLE
                llLevelMax.visibility = View.GONE
                tvIntegralHint.visibility = View.VISIBLE
            }

            2 -> {
                imgLevel.setImageResource(R.drawable.ic_level_2)
                llIntegralBg.setBackgroundResource(R.drawable.integral_level_2)
                imgLevelNumStart.setImageResource(R.drawable.ic_level_num_2)
                imgLevelNumEnd.setImageResource(R.drawable.ic_level_num_3)
                llScale.visibility = View.VISIBLE
                llLevelMax.visibility = View.GONE
                tvIntegralHint.visibility = View.VISIBLE
            }

            3 -> {
                imgLevel.setImageResource(R.drawable.ic_level_3)
                llIntegralBg.setBackgroundResource(R.drawable.integral_level_3)
                imgLevelNumStart.setImageResource(R.drawable.ic_level_num_3)
                imgLevelNumEnd.setImageResource(R.drawable.ic_level_num_4)
                llScale.visibility = View.VISIBLE
                llLevelMax.visibility = View.GONE
                tvIntegralHint.visibility = View.VISIBLE
            }

            4 -> {
                imgLevel.setImageResource(R.drawable.ic_level_4)
                llIntegralBg.setBackgroundResource(R.drawable.integral_level_4)
                imgLevelNumStart.setImageResource(R.drawable.ic_level_num_4)
                imgLevelNumEnd.setImageResource(R.drawable.ic_level_num_5)
                llScale.visibility = View.VISIBLE
                llLevelMax.visibility = View.GONE
                tvIntegralHint.visibility = View.VISIBLE
            }

            5 -> {
                imgLevel.setImageResource(R.drawable.ic_level_5)
                llIntegralBg.setBackgroundResource(R.drawable.integral_level_5)
                llScale.visibility = View.GONE
                llLevelMax.visibility = View.VISIBLE
                tvIntegralHint.visibility = View.GONE
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

        val manager = FullLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Binds each gift's cover image, point price, exchanged count and title into one
        // recommended-gift row.
        integralGiftAdapter = object :
            QuickAdapter<IntegralGiftBean>(
                this,
                R.layout.item_integral_exchange_recommend,
                integralGiftList
            ) {
            override fun convert(helper: BaseAdapterHelper, item: IntegralGiftBean) {
                Glide.with(this@IntegralActivity).load(item.cover)
                    .into(helper.getImageView(com.emfg.dddsales.R.id.imgExchange))
                helper.getTextView(com.emfg.dddsales.R.id.tvIntegral).text = "${item.inte}积分"
                helper.getTextView(com.emfg.dddsales.R.id.tvExchangeNum).text = "已兑换${item.exchnum}件"
                helper.getTextView(com.emfg.dddsales.R.id.tvTitle).text = item.title
            }
        }
        integralGiftAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // Opens the exchange page for the tapped gift, passing its giftid under the key
                // "id".
                val intent = Intent(this@IntegralActivity, IntegralExchangeActivity::class.java)
                val bean = integralGiftList[position]
                intent.putExtra("id", bean.giftid)
                startActivity(intent)
            }
        })
        rvIntegralExchange.isNestedScrollingEnabled = false
        rvIntegralExchange.layoutManager = manager
        rvIntegralExchange.adapter = integralGiftAdapter
        // Triggers the refresh listener set in initView, which starts the first load of rules,
        // user info and gifts.
        refreshLayout.autoRefresh()
    }

    // The first onResume comes right after initData's autoRefresh and is skipped so the first load
    // is not doubled. Every later resume, for example on return from the exchange page, reloads
    // only user info without the rules request, so the bar reuses the startint and endint stored
    // earlier.
    private var isFirst = true

    override fun onResume() {
        super.onResume()
        if (isFirst) {
            isFirst = false
            return
        }
        getUserInfo()
    }

    /**
     * 推荐商品
     */
    private fun getGiftRecommendList() {
        // The gift list is replaced only when the server returns at least one gift; null or empty
        // data and failures leave the previously shown gifts in place, and an invalid token logs
        // the user out.
        Retrofits.api().getGiftRecommendList()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                TokenSubscriber<List<IntegralGiftBean>>() {
                override fun onSuccess(result: ResultBean<List<IntegralGiftBean>?>?) {
                    val data = result?.data
                    if (data != null && data.isNotEmpty()) {
                        integralGiftList.clear()
                        integralGiftList.addAll(data)
                        integralGiftAdapter.notifyDataSetChanged()
                    }
                }

                override fun onTokenInvalid() {
                    logout()
                }

                override fun onFailure(e: ApiException) {
                }
            })
    }

    /**
     * 积分规则
     */
    private fun getInteRule() {
        // Finds the level entry whose levelid equals memberInfo.userlevel from this same response,
        // not the level held in UserManager. For a member at level 3, the entry with levelid 3
        // supplies startint and endint, and the loop stops at the first match.
        Retrofits.api().getInteRule()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                TokenSubscriber<IntegralRulesResultBean?>() {
                override fun onSuccess(result: ResultBean<IntegralRulesResultBean?>?) {
                    val data = result?.data
                    // getUserInfo is always chained. If levelList is empty or no entry matches
                    // the member's level, startint and endint keep their previous values, which
                    // start at 0.
                    if (data?.levelList?.isNotEmpty() == true) {
                        for (bean in data.levelList) {
                            if (data.memberInfo.userlevel == bean.levelid) {
                                startint = bean.startint
                                endint = bean.endint
                                break
                            }
                        }
                    }
                    getUserInfo()
                }

                override fun onTokenInvalid() {
                    logout()
                }

                override fun onFailure(e: ApiException) {
                    // A failed rules request still loads user info so the refresh can finish; the
                    // bar then uses whatever bounds were stored before.
                    getUserInfo()
                }
            })
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        // Loads the profile and applies it; finishRefresh runs before the null check, so the
        // spinner stops even when data is null. On an invalid token the user is logged out
        // instead.
        Retrofits.api().getMyUserInfo()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                TokenSubscriber<UserInfoBean?>() {
                override fun onSuccess(result: ResultBean<UserInfoBean?>?) {
                    refreshLayout.finishRefresh()
                    val data = result?.data
                    if (data != null) {
                        // Must come before refreshUserInfo and isShowLevelDialog, because both
                        // read the profile back from UserManager rather than from data.
                        UserManager.ins.setUserInfoJson(data)

                        refreshUserInfo()
                        // Bounds come from the last getInteRule result. With startint 1000, endint
                        // 5000 and useinte 2500, the bar sits 1500 of 4000 points along, 37.5%. If
                        // no level matched, both bounds stay 0.
                        seekBar.min = startint
                        seekBar.max = endint
                        seekBar.setProgress(data.useinte.toFloat())
                        isShowLevelDialog()
                    }
                }

                override fun onFailure(e: ApiException) {
                    //获取用户信息异常
                    refreshLayout.finishRefresh()
                }

                override fun onTokenInvalid() {
                    logout()
                }

            })

    }

    // Keeps the last level seen for each phone number in SPUtils, with 0 meaning no record. A new
    // level is stored and the dialog shown when there is no record or the record is lower: stored
    // 2 and current 3 saves 3 and shows it. When the stored level is equal to or higher than the
    // current one, such as stored 3 and current 2, nothing is saved or shown, so a drop in level
    // never overwrites the record.
    private fun isShowLevelDialog() {
        val phone = UserManager.ins.userInfo.phone
        var level = SPUtils.getInstance().getInt(phone, 0)
        val userLevel = UserManager.ins.userInfo.userlevel
        if (level <= 0) {
            //没有记录，去记录
            level = userLevel
            SPUtils.getInstance().put(phone, level)
            showLevelDialog()
        } else if (level < userLevel) {
            //记录的等级较低，代表升级了
            level = userLevel
            SPUtils.getInstance().put(phone, level)
            showLevelDialog()
        }
    }

    /**
     * 显示等级提升
     */
    private fun showLevelDialog() {
        // Level 1 gets no dialog, so the first record made at level 1 is saved without showing
        // anything; the dialog type is the current level.
        if (UserManager.ins.userInfo.userlevel > 1) {
            val builder = LevelDialog.Builder(this)
            builder.setType(UserManager.ins.userInfo.userlevel)
            builder.create().show()
        }
    }

}
