/*
 * Shows a customer's labels as chips and lets the user edit them. initView reads the customer from
 * the "customer" argument and makes the label row open CustomerLabelManageActivity for a result.
 * initData fetches the label detail by the customer's id, and showData draws it. When the
 * management screen returns RESULT_OK, onActivityResult calls initData again, so the chips are
 * rebuilt from fresh server data.
 */
package com.norlalia.palmfactory.module.customer

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.google.android.flexbox.FlexboxLayout
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.customer.entity.ClientDetailResultBean
import com.norlalia.palmfactory.nmodule.home.entity.CustomerBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.textColor

/**
 * 客户 model
 */
class CustomerDetailLableFragment : BaseFragment() {
    private var customer: CustomerBean? = null
    /**
     * Request code that onActivityResult matches to recognise the return from the label management
     * screen.
     */
    private val REQUEST_MANAGE_LABEL = 102
    override fun layoutId(): Int {
        return R.layout.fragment_customer_detail_lable
    }

    override fun initView(contentView: View) {
        // The cast is to a non-null type, so the fragment expects a CustomerBean stored under
        // "customer" in its arguments.
        this.customer = this.arguments?.getSerializable("customer") as CustomerBean

        requireView().findViewById<LinearLayout>(R.id.view_label).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var intent: Intent = Intent(context, CustomerLabelManageActivity::class.java)
                intent.putExtra("data", customer)
                startActivityForResult(intent, REQUEST_MANAGE_LABEL)
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Runs at first setup and again after the labels are edited; an invalid token leaves the
        // screen as it is.
        Retrofits.api().getClientUserLabelDetail(customer?.id).compose(bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : TokenSubscriber<ClientDetailResultBean>() {
                    override fun onTokenInvalid() {
                    }

                    override fun onSuccess(result: ResultBean<ClientDetailResultBean>?) {
                        val data = result?.data
                        // Null data only shows a "no data" toast, so any chips from an earlier
                        // load stay on screen.
                        if (data != null) {
                            showData(data.clientDetail)
                        } else {
                            ToastUtils.showShort("暂无数据")
                        }

                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort("获取数据失败")
                    }

                })
    }

    private fun showData(clientDetail: ClientDetailResultBean.ClientDetailBean) {
        val labels = ArrayList<ClientDetailResultBean.CustomerLabel>()
        // Liked labels come first, then custom ones, and both kinds are drawn the same way.
        if (!clientDetail.likeList.isEmpty()) {
            labels.addAll(clientDetail.likeList)
        }
        if (!clientDetail.customList.isEmpty()) {
            labels.addAll(clientDetail.customList)
        }

        if (!labels.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_label).visibility = View.VISIBLE
            requireView().findViewById<FlexboxLayout>(R.id.flex_box_layout).visibility = View.VISIBLE
            // Removes chips from an earlier load so that a reload does not duplicate them.
            requireView().findViewById<FlexboxLayout>(R.id.flex_box_layout).removeAllViews()
            labels.forEach {
                // Inflated without a parent; it is attached to the flexbox at the end of this
                // loop.
                val addTagLayout = layoutInflater.inflate(R.layout.item_add_label, null) as LinearLayout
                addTagLayout.setBackgroundResource(R.drawable.shape_light_blue_15_corner)
                (addTagLayout.findViewById<TextView>(R.id.tv_label_name)).setText(it.name)
                addTagLayout.findViewById<View>(R.id.iv_label_image).visibility = View.GONE
                (addTagLayout.findViewById<TextView>(R.id.tv_label_name)).textColor = Color.parseColor("#3D7EFF")
                requireView().findViewById<FlexboxLayout>(R.id.flex_box_layout).addView(addTagLayout)
            }
        } else {
            // With no labels at all, both the heading and the chip area are hidden.
            requireView().findViewById<TextView>(R.id.tv_label).visibility = View.GONE
            requireView().findViewById<FlexboxLayout>(R.id.flex_box_layout).visibility = View.GONE
        }
    }

    override fun lazyLoad() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for this fragment's own request reloads; a cancelled edit leaves the
        // current labels in place.
        if (requestCode == REQUEST_MANAGE_LABEL && resultCode == Activity.RESULT_OK) {
            initData(null)
        }
    }
}
