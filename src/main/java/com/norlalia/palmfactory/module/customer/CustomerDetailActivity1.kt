/*
 * Shows one customer's detail screen: a header filled from the server, a radio group that swaps
 * one of four fragments into a shared container, and a bottom action button whose meaning follows
 * the selected tab. The customer passed in the intent supplies the id used by the server calls and
 * fragments. The tab listener writes type, which the operation button's click handler reads to
 * choose between dialing the phone and opening label management. A successful return from either
 * screen started with request code 1000 reloads the header and any follow-up list, and
 * customerType changes only after the server confirms the switch.
 */
package com.norlalia.palmfactory.module.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RadioGroup
import android.widget.RadioGroup.OnCheckedChangeListener
import com.blankj.utilcode.util.PhoneUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.customer.entity.ClientUserDetailBean
import com.norlalia.palmfactory.module.customer.entity.ClientUserDetailResp
import com.norlalia.palmfactory.nmodule.home.entity.CustomerBean
import com.qmuiteam.qmui.widget.QMUITopBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_customer_detail1.*

class CustomerDetailActivity1 : BaseActivity() {
    /**
     * 客户详情事件index
     * 1=数据 2=跟进 3=标签 4=AI
     */
    var type = 1
    var customerType = 1//1=客户 2=潜在客户

    // Request code for the label management screen; onActivityResult accepts it but takes no
    // action on return.
    private val REQUEST_MANAGE_LABEL = 102

    // Comes from the "data" intent extra; the later customer!! calls rely on it being set there.
    var customer: CustomerBean? = null

    // Stays null until the first successful detail response, so the add-follow screen can receive
    // a null extra if tapped before loading ends.
    var clientUserDetailBean: ClientUserDetailBean? = null

    // Kept so onActivityResult can refresh the follow-up list; null until the follow tab is first
    // chosen, then replaced by a new instance on each selection.
    var customerFollowProgressFragment: CustomerFollowProgressFragment? = null

    override fun layoutId(): Int = R.layout.activity_customer_detail1

    override fun initView() {
        // The cast is non-null, so a missing or differently typed "data" extra throws here before
        // any view is set up.
        this.customer =
            intent.getSerializableExtra("data") as CustomerBean
        this.customerType = intent.getIntExtra("customerType", 1)


        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener(View.OnClickListener { onBackPressed() })
        // Each branch sets type, adjusts the bottom panel and replaces whatever fragment is in
        // ui_container, so only one tab's fragment lives there at a time.
        findViewById<RadioGroup>(R.id.rg_group).setOnCheckedChangeListener(OnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rb_follow) {
                type = 2
                // The operation button is hidden on this tab, so the text set below only shows if
                // another path makes it visible again; the separate add-follow row takes its
                // place.
                tv_btn_operation.visibility = View.GONE//隐藏操作按钮
                ll_flow_add_follow.visibility = View.VISIBLE//显示添加跟进按钮
                tv_btn_operation.text = "添加跟进"
                ll_bottom_btn_panel.visibility = View.VISIBLE
                // A fresh fragment per selection means the follow-up list is reloaded each time
                // the tab is revisited.
                customerFollowProgressFragment = CustomerFollowProgressFragment()

                customerFollowProgressFragment?.setData(customer!!.id)

                supportFragmentManager.beginTransaction().replace(
                    R.id.ui_container,
                    customerFollowProgressFragment!!
                ).commitAllowingStateLoss()
            } else if (checkedId == R.id.rb_lable) {
                type = 3
                tv_btn_operation.visibility = View.VISIBLE//显示操作按钮
                tv_btn_operation.text = "添加标签"
                ll_flow_add_follow.visibility = View.GONE//隐藏添加跟进按钮
                ll_bottom_btn_panel.visibility = View.VISIBLE
                val customerDetailLableFragment = CustomerDetailLableFragment()
                val bundle = Bundle()
                // The label fragment gets the whole customer object as an argument, while the data
                // and follow fragments get only the id through setData.
                bundle.putSerializable("customer", customer)
                customerDetailLableFragment.arguments = bundle
                supportFragmentManager.beginTransaction().replace(
                    R.id.ui_container,
                    customerDetailLableFragment
                ).commitAllowingStateLoss()
            } else if (checkedId == R.id.rb_ai) {
                type = 4
                tv_btn_operation.visibility = View.GONE//隐藏操作按钮
                ll_flow_add_follow.visibility = View.GONE//隐藏添加跟进按钮
                // The AI tab hides the whole bottom panel, so neither action button is reachable
                // there.
                ll_bottom_btn_panel.visibility = View.GONE
                val customerDetailAiReportFragment = CustomerDetailAiReportFragment()
                val bundle = Bundle()
                bundle.putString("clientId", customer?.id)
                customerDetailAiReportFragment.arguments = bundle
                supportFragmentManager.beginTransaction().replace(
                    R.id.ui_container,
                    customerDetailAiReportFragment
                ).commitAllowingStateLoss()
            } else if (checkedId == R.id.rb_data) {
                type = 1
                tv_btn_operation.visibility = View.VISIBLE//显示操作按钮
                ll_flow_add_follow.visibility = View.GONE//隐藏添加跟进按钮
                ll_bottom_btn_panel.visibility = View.VISIBLE
                val customerDetailDataFragment = CustomerDetailDataFragment()

                customerDetailDataFragment.setData(customer!!.id)

                supportFragmentManager.beginTransaction().replace(
                    R.id.ui_container,
                    customerDetailDataFragment
                ).commitAllowingStateLoss()
                tv_btn_operation.text = "打电话"
            }
        })

        // The data tab is shown at start directly, without going through the radio listener, so
        // type keeps its initial value 1 and the button dials.
        tv_btn_operation.visibility = View.VISIBLE
        val customerDetailDataFragment = CustomerDetailDataFragment()

        customerDetailDataFragment.setData(customer!!.id)

        supportFragmentManager.beginTransaction().replace(
            R.id.ui_container,
            customerDetailDataFragment
        ).commitAllowingStateLoss()
        tv_btn_operation.text = "打电话"

        // Request code 1000 is shared with the header image tap, so both returns trigger the same
        // reload in onActivityResult.
        ll_flow_add_follow.setOnClickListener {
            var intent = Intent(this@CustomerDetailActivity1, AddCustomerFollowActivity::class.java)
            intent.putExtra("data", clientUserDetailBean)
            startActivityForResult(intent, 1000)
        }

        iv_head_image.setOnClickListener {
            var intent = Intent(this@CustomerDetailActivity1, AddCustomerActivity::class.java)
            // The edit screen receives customerType as a String, not an Int, and the id may be
            // null if customer has none.
            intent.putExtra("source", 2)
            intent.putExtra("customerType", customerType.toString())
            intent.putExtra("id", customer?.id)
            startActivityForResult(intent, 1000)
        }

        // The choice depends on the locally held customerType, which only changes in the success
        // callbacks below.
        tv_set_customer_type.setOnClickListener {
            if (customerType == 1) {
                setToLatentClient()
            } else {
                setToClient()
            }
        }

        // The header loads once here; later reloads happen only through onActivityResult.
        getClientUserDetail()

        setCustomType()
    }

    // Both conditions must hold: a cancelled return, or one from a request code other than 1000,
    // reloads nothing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                // Safe-call leaves this a no-op when the follow tab was never opened.
                customerFollowProgressFragment?.refreshData()
                getClientUserDetail()
            } else if (requestCode == REQUEST_MANAGE_LABEL) {

            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Reads type at click time, so the action follows whichever tab was last selected; type 2
        // does nothing because that tab uses the add-follow row instead.
        tv_btn_operation.setOnClickListener {
            if (type == 1) {
                PhoneUtils.call(customer!!.phone)
            } else if (type == 2) {
            } else if (type == 3) {
                val intent = Intent(this@CustomerDetailActivity1, CustomerLabelManageActivity::class.java)
                intent.putExtra("data", customer)
                startActivityForResult(intent, REQUEST_MANAGE_LABEL)
            }
        }
    }

    private fun getClientUserDetail() {
        // bindToLifecycle ties the request to this activity's lifecycle; the network work runs on
        // the io scheduler and the callbacks on the main thread, where the views are touched.
        Retrofits.api().getClientUserDetail(this.customer?.id)
            .compose(this.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<ClientUserDetailResp>(
                loadingDialog(
                    "加载中"
                )
            ) {
                // Every field is read through safe calls, so a missing data or clientDetail leaves
                // the name and source empty rather than failing.
                override fun onSuccess(result: ResultBean<ClientUserDetailResp?>?) {

                    tv_user_name.text = result?.data?.clientDetail?.username
                    clientUserDetailBean = result?.data?.clientDetail
                    tv_user_source.text = result?.data?.clientDetail?.source

                    var headimageurl = result?.data?.clientDetail?.headportrait
                    // With an empty or null URL the image view keeps its current image; Glide uses
                    // the default head drawable while loading and if loading fails.
                    if (!TextUtils.isEmpty(headimageurl)) {
                        Glide.with(this@CustomerDetailActivity1)
                            .load(result?.data?.clientDetail?.headportrait)
                            .error(R.drawable.ic_mine_default_head)
                            .placeholder(R.drawable.ic_mine_default_head)
                            .into(iv_head_image)
                    }
                }

                // Errors and token expiry are ignored, so the header simply stays unfilled.
                override fun onFailure(e: ApiException) {
                }

                override fun onTokenInvalid() {

                }
            })
    }

    //置为潜在客户
    private fun setToLatentClient() {
        Retrofits.api().setToLatentClient(this.customer?.id)
            .compose(this.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(
                loadingDialog(
                    "加载中"
                )
            ) {
                // The local state and label change only after a successful response, so a failed
                // call leaves the toggle as it was.
                override fun onSuccess(result: ResultBean<Any?>?) {
                    customerType = 2
                    setCustomType()
                }

                override fun onFailure(e: ApiException) {
                }

                override fun onTokenInvalid() {

                }
            })
    }


    //置为客户
    private fun setToClient() {
        Retrofits.api().setToClient(this.customer?.id)
            .compose(this.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(
                loadingDialog(
                    "加载中"
                )
            ) {
                override fun onSuccess(result: ResultBean<Any?>?) {
                    // Mirrors setToLatentClient: customerType goes back to 1 and the toggle is
                    // redrawn.
                    customerType = 1
                    setCustomType()
                }

                override fun onFailure(e: ApiException) {
                }

                override fun onTokenInvalid() {

                }
            })
    }

    // Type 1 uses INVISIBLE, not GONE, so the toggle keeps its layout space while hidden; any
    // other value shows it labelled to switch back to client.
    fun setCustomType() {
        if (customerType == 1) {
            tv_set_customer_type.visibility = View.INVISIBLE
            tv_set_customer_type.text = "置为潜客"
        } else {
            tv_set_customer_type.visibility = View.VISIBLE
            tv_set_customer_type.text = "置为客户"
        }
    }
}
