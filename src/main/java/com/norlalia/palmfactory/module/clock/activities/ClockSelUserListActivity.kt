/*
 * Loads a list of users from getCkinUserList, shows them with avatars, and returns the one the
 * user taps as its id and name. initData reads the caller's "selUserId", then userList() fetches
 * on an io thread and handles the reply on the main thread. On success it refills the shared
 * userList, preselects the entry whose userid matches, and puts that name in the title. The
 * adapter's convert reads selUser to mark that row, and a tap stores the new selUser, sets
 * RESULT_OK with "selUserId" and "selUserName", and finishes. Back press instead returns
 * RESULT_CANCELED.
 */
package com.norlalia.palmfactory.module.clock.activities

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.statistics.bean.SelUserBean
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_sel_user_list.*

class ClockSelUserListActivity : BaseActivity() {
    override fun initView() {
        val title = topBar.setTitle("")
        val drawable = getResources().getDrawable(R.drawable.xiala)
//// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
        title.setCompoundDrawablePadding(QMUIDisplayHelper.dpToPx(5))
        // The drawable goes to the right of the title text, with 5 dp of padding between them.
        title.setCompoundDrawables(null, null, drawable, null)
        topBar.addLeftTextButton("取消", R.id.qmui_left_text)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onBackPressed()
                    }
                })

        // The adapter is built over userList, which userList() later clears and refills before
        // calling notifyDataSetChanged.
        userAdapter = object : QuickAdapter<SelUserBean>(this@ClockSelUserListActivity, R.layout.item_approval_user_list, userList) {
            override fun convert(helper: BaseAdapterHelper, item: SelUserBean) {
                try {
                    // With no avatar URL, the text avatar shows the first character of the
                    // username, e.g. "Alice" gives "A", and the image view is hidden.
                    if (item.headportrait.isNullOrEmpty()) {
                        helper.getTextView(com.emfg.dddsales.R.id.tvAvatar).visibility = View.VISIBLE
                        helper.getImageView(com.emfg.dddsales.R.id.imgAvatar).visibility = View.GONE
                        val userName = item.username
                        if (userName != null && userName.length > 0) {
                            helper.getTextView(com.emfg.dddsales.R.id.tvAvatar).text = userName.substring(0, 1)
                        }
                    } else {
                        helper.getTextView(com.emfg.dddsales.R.id.tvAvatar).visibility = View.GONE
                        helper.getImageView(com.emfg.dddsales.R.id.imgAvatar).visibility = View.VISIBLE
                        // Glide loads the avatar URL and falls back to default_touxiang if loading
                        // fails.
                        Glide.with(context).load(item.headportrait).error(R.drawable.default_touxiang).into(helper.getImageView(com.emfg.dddsales.R.id.imgAvatar))
                    }
                    helper.getTextView(com.emfg.dddsales.R.id.tvUserName).text = item.username
                    if (selUser != null) {
                        // Rows are compared by userid: the matching row gets the check image and
                        // accent color, every other row gets no image and the primary color.
                        if (selUser!!.userid == item.userid) {
                            helper.getImageView(R.id.imgSel).setImageResource(R.drawable.ic_approval_user_sel)
                            helper.getTextView(com.emfg.dddsales.R.id.tvUserName).setTextColor(resources.getColor(R.color.colorAccent))
                        } else {
                            helper.getImageView(R.id.imgSel).setImageDrawable(null)
                            helper.getTextView(com.emfg.dddsales.R.id.tvUserName).setTextColor(resources.getColor(R.color.primaryText))
                        }
                    }
                } catch (e: Exception) {

                }
            }
        }
        userAdapter.setOnItemClickListener { view, position ->
            try {
                // The tapped row becomes selUser, and the title and list are updated before the
                // result is returned.
                selUser = userList.get(position)
                topBar.setTitle(selUser!!.username)
                userAdapter.notifyDataSetChanged()
                if (selUser != null) {
                    setResult(Activity.RESULT_OK, intent.putExtra("selUserId", selUser!!.userid).putExtra("selUserName", selUser!!.username))
                    // finish() is used rather than onBackPressed, so the RESULT_OK set just above
                    // is not replaced by the RESULT_CANCELED from onBackPressed.
                    finish()
                }
            } catch (e: Exception) {

            }

        }
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(this@ClockSelUserListActivity, LinearLayoutManager.VERTICAL, false)
        rvContent.addItemDecoration(SpaceItemDecoration(1))
        rvContent.adapter = userAdapter
    }

    lateinit var userAdapter: QuickAdapter<SelUserBean>

    var userList = ArrayList<SelUserBean>()

    var selUser: SelUserBean? = null
    // Holds the id passed in by the caller; onSuccess compares it with each loaded userid to find
    // the preselected user.
    var selUserId = ""

    override fun initData(savedInstanceState: Bundle?) {
        selUserId = intent.getStringExtra("selUserId")
        userList()
    }

    fun userList() {
        // emptyView is shown before each request; only the non-empty success path hides it.
        emptyView.show(true)
        // bindToLifecycle ties the subscription to this activity's lifecycle, and the request runs
        // on an io thread with results delivered on the main thread.
        Retrofits.api().getCkinUserList()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<List<SelUserBean>>() {
                    override fun onSuccess(t: ResultBean<List<SelUserBean>>?) {
                        // Clearing first means that each retry from the error view replaces the
                        // list instead of appending to it.
                        userList.clear()
                        try {
                            // A null reply, null data, or an empty list all lead to the same error
                            // view, whose retry calls userList() again.
                            if (t == null || t.data == null || (t.data as List<*>).isEmpty()) {
                                showErrorEmptyView(emptyView, "数据异常", View.OnClickListener {
                                    userList()
                                })
                            } else {
                                userList.addAll(t.data as Collection<SelUserBean>)
                                // Preselect the user passed in by the caller
                                for (item in userList) {
                                    if (item.userid == selUserId) {
                                        topBar.setTitle(item.username)
                                        selUser = item
                                        break;
                                    }
                                }
                                emptyView.hide()
                            }
                        } catch (e: Exception) {
                            showErrorEmptyView(emptyView, "数据异常", View.OnClickListener {
                                userList()
                            })
                        }
                        // Runs after both the filled and the error branch, so the list always
                        // reflects the cleared or refilled userList.
                        userAdapter.notifyDataSetChanged()
                    }

                    override fun onFailure(e: ApiException) {
                        // The error view shows the ApiException's message and offers a retry
                        // through userList().
                        showErrorEmptyView(emptyView, e.msg, View.OnClickListener {
                            userList()
                        })
                    }

                    override fun onTokenInvalid() {
                        // An invalid token ends the session through logout() instead of showing an
                        // error.
                        logout()
                    }
                })
    }


    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun layoutId() = R.layout.activity_sel_user_list

}
