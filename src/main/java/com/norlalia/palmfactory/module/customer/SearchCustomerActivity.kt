/*
 * Searches customers by name as the user types and opens a customer's detail screen on tap. Every
 * text change calls searchClientList. Its results replace the shared datas list that the adapter
 * renders, with the matched part of each name highlighted against the current input. A sequence
 * counter lets only the newest request update the list, so replies that arrive out of order cannot
 * overwrite newer results.
 */
package com.norlalia.palmfactory.module.customer

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.customer.entity.SearchClientListResp
import com.norlalia.palmfactory.nmodule.home.entity.CustomerBean
import com.norlalia.palmfactory.utils.TextChartUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchCustomerActivity : BaseActivity() {
    /**
     * Built in initView. The clear button and the search callback both call notifyDataSetChanged
     * on it.
     */
    private var commonAdapter: QuickAdapter<CustomerBean>? = null
    /**
     * Backing list given to the adapter. It is emptied and refilled on each successful reply to
     * the latest search.
     */
    private val datas = ArrayList<CustomerBean>()
    /**
     * Counts the searches started. Each request captures its own number, and only the request
     * whose number still equals this field may update the list.
     */
    private var searchSeq = 0

    override fun initView() {
        commonAdapter = object : QuickAdapter<CustomerBean>(this, R.layout.item_customer_search_info, datas) {
            override fun convert(helper: BaseAdapterHelper, item: CustomerBean) {
                // The keyword is read from the input at bind time, so highlights follow the
                // current text, not the text that produced the results.
                val keyWorld = findViewById<EditText>(R.id.ed_input_content).text.toString()
                // Type 1 is labelled as a customer, and any other value as a prospective customer.
                helper.getTextView(R.id.tv_customer_flag).text = if (item.type == 1) "客户" else "潜客"
                // The highlight spans the first occurrence of the keyword. For example, name
                // "abcd" with keyword "bc" gives start 1 and end 3.
                helper.getTextView(R.id.tv_user_name).text = TextChartUtil.highlight(this@SearchCustomerActivity,
                    item.username,
                    keyWorld,
                    "#3D7EFF",
                    item.username.indexOf(keyWorld),
                    item.username.indexOf(keyWorld) + keyWorld.length)
                Glide.with(context).load(item.headportrait)
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .into(helper.getView(R.id.iv_head_image) as ImageView)
                // The listener is set on every bind, replacing the one on a recycled row, so a
                // click opens the item currently shown.
                helper.itemView.setOnClickListener {
                    val intent = Intent(context, CustomerDetailActivity2::class.java)
                    intent.putExtra("data", item)
                    // The type is sent as text, so type 1 arrives as "1". The detail screen is
                    // started with request code 1005.
                    intent.putExtra("customerType", item.type.toString())
                    startActivityForResult(intent, 1005)
                }
            }
        }
        findViewById<RecyclerView>(R.id.tv_search_listview).adapter = commonAdapter
        findViewById<RecyclerView>(R.id.tv_search_listview).layoutManager = LinearLayoutManager(this)
    }

    override fun initData(bundle: Bundle?) {
        findViewById<TextView>(R.id.tv_search_close).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_search_clear).setOnClickListener {
            // Setting empty text fires afterTextChanged, which hides this button and starts a
            // search for the empty string. The direct clear below empties the list right away.
            findViewById<EditText>(R.id.ed_input_content).setText("")
            datas.clear()
            commonAdapter?.notifyDataSetChanged()
        }
        findViewById<EditText>(R.id.ed_input_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear button is visible only while the input holds text.
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById<TextView>(R.id.tv_search_clear).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_search_clear).visibility = View.VISIBLE
                }
                // Every edit starts a request, including deleting back to empty. There is no delay
                // and no minimum length.
                searchClientList(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun searchClientList(username: String) {
        // The number is taken before the request. For example, typing "a" then "ab" starts
        // searches 1 and 2, and if reply 1 arrives after reply 2 it is ignored.
        val seq = ++searchSeq
        Retrofits.api().searchClientList(username)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<SearchClientListResp>(loadingDialog("加载中")) {
                override fun onSuccess(result: ResultBean<SearchClientListResp>?) {
                    // A newer search has started since this one, so this reply is dropped.
                    if (seq != searchSeq) return
                    datas.clear()
                   // A null result, data or clientList leaves the list empty, which makes the
                   // empty view below visible.
                   if(result != null && result.data != null && result.data.clientList != null) {
                       datas.addAll(result.data.clientList)
                   }
                    if (datas.size == 0) {
                        findViewById<RelativeLayout>(R.id.view_search_result_empty).visibility = View.VISIBLE
                    } else {
                        findViewById<RelativeLayout>(R.id.view_search_result_empty).visibility = View.GONE
                    }
                    commonAdapter?.notifyDataSetChanged()
                }

                // A failed request leaves the list and the empty view as they were.
                override fun onFailure(e: ApiException) {

                }

                override fun onTokenInvalid() {
                }
            })
    }

    override fun layoutId(): Int {
        return R.layout.activity_search_customer
    }
}
