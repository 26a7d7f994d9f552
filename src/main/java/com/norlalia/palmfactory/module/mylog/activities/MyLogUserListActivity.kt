/*
 * Lists team users from teamUserLowerList, marks the one whose id came in as "selUserId", and
 * returns a tapped user to the caller as "selUser" with RESULT_OK. initData reads the id and calls
 * userList, which refills the list that the adapter built in initView displays. selUser is shared
 * between the load, which sets it from the id and retitles the bar, the adapter, which highlights
 * its row, and the click handler, which replaces it. Errors and empty replies show a retry view
 * that reruns userList, and back press returns RESULT_CANCELED.
 */
package com.norlalia.palmfactory.module.mylog.activities

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_approval_user_list.*

class MyLogUserListActivity : BaseActivity(){


  // Set either by matching selUserId after loading or by a tap; convert highlights the row with
  // the same userid.
  var selUser: ApprovalUserBean? = null
  lateinit var userAdapter: QuickAdapter<ApprovalUserBean>
  // The adapter holds this same list instance, so loads clear and refill it in place and then
  // notify instead of replacing it.
  var userList = arrayListOf<ApprovalUserBean>()

  // Read from the intent in initData before the request, so the lookup in onSuccess can match it.
  var selUserId = ""


  override fun initView() {
    QMUIStatusBarHelper.translucent(this)
    topBar.setTitle("我的日志")
    topBar.addLeftBackImageButton().setOnClickListener {
      onBackPressed()
    }

    userAdapter = object : QuickAdapter<ApprovalUserBean>(this@MyLogUserListActivity, R.layout.item_approval_user_list, userList) {
      override fun convert(helper: BaseAdapterHelper, item: ApprovalUserBean) {
        // Any exception while binding a row is swallowed, leaving that row partly bound.
        try {

          // Without a portrait the first character of the name is shown instead
          if (item.headportrait.isNullOrEmpty()){
            helper.getTextView(com.emfg.dddsales.R.id.tvAvatar)
              .visibility = View.VISIBLE
            helper.getImageView(com.emfg.dddsales.R.id.imgAvatar)
              .visibility = View.GONE

            // Guards substring(0,1), which would throw on an empty name; a name starting with "A"
            // shows "A".
            if (item.username?.isNotEmpty() == true){
              helper.getTextView(com.emfg.dddsales.R.id.tvAvatar)
                .text = item.username?.substring(0,1)
            }
          }else{
            helper.getTextView(com.emfg.dddsales.R.id.tvAvatar)
              .visibility = View.GONE
            helper.getImageView(com.emfg.dddsales.R.id.imgAvatar)
              .visibility = View.VISIBLE

            // The portrait is loaded from headportrait, with default_touxiang drawn when loading
            // fails.
            Glide.with(context)
              .load(item.headportrait)
              .error(R.drawable.default_touxiang)
              .into(helper.getImageView(com.emfg.dddsales.R.id.imgAvatar))
          }


          helper.getTextView(com.emfg.dddsales.R.id.tvUserName).text = item.username

          // With no selected user this block is skipped and the row's check image and name color
          // are left as they were.
          selUser?.let { sel ->
            if (sel.userid == item.userid){
              helper.getImageView(R.id.imgSel).setImageResource(R.drawable.ic_approval_user_sel)
              helper.getTextView(com.emfg.dddsales.R.id.tvUserName).setTextColor(resources.getColor(R.color.colorAccent))
            }else{
              helper.getImageView(R.id.imgSel).setImageDrawable(null)
              helper.getTextView(com.emfg.dddsales.R.id.tvUserName).setTextColor(resources.getColor(R.color.primaryText))
            }
          }

        }catch (e:Exception){

        }
      }
    }
    userAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
      override fun onItemClick(view: View?, position: Int) {
        try {
          // The tapped user becomes selUser, the list redraws, and the user goes back as the
          // "selUser" extra on the launching intent; finish is used so onBackPressed does not
          // overwrite RESULT_OK.
          selUser = userList[position]
          userAdapter.notifyDataSetChanged()

          setResult(Activity.RESULT_OK, intent.putExtra("selUser", selUser))
          finish()
        }catch (e:Exception){

        }
      }
    })

    rvContent.isNestedScrollingEnabled = false
    rvContent.layoutManager = LinearLayoutManager(this@MyLogUserListActivity, LinearLayoutManager.VERTICAL, false)
    rvContent.addItemDecoration(SpaceItemDecoration(1))
    rvContent.adapter = userAdapter
  }

  override fun layoutId(): Int {
    return R.layout.activity_approval_user_list
  }

  override fun initData(savedInstanceState: Bundle?) {
    selUserId = intent.getStringExtra("selUserId")
    userList()

  }

  fun userList(){
    // The empty view covers the list while the request runs and is hidden only after a non-empty
    // reply.
    emptyView.show(true)
    // Fetched on the io scheduler, delivered on the main thread, and tied to the activity
    // lifecycle by bindToLifecycle.
    Retrofits.api()
      .teamUserLowerList
      .compose(bindToLifecycle())
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : TokenSubscriber<List<ApprovalUserBean>>() {
        override fun onSuccess(result: ResultBean<List<ApprovalUserBean>>?) {
          // Cleared before the data is checked, so a null or empty reply leaves the list empty.
          userList.clear()

          try {
            val data = result?.data
            if (data != null && data.isNotEmpty()) {
              userList.addAll(data)

              // Takes the first user whose userid equals selUserId; with no match selUser and the
              // title stay unchanged.
              userList.find { ur-> ur.userid == selUserId }?.let {ur->
                selUser = ur

                selUser?.apply {
                  // The title stays the own-log title when the matched id is the logged-in user's;
                  // otherwise it shows that user's name.
                  if (UserManager.ins.getUserInfo().userid == selUserId){
                    topBar.setTitle("我的日志")
                  }else
                    topBar.setTitle("${selUser!!.username}的日志")
                }
              }

              emptyView.hide()
            }else{
              // Null or empty data is treated as an error; the retry reruns the whole request.
              showErrorEmptyView(emptyView, "数据异常", View.OnClickListener {
                userList()
              })
            }
          }catch (e:Exception){
            showErrorEmptyView(emptyView, "数据异常", View.OnClickListener {
              userList()
            })
          }
          // Runs on every success path, including the error branches, so the adapter shows the
          // cleared or refilled list.
          userAdapter.notifyDataSetChanged()
        }

        // userList is not cleared here, so the earlier rows stay in the adapter behind the error
        // view.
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

  override fun onBackPressed() {
    // Set before super so leaving by back always reports RESULT_CANCELED.
    setResult(Activity.RESULT_CANCELED)
    super.onBackPressed()
  }

}
