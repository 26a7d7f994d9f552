/*
 * Shows one customer's details. The screen has a header filled by a network lookup, a four-page
 * tab pager, and a bottom action bar whose controls change with the selected page. initView reads
 * the CustomerBean and customerType extras, builds the pages, wires the pager, then starts the
 * detail request and applies the initial button states. initData attaches the click, scroll, tab
 * and page listeners. The page index kept in type is shared by handleBottomShow and the operation
 * button's click handler. Results returned under request code 1000 refresh the follow list and
 * reload the header.
 */
package com.norlalia.palmfactory.module.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.PermissionUtils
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
import com.norlalia.palmfactory.utils.DialogHelper
import com.norlalia.palmfactory.widget.round.RoundImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CustomerDetailActivity2 : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_customer_detail2
    }

    /**
     * Set from the "data" extra in initView; setFragment, the call button and the collapsed header
     * force-unwrap it, so they rely on initView having run first.
     */
    var customer: CustomerBean? = null

    /**
     * Index of the current page: 0 data, 1 follow, 2 label, 3 AI. It starts at 0, so the first
     * layout shows the call button, and it is updated by both the tab and the page listeners.
     */
    var type = 0

    /**
     * Replaced by the intent's value in initView; setCustomType treats any string other than "1"
     * as the other kind.
     */
    private var customerType = "1" // 1 客户

    /**
     * Assigned in setFragment; only this fragment and the follow one are kept as fields because
     * they take the id through setData.
     */
    lateinit var customerDetailDataFragment: CustomerDetailDataFragment

    /**
     * Refreshed from onActivityResult, which would throw if setFragment had not assigned it yet.
     */
    lateinit var customerFollowProgressFragment: CustomerFollowProgressFragment

    /**
     * Null until getClientUserDetail succeeds; it is what the add-follow screen receives.
     */
    var clientUserDetailBean: ClientUserDetailBean? = null


    /**
     * Builds the four pages in the slot order that tabTitles and the type values assume. The first
     * two get the customer id through setData, the label page gets the whole customer serialized
     * under "customer", and the AI page gets only the id under "clientId".
     */
    fun setFragment() {
        customerDetailDataFragment = CustomerDetailDataFragment()
        customerDetailDataFragment.setData(customer!!.id)

        customerFollowProgressFragment = CustomerFollowProgressFragment()
        customerFollowProgressFragment.setData(customer!!.id)

        val customerDetailLableFragment = CustomerDetailLableFragment()
        val bundle = Bundle()
        bundle.putSerializable("customer",customer)
        customerDetailLableFragment.arguments = bundle

        val customerDetailAiReportFragment = CustomerDetailAiReportFragment()
        val bundle1 = Bundle()
        bundle1.putString("clientId",customer?.id)
        customerDetailAiReportFragment.arguments = bundle1

        // Slot order here must match tabTitles and the branches of handleBottomShow, or titles and
        // bottom buttons would belong to the wrong page.
        fragments[0] = customerDetailDataFragment
        fragments[1] = customerFollowProgressFragment
        fragments[2] = customerDetailLableFragment
        fragments[3] = customerDetailAiReportFragment
    }

    override fun initView() {

        // The non-null cast fails if the "data" extra is absent or not a CustomerBean.
        customer = intent.getSerializableExtra("data") as CustomerBean

        customerType = intent.getStringExtra("customerType")

        findViewById<ImageView>(R.id.iv_zhankai_back).setOnClickListener { finish() }

        // Must run before the adapter is set, because getItem force-unwraps the fragments slots.
        setFragment()
        // With autoRefresh true, the TabLayout follows later adapter changes, so setting the
        // adapter afterwards still produces tabs titled from getPageTitle.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewpager), true);

        findViewById<ViewPager>(R.id.viewpager).adapter = object :
            FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]!!
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return tabTitles[position]
            }

        }

        // getClientUserDetail fills the header asynchronously; setCustomType and handleBottomShow
        // apply the intent's customer type and the page-0 bottom layout right away.
        getClientUserDetail()
        setCustomType()

        handleBottomShow()
    }

    /**
     * Request code for CustomerLabelManageActivity, opened from the label page's button.
     */
    val REQUEST_MANAGE_LABEL = 102
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Code 1000 is used both by the add-follow screen and by the edit screen opened from
            // the head image, so either result refreshes the follow list and reloads the header.
            if (requestCode == 1000) {
                customerFollowProgressFragment.refreshData()
                getClientUserDetail()
            } else if (requestCode == REQUEST_MANAGE_LABEL) {

            }
        }
    }

    /**
     * Maps type to the bottom bar. For example, type 1 hides the text button and shows the
     * add-follow panel, and type 3 hides the whole panel. Any other value leaves the views as they
     * were.
     */
    fun handleBottomShow() {

        if (type == 0) {
            findViewById<TextView>(R.id.tv_btn_operation).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_flow_add_follow).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_bottom_btn_panel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_btn_operation).text = "打电话"
        } else if (type == 1) {
            findViewById<TextView>(R.id.tv_btn_operation).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_flow_add_follow).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_btn_operation).text = "添加跟进"
            findViewById<LinearLayout>(R.id.ll_bottom_btn_panel).visibility = View.VISIBLE
        } else if (type == 2) {
            findViewById<TextView>(R.id.tv_btn_operation).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_btn_operation).text = "添加标签"
            findViewById<LinearLayout>(R.id.ll_flow_add_follow).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_bottom_btn_panel).visibility = View.VISIBLE
        } else if (type == 3) {

            findViewById<TextView>(R.id.tv_btn_operation).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_flow_add_follow).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_bottom_btn_panel).visibility = View.GONE
        }
    }

    override fun initData(bundle: Bundle?) {

        // Branches on type at click time, so the action follows whichever page is showing.
        findViewById<TextView>(R.id.tv_btn_operation).setOnClickListener {
            if (type == 0) {
                // Requests the phone permission group and dials the customer's number once it is
                // granted. If any permission is permanently denied, it offers the app-settings
                // dialog; an ordinary denial does nothing.
                PermissionUtils.permission("android.permission-group.PHONE")
                    .rationale(object : PermissionUtils.OnRationaleListener {
                        override fun rationale(request: PermissionUtils.OnRationaleListener.ShouldRequest) {
                            DialogHelper.showRationaleDialog(request);
                        }
                    })
                    .callback(object : PermissionUtils.FullCallback {
                        override fun onGranted(permissionsGranted: MutableList<String>) {
                            PhoneUtils.call(customer!!.phone)
                        }

                        override fun onDenied(
                            permissionsDeniedForever: MutableList<String>,
                            permissionsDenied: MutableList<String>
                        ) {
                            if (permissionsDeniedForever.isNotEmpty()) {
                                DialogHelper.showOpenAppSettingDialog();
                                return;
                            }
                        }
                    }).request()
            } else if (type == 1) {

            } else if (type == 2) {
                // Opened for a result so that onActivityResult can tell the label screen apart by
                // REQUEST_MANAGE_LABEL.
                val i = Intent(this, CustomerLabelManageActivity::class.java)
                i.putExtra("data", customer)
                startActivityForResult(i, REQUEST_MANAGE_LABEL)
            } else if (type == 3) {

            }
        }

        findViewById<LinearLayout>(R.id.ll_flow_add_follow).setOnClickListener {
            val i = Intent(this, AddCustomerFollowActivity::class.java)
            // Passes the fetched detail bean, which is still null if the detail request has not
            // succeeded.
            i.putExtra("data", clientUserDetailBean)
            startActivityForResult(i, 1000)
        }


        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(object :
            AppBarStateChangeListener() {

            // A collapsed bar shows the compact panel with the username; an intermediate state
            // restores the full header and clears the compact title. EXPANDED changes nothing, so
            // the panels keep the intermediate-state layout.
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State) {
                if (state === State.EXPANDED) { //展开状态

                } else if (state === State.COLLAPSED) { //折叠状态
                    findViewById<RelativeLayout>(R.id.rl_shousuo_panel).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_zhankai_panel).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_shousuo_title).text = customer!!.username
                } else { //中间状态
                    findViewById<RelativeLayout>(R.id.rl_shousuo_panel).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_zhankai_panel).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_shousuo_title).text = ""
                }
            }

            override fun onOffsetChanged(state: State, offset: Float) {
            }

        })


        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tab selection and page swipes both funnel into type and handleBottomShow, so
                // either way of changing pages updates the bottom bar.
                type = tab!!.position
                handleBottomShow()
            }
        })

        findViewById<ViewPager>(R.id.viewpager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    type = position
                    handleBottomShow()
                }
            })

        findViewById<RoundImageView>(R.id.iv_head_image).setOnClickListener {
            val i = Intent(this, AddCustomerActivity::class.java)
            // Opens the customer editor with source 2, the current customerType and the id,
            // reusing code 1000 so the header reloads afterwards.
            i.putExtra("source", 2)
            i.putExtra("customerType", customerType)
            i.putExtra("id", customer?.id)
            startActivityForResult(i, 1000)
        }

        findViewById<TextView>(R.id.tv_set_customer_type).setOnClickListener {
            // 转为客户
            setToClient()
        }
        // The compact header's back arrow closes the screen, like the expanded header's arrow does
        // in initView.
        findViewById<ImageView>(R.id.iv_shousuo_back).setOnClickListener { finish() }

        findViewById<ImageView>(R.id.iv_shousuo_back).setOnClickListener { finish() }
    }

    /**
     * Fetches the detail on the IO scheduler and handles it on the main thread, tied to the
     * activity lifecycle. On success it fills the name and source, stores the bean for the
     * add-follow screen, and loads the avatar. Failure and token expiry do nothing, so the header
     * keeps its previous content.
     */
    private fun getClientUserDetail() {
        Retrofits.api().getClientUserDetail(customer?.id)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                TokenSubscriber<ClientUserDetailResp>(loadingDialog("加载中")) {
                override fun onSuccess(result: ResultBean<ClientUserDetailResp>?) {
                    findViewById<TextView>(R.id.tv_user_name).setText(result?.data?.clientDetail?.username)
                    clientUserDetailBean = result?.data?.clientDetail


                    findViewById<TextView>(R.id.tv_user_source).setText(result?.data?.clientDetail?.source)
                    // An empty avatar URL skips Glide, leaving whatever image the view already
                    // shows; otherwise the default head drawable is shown while loading and if
                    // loading fails.
                    if (!TextUtils.isEmpty(result?.data?.clientDetail?.headportrait)) {
                        Glide.with(this@CustomerDetailActivity2)
                            .load(result?.data?.clientDetail?.headportrait)
                            .error(R.drawable.ic_mine_default_head)
                            .placeholder(R.drawable.ic_mine_default_head)
                            .into(findViewById(R.id.iv_head_image))
                    }
                }

                override fun onTokenInvalid() {

                }

                override fun onFailure(e: ApiException) {
                }
            })
    }


    /**
     * On success marks the customer as type "1" and reapplies setCustomType, which hides the
     * conversion button. On failure the button stays visible.
     */
    private fun setToClient() {
        Retrofits.api().setToClient(customer?.id)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(loadingDialog("加载中")) {
                override fun onSuccess(result: ResultBean<Any>?) {
                        customerType = "1"
                        setCustomType()
                }

                override fun onTokenInvalid() {

                }

                override fun onFailure(e: ApiException) {
                }
            })
    }

    fun setCustomType() {
        // Type "1" hides the button. Any other value shows it with the conversion label, and
        // tapping it calls setToClient.
        if ("1" == customerType) {
            // 客户
            findViewById<TextView>(R.id.tv_set_customer_type).visibility = View.GONE
            findViewById<TextView>(R.id.tv_set_customer_type).text = "置为潜客"
        } else {
            // 潜客
            findViewById<TextView>(R.id.tv_set_customer_type).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_set_customer_type).text = "置为客户"
        }
    }



    /**
     * Titles are index-aligned with fragments and are read by getPageTitle.
     */
    var tabTitles = arrayOf("数据", "跟进", "标签", "AI分析")

    /**
     * Four empty slots, filled by setFragment before the adapter reads them.
     */
    var fragments = arrayOfNulls<Fragment>(4)
}
