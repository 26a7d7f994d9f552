/*
 * Hosts four statistics tabs in one frame and switches child fragments by hiding and showing them,
 * so each tab keeps its views once added. initView wires the clicks and shows the real-time tab.
 * initData loads the user list, dealFilterData turns it into filter entries and picks a default
 * user, and refreshFragment pushes that user id to the tabs that take one. Picking a user in the
 * filter popup updates chooseUserId when the popup is dismissed. switchFragment and
 * changeTabStatus keep currentFragment and currentChooseTabIndex in step.
 */
package com.norlalia.palmfactory.module.statistics.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.marketing.bean.FilterBean
import com.norlalia.palmfactory.module.marketing.pop.PopupWindowFactory
import com.norlalia.palmfactory.module.statistics.bean.SelUserBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.textColor

class StatisticsFragment : BaseFragment(), View.OnClickListener {

    override fun layoutId(): Int {
        return R.layout.fragment_statistics_new
    }

    private var inTimeFragment: InTimeFragment? = null
    private var customerStatisticFragment: CustomerStatisticFragment? = null
    private var signRecordFragment: SignRecordFragment? = null
    private var leagueStatisticFragment: LeagueStatisticFragment? = null

    /**
     * The child fragment now shown in frame_layout_statistic. It is null until the first
     * switchFragment call, which adds the fragment instead of hiding and showing.
     */
    private var currentFragment: BaseFragment? = null

    /**
     * Index 0..3 of the highlighted tab, matching positions in tabTextList and tabArrowList. It
     * starts at 0 because initView shows the real-time tab without calling changeTabStatus.
     */
    private var currentChooseTabIndex: Int = 0

    /**
     * Both lists must hold four views in tab order, because changeTabStatus indexes them from 0 to
     * 3.
     */
    private var tabTextList: List<TextView> = emptyList()
    private var tabArrowList: List<View> = emptyList()

    private var userList = ArrayList<SelUserBean>()
    private val filterData = ArrayList<FilterBean>()
    /**
     * Starts as an empty string, so the real-time fragment built in initView gets it until the
     * user list arrives and refreshFragment replaces it.
     */
    private var chooseUserId = ""

    override fun initView(contentView: View) {
        view!!.findViewById<LinearLayout>(R.id.view_user_filter).setOnClickListener(this)

        view!!.findViewById<RelativeLayout>(R.id.view_intime_data).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.view_customer_statistic).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.view_sign_record).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.view_union_statistic).setOnClickListener(this)

        tabTextList = listOf(
            view!!.findViewById(R.id.tv_intime),
            view!!.findViewById(R.id.tv_customer_statistic),
            view!!.findViewById(R.id.tv_sign_record),
            view!!.findViewById(R.id.tv_union_statistic)
        )

        tabArrowList = listOf(
            view!!.findViewById(R.id.view_intime_arrow),
            view!!.findViewById(R.id.view_customer_arrow),
            view!!.findViewById(R.id.view_sign_arrow),
            view!!.findViewById(R.id.view_union_arrow)
        )

        // Keeps an existing instance if one is already held, so the real-time tab is only
        // constructed once per fragment instance.
        if (inTimeFragment == null) {
            inTimeFragment = InTimeFragment(chooseUserId)
        }
        inTimeFragment?.run {
            switchFragment(this)
        }
    }

    override fun lazyLoad() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        Retrofits.api()
            .userList()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<List<SelUserBean>>(loadingDialog("加载中")) {
                override fun onSuccess(result: ResultBean<List<SelUserBean>>?) {
                    // The list is cleared before the null or empty checks, so an empty response
                    // also empties filterData when dealFilterData runs below.
                    userList.clear()
                    result?.data?.run {
                        if (this.isNotEmpty()) {
                            userList.addAll(result.data!!)
                        } else {
                            ToastUtils.showShort("暂无数据")
                        }
                    } ?: run {
                        ToastUtils.showShort("暂无数据")
                    }
                    dealFilterData()
                }

                // On failure dealFilterData is not called, so filterData and chooseUserId keep
                // their earlier values.
                override fun onFailure(e: ApiException) {
                    ToastUtils.showShort("获取数据失败")
                }

                override fun onTokenInvalid() {

                }
            })
    }

    /**
     * Builds one FilterBean per user, in list order. Leaders default to the entry named "团队" and
     * others to "我的": each match is checked and sets chooseUserId and the title label. With
     * duplicates the last match's id wins, and with no match chooseUserId stays unchanged.
     */
    private fun dealFilterData() {
        filterData.clear()
        for (user in userList) {
            val filterBean = FilterBean()
            filterBean.filterName = user.username
            if (UserManager.ins.userInfo.isLeader) {
                if ("团队" == filterBean.filterName) {
                    filterBean.checked = true
                    chooseUserId = user.userid
                    view!!.findViewById<TextView>(R.id.tv_user_name).text = filterBean.filterName
                }
            } else {
                if ("我的" == filterBean.filterName) {
                    filterBean.checked = true
                    chooseUserId = user.userid
                    view!!.findViewById<TextView>(R.id.tv_user_name).text = filterBean.filterName
                }
            }
            filterData.add(filterBean)
        }
        refreshFragment()
    }

    /**
     * Only the real-time and customer tabs receive the user id. Null-safe calls skip a tab not yet
     * created, and one created later gets chooseUserId through its constructor.
     */
    private fun refreshFragment() {
        inTimeFragment?.setUserId(chooseUserId)
        customerStatisticFragment?.setUserId(chooseUserId)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.emfg.dddsales.R.id.view_user_filter -> {
                val popupWindow = PopupWindowFactory.genFilterPopupWindow(
                    activity, filterData, view!!.findViewById(R.id.view_title))
                // Dims the screen to half alpha while the popup is open. The dismiss listener
                // restores it to 1.0.
                PopupWindowFactory.setScreenAlpha(activity, 0.5f)
                popupWindow.showAsDropDown(view!!.findViewById(R.id.view_title))
                popupWindow.setOnDismissListener {
                    PopupWindowFactory.setScreenAlpha(activity, 1.0f)
                    // Reads the choice back from the checked flags on the shared filterData
                    // entries, and the first checked one wins. With none checked the label becomes
                    // empty, no user matches, and chooseUserId is left as it was.
                    val chooseUserName = filterData.find {
                        it.checked
                    }?.filterName ?: ""
                    view!!.findViewById<TextView>(R.id.tv_user_name).text = chooseUserName
                    // Matching is by username, so with duplicate names the last matching user's id
                    // is kept.
                    for (user in userList) {
                        if (user.username == chooseUserName) {
                            chooseUserId = user.userid
                        }
                    }
                    refreshFragment()
                }
            }
            com.emfg.dddsales.R.id.view_intime_data -> {
                // The user filter is shown only on tabs 0 and 1, the two that refreshFragment
                // updates.
                this.view!!.findViewById<LinearLayout>(R.id.view_user_filter).visibility = View.VISIBLE
                // Tapping the tab already selected changes nothing beyond the filter's visibility.
                if (currentChooseTabIndex != 0) {
                    changeTabStatus(0)
                    inTimeFragment?.run {
                        switchFragment(this)
                    }
                }
            }
            com.emfg.dddsales.R.id.view_customer_statistic -> {
                this.view!!.findViewById<LinearLayout>(R.id.view_user_filter).visibility = View.VISIBLE
                if (currentChooseTabIndex != 1) {
                    changeTabStatus(1)
                    // The customer fragment is created on first visit, seeded with the current
                    // chooseUserId, and reused afterwards.
                    customerStatisticFragment?.run {
                        switchFragment(this)
                    } ?: run {
                        customerStatisticFragment = CustomerStatisticFragment(chooseUserId)
                        customerStatisticFragment?.run {
                            switchFragment(this)
                        }
                    }
                }
            }
            com.emfg.dddsales.R.id.view_sign_record -> {
                this.view!!.findViewById<LinearLayout>(R.id.view_user_filter).visibility = View.GONE
                if (currentChooseTabIndex != 2) {
                    changeTabStatus(2)
                    // The sign-record tab takes no user id, so its fragment is built without
                    // arguments.
                    signRecordFragment?.run {
                        switchFragment(this)
                    } ?: run {
                        signRecordFragment = SignRecordFragment()
                        signRecordFragment?.run {
                            switchFragment(this)
                        }
                    }
                }
            }
            com.emfg.dddsales.R.id.view_union_statistic -> {
                this.view!!.findViewById<LinearLayout>(R.id.view_user_filter).visibility = View.GONE
                if (currentChooseTabIndex != 3) {
                    changeTabStatus(3)
                    leagueStatisticFragment?.run {
                        switchFragment(this)
                    } ?: run {
                        leagueStatisticFragment = LeagueStatisticFragment()
                        leagueStatisticFragment?.run {
                            switchFragment(this)
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives the selected tab the opaque text color and shows its arrow. The other three get the
     * translucent color and hide their arrows.
     */
    private fun changeTabStatus(index: Int) {
        currentChooseTabIndex = index
        for (i in 0..3) {
            if (i == index) {
                tabTextList[i].textColor = Color.parseColor("#ffffffff")
                tabArrowList[i].visibility = View.VISIBLE
            } else {
                tabTextList[i].textColor = Color.parseColor("#66ffffff")
                tabArrowList[i].visibility = View.GONE
            }
        }
    }

    /**
     * 隐藏或显示的方式切换fragment
     */
    private fun switchFragment(targetFragment: BaseFragment) {
        // Every commit here uses commitAllowingStateLoss, so a switch made after state is saved is
        // not rejected, though it can be lost if the activity is recreated.
        val transaction = childFragmentManager.beginTransaction()
        // Switching to the fragment already shown commits nothing.
        if (targetFragment != currentFragment) {
            if (currentFragment == null) {
                transaction
                    .add(R.id.frame_layout_statistic, targetFragment)
                    .commitAllowingStateLoss()
                currentFragment = targetFragment
                return
            }
            // On the first visit the target is added while the current one is hidden. Later visits
            // only show it, so its state survives tab changes.
            if (!targetFragment.isAdded) {
                if (currentFragment != null) {
                    transaction.hide(currentFragment!!)
                        .add(R.id.frame_layout_statistic, targetFragment)
                        .commitAllowingStateLoss()
                } else {
                    throw NullPointerException()
                }
            } else {
                if (currentFragment != null) {
                    transaction.hide(currentFragment!!)
                        .show(targetFragment)
                        .commitAllowingStateLoss()
                } else {
                    throw NullPointerException()
                }
            }
        }
        // Recorded so that the next switch hides this fragment.
        currentFragment = targetFragment
    }
}
