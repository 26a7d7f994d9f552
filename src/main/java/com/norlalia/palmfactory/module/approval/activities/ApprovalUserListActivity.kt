/*
 * Lets the user pick one approver from the member list fetched from the server, and returns that
 * choice to the caller. initData calls userList. Its success handler passes the members to
 * filterSelUser, which drops everyone already in the caller's "selUser" list on a background
 * thread, then refills the shared userList on the main thread. The adapter draws userList and
 * marks the row that matches selUser. Tapping a row returns that user with RESULT_OK, and pressing
 * back returns RESULT_CANCELED. Every failure shows an error view whose click reruns userList.
 */
package com.norlalia.palmfactory.module.approval.activities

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
import com.norlalia.palmfactory.module.approval.bean.ApprovalUserBean
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseQuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_approval_user_list.*

/**
 * 选择审批人 单选
 */
class ApprovalUserListActivity: BaseActivity() {

    // The adapter and both loading steps share this list. It is cleared and refilled in place, so
    // the adapter keeps the same reference.
    var userList = ArrayList<ApprovalUserBean>()
    lateinit var userAdapter: QuickAdapter<ApprovalUserBean>

    // While this is null, convert leaves each row's selection mark untouched.
    private var selUser: ApprovalUserBean? = null
    private var selUserId: String = ""
    override fun layoutId(): Int {
        return R.layout.activity_approval_user_list
    }

    override fun initView() {

        QMUIStatusBarHelper.translucent(this)
        topBar.setTitle("选择审批人")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }

        // Binds one row: the avatar image or its text initial, the name, and the selection mark.
        userAdapter = object : QuickAdapter<ApprovalUserBean>(this, R.layout.item_approval_user_list, userList){

            override fun convert(helper: BaseAdapterHelper, item: ApprovalUserBean) {
                try {
                    // With no portrait URL, the text avatar shows the first character of the name,
                    // e.g. username "Zhang" shows "Z". An empty name leaves the text as it was.
                    if (item.headportrait.isNullOrEmpty()){
                        //没有头像
                        helper.getTextView(com.emfg.dddsales.R.id.tvAvatar).visibility= View.VISIBLE
                        helper.getImageView(com.emfg.dddsales.R.id.imgAvatar).visibility = View.GONE
                        var userName = item.username
                        if (!userName.isNullOrEmpty()){
                            helper.getTextView(com.emfg.dddsales.R.id.tvAvatar).text = userName!!.substring(0,1)
                        }
                    }else{
                        helper.getTextView(com.emfg.dddsales.R.id.tvAvatar).visibility= View.GONE
                        helper.getImageView(com.emfg.dddsales.R.id.imgAvatar).visibility = View.VISIBLE

                        // If the portrait fails to load, the default avatar drawable is shown
                        // instead.
                        Glide.with(context).load(item.headportrait)
                                .error(R.drawable.default_touxiang)
                                .into(helper.getImageView(com.emfg.dddsales.R.id.imgAvatar))

                    }

                    helper.getTextView(com.emfg.dddsales.R.id.tvUserName).text = item.username

                    // Rows are matched by userid. Only the matching row gets the check icon, and
                    // every other row has its icon cleared.
                    if (null != selUser){
                        if (selUser!!.userid == item.userid)
                            helper.getImageView(R.id.imgSel).setImageResource(R.drawable.ic_approval_user_sel)
                        else
                            helper.getImageView(R.id.imgSel).setImageDrawable(null)
                    }

                }catch (e:Exception){

                }


            }

        }

        userAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, i: Int) {
                try {

                    selUser = userList.get(i)
                    userAdapter.notifyDataSetChanged()

                    // putExtra on the launch intent replaces the incoming "selUser" list with the
                    // single chosen bean. The caller therefore reads the result under the same
                    // key.
                    setResult(Activity.RESULT_OK, intent.putExtra("selUser", selUser))
                    finish()

                }catch (e:Exception){

                }
            }
        }

        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        rvContent.addItemDecoration(SpaceItemDecoration(1))
        rvContent.adapter = userAdapter

    }

    override fun initData(savedInstanceState: Bundle?) {
        userList()
    }

    // Reloads the members, and also serves as the retry action for every error view below.
    internal fun userList() {
        // Only a successful filterSelUser hides this view again.
        emptyView.show(true)
        Retrofits.api()
                .memberList
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<MutableList<ApprovalUserBean>>(){
                    override fun onSuccess(result: ResultBean<MutableList<ApprovalUserBean>>?) {

                        // The list is cleared before the response is checked, so a failed or empty
                        // response shows no stale rows.
                        userList.clear()

                        try {

                            // A null result or null/empty data counts as a data error and offers a
                            // retry instead of filtering.
                            if (null != result && !result.data.isNullOrEmpty()){

                                filterSelUser(result.data!!)

                            } else {
                                showErrorEmptyView(emptyView,"数据异常",View.OnClickListener {
                                    userList()
                                })
                            }
                        }catch (e:Exception){
                            showErrorEmptyView(emptyView,"数据异常",View.OnClickListener {
                                userList()
                            })
                        }

                        // Redraws the cleared list now. filterSelUser fills it later and notifies
                        // again.
                        userAdapter.notifyDataSetChanged()

                    }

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

    internal fun filterSelUser(baseList: MutableList<ApprovalUserBean>){
        Flowable.create<MutableList<ApprovalUserBean>>({ emitter ->
            try {
                // The caller must pass an ArrayList under "selUser". A missing or mistyped extra
                // throws and ends in the error consumer.
                var selUsers = intent.getSerializableExtra("selUser") as ArrayList<ApprovalUserBean>
                // The last entry is dropped before exclusion: if [A, B, C] is passed, only A and B
                // are filtered out, so C can still appear. An empty list makes removeAt throw.
                selUsers.removeAt(selUsers.size -1 )
                var list = ArrayList<ApprovalUserBean>()

                // Keeps server order, and each member is checked against every excluded user.
                for (employeeBean in baseList){
                    if (!isExist(employeeBean.userid!!,selUsers!!))
                    {
                        list.add(employeeBean)
                    }
                }
                emitter.onNext(list)
                emitter.onComplete()

            }catch (e:Exception){
                emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    userList.clear()
                    userList.addAll(it)

                    // Presets selUser to the first user whose userid equals selUserId.
                    for (user in userList){
                        if (user.userid.equals(selUserId)){
                            selUser = user
                            break
                        }
                    }

                    userAdapter.notifyDataSetChanged()

                    emptyView.hide()

                },Consumer {
                    showErrorEmptyView(emptyView,"数据异常",View.OnClickListener {
                        userList()
                    })
                })
    }

    // A linear search by userid that returns true at the first match. An empty list yields false.
    private fun isExist(userId: String, selUsers: MutableList<ApprovalUserBean>): Boolean {
        var isExist = false
        for (user in selUsers){
            if (user!!.userid == userId){
                isExist = true
                return isExist
            }
        }
        return isExist
    }

    // An explicit cancel result lets the caller tell backing out apart from a choice.
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }
}
