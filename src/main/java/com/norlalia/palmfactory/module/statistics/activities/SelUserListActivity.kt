/*
 * Lets the user pick one person from a server-provided user list and hands the choice back to the
 * calling screen. initData reads the preselected id and starts userList(), which fills the shared
 * userList on the main thread, marks the matching user as selUser and puts that user's name in the
 * title. The adapter draws each row from userList and highlights the row whose userid equals
 * selUser's. A tap returns RESULT_OK with "selUserId" and "selUserName" and finishes the screen.
 * Back or cancel returns RESULT_CANCELED.
 */
package com.norlalia.palmfactory.module.statistics.activities

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseQuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.statistics.bean.SelUserBean
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_sel_user_list.*

class SelUserListActivity : BaseActivity() {
    // Null until the loaded list contains a user whose userid matches selUserId, or until a row is
    // tapped; rows are compared to it by userid.
    private var selUser: SelUserBean? = null
    private lateinit var userAdapter: QuickAdapter<SelUserBean>
    // The adapter holds this same list, so onSuccess clears and refills it in place instead of
    // replacing it.
    private var userList = ArrayList<SelUserBean>()
    private var selUserId = ""
    override fun initView() {
        // The title starts empty and gets the selected user's name later; setCompoundDrawables
        // uses the drawable's own bounds, so setBounds must run first or the arrow is not drawn at
        // its size.
        topBar.setTitle("").run {
            //标题右侧显示下拉箭头
            val drawable = resources.getDrawable(R.drawable.xiala)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
            setCompoundDrawables(null, null, drawable, null)
        }
        // Goes through onBackPressed so that cancelling sets RESULT_CANCELED as well.
        topBar.addLeftTextButton("取消", R.id.qmui_left_text).setOnClickListener { onBackPressed() }

        userAdapter = object : QuickAdapter<SelUserBean>(this, R.layout.item_approval_user_list, userList) {
            override fun convert(helper: BaseAdapterHelper, item: SelUserBean) {
                try {
                    // Without a portrait URL, the text badge shows the first character of the
                    // name, e.g. "Alice" gives "A"; otherwise Glide loads the URL and shows
                    // default_touxiang if loading fails.
                    if (item.headportrait.isNullOrEmpty()) {
                        helper.getTextView(R.id.tvAvatar).visibility = View.VISIBLE
                        helper.getImageView(R.id.imgAvatar).visibility = View.GONE
                        val username = item.username
                        if ((username?.length ?: 0) > 0)
                            helper.getTextView(R.id.tvAvatar).text = username!!.substring(0, 1)
                    } else {
                        helper.getTextView(R.id.tvAvatar).visibility = View.GONE
                        helper.getImageView(R.id.imgAvatar).visibility = View.VISIBLE
                        Glide.with(context)
                                .load(item.headportrait)
                                .error(R.drawable.default_touxiang)
                                .into(helper.getImageView(R.id.imgAvatar))
                    }
                    helper.getTextView(R.id.tvUserName).text = item.username
                    // Rows are restyled only once a selection exists: the selected user gets the
                    // check icon and accent color, and every other row has both cleared.
                    if (selUser != null) {
                        if (selUser!!.userid == item.userid) {
                            helper.getImageView(R.id.imgSel).setImageResource(R.drawable.ic_approval_user_sel)
                            helper.getTextView(R.id.tvUserName).setTextColor(resources.getColor(R.color.colorAccent))
                        } else {
                            helper.getImageView(R.id.imgSel).setImageDrawable(null)
                            helper.getTextView(R.id.tvUserName).setTextColor(resources.getColor(R.color.primaryText))
                        }
                    }
                } catch (e: Exception) {
                }

            }

        }
        userAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                try {
                    // The position indexes userList directly, because the adapter was built on
                    // this same list.
                    selUser = userList[position]
                    this@SelUserListActivity.topBar.setTitle(selUser!!.username)
                    userAdapter.notifyDataSetChanged()
                    if (selUser != null) {
                        // The extras are added to the activity's own launching intent, and that
                        // intent is returned as the result.
                        setResult(RESULT_OK, intent.putExtra("selUserId", selUser!!.userid).putExtra("selUserName", selUser!!.username))
                        finish()
                    }
                } catch (e: Exception) {
                }

            }
        })
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvContent.addItemDecoration(SpaceItemDecoration(1))
        rvContent.adapter = userAdapter
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The caller passes the id of the user to preselect; the list itself is fetched right
        // after.
        selUserId = intent.getStringExtra("selUserId")
        userList()
    }

    private fun userList() {
        // The empty view is hidden only by a success with a non-empty list; every other outcome
        // turns it into an error view with retry.
        emptyView.show(true)
        Retrofits.api()
                .userList()
                .compose(bindToLifecycle())
                //网络请求在io线程订阅
                .subscribeOn(Schedulers.io())
                //请求处理完成之后的返回数据回到主线程<被观察者>
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<List<SelUserBean>>() {
                    override fun onSuccess(t: ResultBean<List<SelUserBean>>?) {
                        // Clearing first stops retries from adding duplicates; on empty or failed
                        // data the list stays empty.
                        userList.clear()
                        try {
                            val data = t?.data
                            // A null body and an empty list both lead to the same error view,
                            // whose click calls userList() again.
                            if (data is List<*> && data.isNotEmpty()) {
                                userList.addAll(data as Collection<SelUserBean>)
                                // The first userid match wins. E.g. with selUserId "12", user 12's
                                // name becomes the title and that row is highlighted. With no
                                // match, the title stays empty and no row is highlighted.
                                for (selUser in userList) {
                                    if (selUser.userid == selUserId) {
                                        this@SelUserListActivity.topBar.setTitle(selUser.username)
                                        this@SelUserListActivity.selUser = selUser
                                        break
                                    }
                                }
                                emptyView.hide()
                            } else {
                                showErrorEmptyView(emptyView, "数据异常", View.OnClickListener {
                                    userList()
                                })
                            }
                        } catch (e: Exception) {
                            showErrorEmptyView(emptyView, "数据异常", View.OnClickListener {
                                userList()
                            })
                        }
                        // Runs on every success path, including the error ones, so the cleared
                        // list is redrawn.
                        userAdapter.notifyDataSetChanged()
                    }

                    // The list is not cleared here, so rows from an earlier success stay visible
                    // behind the error view.
                    override fun onFailure(e: ApiException) {
                        showErrorEmptyView(emptyView, e.msg, View.OnClickListener {
                            userList()
                        })
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }

                })
    }


    override fun layoutId(): Int {
        return R.layout.activity_sel_user_list
    }

    override fun onBackPressed() {
        // The result is set before super, because super.onBackPressed finishes the activity and
        // the result must exist by then.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }
}
