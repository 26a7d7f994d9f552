/*
 * Runs the reimbursement form: the user enters an amount and a reason and builds an approver grid
 * from a list of chosen users, followed by a trailing null entry that draws as the "add approver"
 * tile. Tapping that tile opens ApprovalUserListActivity for a result, and each returned user is
 * inserted just before the null. Submitting checks the inputs, joins the approver ids and posts
 * the claim. On success it broadcasts AddApprovalEvent and closes the screen.
 */
package com.norlalia.palmfactory.module.approval.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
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
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.AddApprovalEvent
import com.norlalia.palmfactory.utils.EditInputFilter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_reimburse.*
import org.jetbrains.anko.toast
import java.io.Serializable

class ReimburseActivity: BaseActivity() {
    /**
     * Holds the chosen approvers in order, plus one null placeholder that initData adds and
     * addApprovalUser keeps at the end.
     */
    var userList: ArrayList<ApprovalUserBean?> = ArrayList()
    private lateinit var userAdapter: QuickAdapter<ApprovalUserBean?>

    override fun layoutId(): Int {
        return R.layout.activity_reimburse
    }

    override fun initView() {
        QMUIStatusBarHelper.translucent(this)
        topBar.setTitle("报销")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        topBar.addRightTextButton("提交", R.id.qmui_right_text).setOnClickListener {
            if(edtMoney.text.isEmpty()){
                toast("请输入报销金额")
            }else if(edtReason.text.isEmpty()){
                toast("请输入报销事由")
            }else if(userList.size<2){
                toast("请选择审批人")
            }else{
                addReimburse()
            }
        }
        edtMoney.filters= arrayOf(EditInputFilter())
    }

    override fun initData(savedInstance: Bundle?) {
        // a null entry is the trailing "add approver" tile
        userList.add(null)
        userAdapter=object : QuickAdapter<ApprovalUserBean?>(this,R.layout.item_approval_user,userList){
            override fun convert(helper: BaseAdapterHelper, item: ApprovalUserBean?) {
                // Any exception while binding is swallowed, which can leave the row only partly
                // updated.
                try {
                    if(item==null){
                        helper.getImageView(R.id.imgMore).visibility=View.GONE
                        helper.getImageView(R.id.imgDel).visibility=View.GONE
                        helper.getTextView(R.id.tvAvatar).visibility=View.GONE
                        helper.getImageView(R.id.imgAvatar).visibility=View.VISIBLE
                        helper.getImageView(R.id.imgAvatar).setImageResource(R.drawable.ic_approval_add)
                    }else{
                        helper.getImageView(R.id.imgDel).visibility=View.VISIBLE
                        // With no portrait URL the avatar shows the first character of the
                        // username as text, so "Wang" shows "W".
                        if(item.headportrait==null || item.headportrait.isEmpty() ){
                            helper.getTextView(R.id.tvAvatar).visibility=View.VISIBLE
                            helper.getImageView(R.id.imgAvatar).visibility=View.GONE
                            helper.getTextView(R.id.tvAvatar).text=item.username.take(1)
                        }else{
                            helper.getTextView(R.id.tvAvatar).visibility=View.GONE
                            helper.getImageView(R.id.imgAvatar).visibility=View.VISIBLE
                            Glide.with(context)
                                    .load(item.headportrait)
                                    .error(R.drawable.default_touxiang)
                                    .into(helper.getImageView(R.id.imgAvatar))
                        }
                        helper.getImageView(R.id.imgMore).visibility=View.VISIBLE
                        // The listener is attached again on every bind. It removes the bound user
                        // from userList by equality and then refreshes the grid.
                        helper.getImageView(R.id.imgDel).setOnClickListener {
                            userList.remove(item)
                            notifyDataSetChanged()
                        }
                    }
                }catch (e:Exception){}
            }
        }
        userAdapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, i: Int) {
                // Only the null tile reacts to taps. It sends the whole current list, null
                // included, as the "selUser" extra with request code 3.
                if(userList[i]==null) {
                    startActivityForResult(
                            Intent(this@ReimburseActivity, ApprovalUserListActivity::class.java).putExtra("selUser", userList as Serializable)
                            , 3)
                }
            }
        })
        rvUserList.isNestedScrollingEnabled=false
        rvUserList.layoutManager= GridLayoutManager(this,4)
        rvUserList.adapter=userAdapter
    }

    private fun addReimburse(){
        // Appends each non-null id followed by a comma, so ids 5 and 9 give "5,9,". The substring
        // below drops the trailing comma to give "5,9". This needs at least one approver, which
        // the size check in initView guarantees.
        var ids=""
        userList.forEach {
            val user=it
            if(user!=null)
                ids+=user.userid+","
        }
        ids=ids.substring(0,ids.lastIndex)
        // Sends the trimmed amount, the trimmed reason and the comma-separated approver ids. The
        // request runs on the io scheduler and its results come back on the main thread, tied to
        // this activity's lifecycle.
        Retrofits.api()
                .addClaim(mapOf(Pair("claimamount",edtMoney.text.toString().trim()),
                        Pair("reason",edtReason.text.toString().trim()),
                        Pair("spmemberids",ids)
                ))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any>(loadingDialog("正在提交")){
                    override fun onSuccess(bean: ResultBean<Any>?) {
                        // A null result body is treated as a failed submission.
                        if(bean==null){
                            toast("提交失败")
                        }else{
                            toast("提交成功")
                            // Tells other subscribers that an approval was added, then closes this
                            // screen.
                            RxBus.get().post(AddApprovalEvent())
                            finish()
                        }
                    }

                    override fun onFailure(t: ApiException?) {
                        toast("提交失败")
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks can match the same result. When request code 3 returns an ApprovalUserBean,
        // addApprovalUser runs twice, and the second call exits at its duplicate check.
        if (resultCode == Activity.RESULT_OK && data!=null && requestCode==3){
            try {
                addApprovalUser(data.getSerializableExtra("selUser") as ApprovalUserBean)
            } catch (e: Exception) {}
        }
        // Unlike the block above, this accepts any request code, as long as the extra really is an
        // ApprovalUserBean.
        if (resultCode == Activity.RESULT_OK && data!=null && data.getSerializableExtra("selUser")!=null && data.getSerializableExtra("selUser") is ApprovalUserBean){
            addApprovalUser(data.getSerializableExtra("selUser") as ApprovalUserBean)
        }
    }

    private fun addApprovalUser(user:ApprovalUserBean){
        // A user whose userid is already in the list is ignored, and the grid is left unchanged.
        userList.forEach {
            val userBean=it
            if(userBean!=null && user.userid==userBean.userid){
                return
            }
        }
        // Removes the null placeholder, appends the user and adds the null again, so the add tile
        // stays last. This relies on the null placeholder being in the list.
        userList.removeAt(userList.indexOf(null))
        userList.add(user)
        userList.add(null)
        userAdapter.notifyDataSetChanged()
    }
}
