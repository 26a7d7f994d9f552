/*
 * Shows one user's or a whole team's statistics for a chosen period by swapping a child fragment
 * into R.id.flContent. initData starts checkUserSize, which loads the user list and picks team
 * mode (selUserId "0", period "week") or own-user mode (own id, period "today"). It then calls
 * getTimeType, which loads the period options, labels the checkbox and shows the first child
 * through switchFragment. Later, the period popup changes code and the user picker (request 512)
 * changes selUserId, and each calls switchFragment again. selUserId, code and the checkbox text
 * are the shared state read whenever a child fragment is built.
 */
package com.norlalia.palmfactory.module.statistics.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.TextView

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.statistics.activities.SelUserListActivity
import com.norlalia.palmfactory.module.statistics.activities.StatisticsDataActivity
import com.norlalia.palmfactory.module.statistics.bean.SelUserBean
import com.norlalia.palmfactory.module.statistics.bean.TimeTypeResultBean
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class StatisticsMainFragment : BaseFragment() {
    /**
     * "0" selects the team view; any other value is a single user's id, passed to the child
     * fragment and to the data activity.
     */
    private var selUserId: String = ""
    private var code = "week"
    /**
     * Replaced wholesale by getTimeType and empty until that succeeds, so a popup opened earlier
     * lists nothing.
     */
    private var timeTypeList: MutableList<TimeTypeResultBean.TimeTypeBean> = mutableListOf()

    override fun initView(contentView: View) {
        // Gives selUserId and code usable values before any network reply, in case tvLeft is
        // tapped early.
        initTopBarDefaultUser()
        // The popup opens only on checking; its dismiss listener unchecks the box, so the next tap
        // opens it again.
        requireView().findViewById<CheckBox>(R.id.cbTimeType)
                        .setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                showPopup(requireView().findViewById<CheckBox>(R.id.cbTimeType))
                            }
                        }
        requireView().findViewById<TextView>(R.id.tvLeft).setOnClickListener {
            // Sends the current selection; switchFragment hides this button whenever selUserId is
            // "0".
            startActivity(Intent(activity, StatisticsDataActivity::class.java)
                    .putExtra("userId", selUserId)
                    .putExtra("code", code)
            )
        }
    }

    private fun initTopBarDefaultUser() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = "我的"
        selUserId = UserManager.ins.userInfo.userid
        code = "today"
    }

    private fun initTopBarSelUser(count: Int) {
        // Team mode needs account type "2" to "5" and more than one user. For example, type "3"
        // with 4 users gets the team title, id "0" and "week". Type "1" with 4 users falls to the
        // else branch, which matches initTopBarDefaultUser.
        if ((UserManager.ins.userInfo.type == "2" || UserManager.ins.userInfo.type == "3" || UserManager.ins.userInfo.type == "4" || UserManager.ins.userInfo.type == "5") && count > 1) {
            requireView().findViewById<TextView>(R.id.tvTitle).text = "我的团队"
            selUserId = "0"
            code = "week"

            val drawable = this.resources.getDrawable(R.drawable.xiala)
            // setCompoundDrawables draws with the bounds already set on the drawable, so they must
            // be given here or the arrow has no size.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            requireView().findViewById<TextView>(R.id.tvTitle).compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
            requireView().findViewById<TextView>(R.id.tvTitle).setCompoundDrawables(null, null, drawable, null)
            requireView().findViewById<TextView>(R.id.tvTitle).setOnClickListener {
                // Request code 512 is the one onActivityResult checks before reading the picked
                // user.
                startActivityForResult(Intent(activity, SelUserListActivity::class.java).putExtra("selUserId", selUserId), 512)
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvTitle).text = "我的"
            selUserId = UserManager.ins.userInfo.userid
            code = "today"
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        checkUserSize()
    }

    private fun showPopup(v: View) {
        // A new popup and adapter are built on every opening, so the list reflects the current
        // timeTypeList and code.
        val contentView = LayoutInflater.from(context).inflate(R.layout.time_type_menu_content, null, false)
        // Full-screen and focusable; the transparent background together with outside touch lets
        // taps outside dismiss it.
        val popWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popWindow.isOutsideTouchable = true
        popWindow.isTouchable = true
        popWindow.animationStyle = R.style.AnimationPreview
        popWindow.setOnDismissListener {
            requireView().findViewById<CheckBox>(R.id.cbTimeType).isChecked = false
        }
        // A tap on the content area around the list closes the popup.
        contentView.setOnClickListener {
            popWindow.dismiss()
        }
        val rvTimeType = contentView.findViewById<View>(R.id.rvTimeType) as RecyclerView
        val timeTypeAdapter = object : QuickAdapter<TimeTypeResultBean.TimeTypeBean>(context, R.layout.item_time_type, timeTypeList) {
            override fun convert(helper: BaseAdapterHelper, item: TimeTypeResultBean.TimeTypeBean) {
                // Highlights the entry whose code matches the current period.
                if (code == item.code) {
                    helper.getTextView(R.id.tvType).setTextColor(context.resources.getColor(R.color.colorAccent))
                } else {
                    helper.getTextView(R.id.tvType).setTextColor(context.resources.getColor(R.color.color_626366))
                }
                helper.getTextView(R.id.tvType).text = item.name

                helper.itemView.setOnClickListener {
                    // code and the label are set before switchFragment because it reads both; the
                    // dismiss then unchecks the box.
                    code = item.code
                    requireView().findViewById<CheckBox>(R.id.cbTimeType).text = item.name
                    switchFragment()
                    popWindow.dismiss()
                }
            }
        }
        rvTimeType.isNestedScrollingEnabled = false
        rvTimeType.addItemDecoration(SpaceItemDecoration(1))
        rvTimeType.layoutManager = FullLinearLayoutManager(context)
        rvTimeType.adapter = timeTypeAdapter
        popWindow.showAsDropDown(v, 0, 20)
    }

    /**
     * 统计周期
     */
    private fun getTimeType() {
        // bindToLifecycle ties the request to the fragment's lifecycle. The work runs on the io
        // scheduler and the result comes back on the main thread, because it touches views.
        Retrofits.api().statisticTimeType.compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : TokenSubscriber<TimeTypeResultBean>() {
            override fun onSuccess(result: ResultBean<TimeTypeResultBean>?) {
                result?.data?.let {
                    timeTypeList = it.list
                    // Hides the period picker when the server returns no periods.
                    requireView().findViewById<CheckBox>(R.id.cbTimeType).visibility = if (timeTypeList.isNotEmpty()) View.VISIBLE else View.GONE
                    for (item in timeTypeList) {
                        // If no option matches code, the checkbox keeps its earlier text, and that
                        // text is what the child fragment receives.
                        if (code == item.code) {
                            requireView().findViewById<CheckBox>(R.id.cbTimeType).text = item.name
                            break
                        }
                    }
                    // The first child appears only after both requests succeed; the empty failure
                    // handlers leave the content area blank.
                    switchFragment()
                }
            }

            override fun onFailure(e: ApiException) {

            }

            override fun onTokenInvalid() {

            }
        })
    }

    private fun checkUserSize() {
        Retrofits.api().userList()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<List<SelUserBean>>() {
                    override fun onSuccess(result: ResultBean<List<SelUserBean>>?) {
                        // Null data is treated like a single user, which leads to own-user mode.
                        val userList = result?.data as List<*>?
                        if (userList != null && userList.size > 1) {
                            initTopBarSelUser(userList.size)
                        } else {
                            initTopBarDefaultUser()
                        }
                        // Chained after the user list so code is already set by the chosen branch
                        // before a label is matched to it.
                        getTimeType()
                    }

                    override fun onFailure(e: ApiException) {

                    }

                    override fun onTokenInvalid() {
                        // Only this request logs out on an invalid token; the token handler in
                        // getTimeType does nothing.
                        logout()
                    }
                })
    }

    fun switchFragment() {
        // Each call builds a new child with the current id, period code and checkbox text,
        // replacing whatever was in R.id.flContent.
        if (selUserId == "0") {
            requireView().findViewById<TextView>(R.id.tvLeft).visibility = View.GONE
            switchFragment(StatisticsTeamFragment.newInstance("0", code, requireView().findViewById<CheckBox>(R.id.cbTimeType).text.toString()), R.id.flContent)
        } else {
            requireView().findViewById<TextView>(R.id.tvLeft).visibility = View.VISIBLE
            switchFragment(StatisticsUserFragment.newInstance(selUserId, code, requireView().findViewById<CheckBox>(R.id.cbTimeType).text.toString()), R.id.flContent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only an OK result with an intent for request 512 is handled. A missing id becomes "",
        // which is not "0", so the single-user fragment is shown with an empty id.
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                if (requestCode == 512) {
                    // Any exception while applying the picked user is swallowed, leaving the
                    // earlier title and child in place.
                    try {
                        val selUserName = intent.getStringExtra("selUserName") ?: ""
                        selUserId = intent.getStringExtra("selUserId") ?: ""
                        requireView().findViewById<TextView>(R.id.tvTitle).text = selUserName
                        switchFragment()
                    } catch (e: Exception) {
                    }
                }
            }
        }
        // The superclass still receives every result, including the ones not handled here.
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun lazyLoad() {
        // Switches the status bar to light mode, with dark icons, each time the base class
        // triggers the lazy load.
        QMUIStatusBarHelper.setStatusBarLightMode(activity)
    }

    override fun layoutId(): Int = R.layout.fragment_statistics_main
}
