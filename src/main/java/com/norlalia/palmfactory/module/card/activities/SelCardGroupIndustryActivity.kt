/*
 * Shows the card-group industries fetched from the server as a list and hands the one the user
 * taps back to the calling screen. initData reads the preselected id from the intent and starts
 * the fetch. The response fills industryList, which is the same list the adapter built in initView
 * displays, and industryId decides which row shows the selection image. Tapping a row records its
 * dictid, puts the whole bean into the intent under "selIndustry" and finishes with RESULT_OK. A
 * failed request or an empty response shows an error view, and tapping that view fetches again.
 */
package com.norlalia.palmfactory.module.card.activities

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.card.bean.CardGroupIndustryBean
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_sel_card_group_industry.*

class SelCardGroupIndustryActivity : BaseActivity() {

    lateinit var industryAdapter: QuickAdapter<CardGroupIndustryBean>
    // The adapter is built on this same list instance, so it is changed in place with
    // clear/addAll; assigning a new list here would leave the adapter showing the old one.
    var industryList: ArrayList<CardGroupIndustryBean> = arrayListOf()
    // Holds the dictid of the selected industry, which convert compares against each row.
    var industryId: String = ""

    override fun initView() {
        topBar.setTitle("行业选择")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        industryAdapter = object : QuickAdapter<CardGroupIndustryBean>(this, R.layout.item_industry_list, industryList) {
            override fun convert(helper: BaseAdapterHelper, item: CardGroupIndustryBean) {
                try {
                    val tvIndustry = helper.getTextView(R.id.tvIndustry)
                    tvIndustry.text = item.name
                    // Only the row whose dictid equals industryId gets the check image. Every
                    // other row has its image cleared, because recycled row views would otherwise
                    // keep the image from an earlier row.
                    if (industryId == item.dictid) {
                        helper.getImageView(R.id.imgSel).setImageResource(R.drawable.ic_approval_user_sel)
                    } else {
                        helper.getImageView(R.id.imgSel).setImageDrawable(null)
                    }
                } catch (e: Exception) {
                }
            }
        }

        industryAdapter.setOnItemClickListener { view, position ->
            try {
                industryId = industryList[position].dictid
                industryAdapter.notifyDataSetChanged()
                // putExtra returns the same intent, so the result is the incoming intent with the
                // chosen bean added under "selIndustry".
                setResult(Activity.RESULT_OK, intent.putExtra("selIndustry", industryList[position]))
                finish()
            } catch (e: Exception) {
            }
        }
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvContent.addItemDecoration(SpaceItemDecoration(1))
        rvContent.adapter = industryAdapter

    }

    override fun initData(b: Bundle?) {
        // The preselected id comes from the "industryId" extra; an empty value is treated as
        // "nothing chosen" once the data arrives.
        industryId = intent.getStringExtra("industryId")
        getCgindustry()
    }


    override fun layoutId(): Int = R.layout.activity_sel_card_group_industry

    fun getCgindustry() {
        emptyView.show(true)
        Retrofits.api().getCgindustry()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<List<CardGroupIndustryBean>>() {
                    override fun onSuccess(result: ResultBean<List<CardGroupIndustryBean>>?) {
                        // The list is cleared before either branch runs, so an empty or failed
                        // response leaves no stale rows, and the notify call below refreshes the
                        // view on every success path.
                        industryList.clear()
                        try {
                            // A null result, null data or an empty list all lead to the same retry
                            // error view.
                            if (result?.data == null || result.data.isEmpty()) {
                                showErrorEmptyView(emptyView, "数据异常", object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        getCgindustry()
                                    }
                                })
                            } else {
                                industryList.addAll(result.data)
                                // With no preselection the first item is marked. For example, data
                                // [A, B] with industryId "" results in industryId = A.dictid, so
                                // row A shows the image.
                                if (industryId.isEmpty()) {
                                    industryId = industryList[0].dictid
                                }
                                emptyView.hide()
                            }
                        } catch (e: Exception) {
                            showErrorEmptyView(emptyView, "数据异常", object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    getCgindustry()
                                }
                            })
                        }
                        industryAdapter.notifyDataSetChanged()
                    }

                    override fun onFailure(e: ApiException) {
                        showErrorEmptyView(emptyView, "数据异常", object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                getCgindustry()
                            }
                        })
                    }

                    // An invalid token ends the session through logout instead of showing an
                    // error.
                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

}
