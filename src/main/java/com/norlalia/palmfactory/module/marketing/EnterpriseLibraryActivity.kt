/*
 * Shows a paged list of library articles from the server, with a radio group choosing hotType and
 * a popup filter choosing showType. initData seeds three filter options and starts a refresh. The
 * refresh listener resets to page 1 and load-more moves to the next page, both through loadDatas.
 * loadDatas reads currentPage, hotType and showType at call time, then replaces or appends to
 * datas, which backs both the adapter and the item click handler. Tapping a row opens
 * ArticleDetailActivity with that row's id, img and the current hotType.
 */
package com.norlalia.palmfactory.module.marketing

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.marketing.bean.CompanyLibraryBean
import com.norlalia.palmfactory.module.marketing.bean.FilterBean
import com.norlalia.palmfactory.module.marketing.pop.PopupWindowFactory
import com.norlalia.palmfactory.utils.DataUtil
import com.qmuiteam.qmui.widget.QMUITopBar
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_enterprise_library.*

import java.util.HashMap

/**
 * 营销中心 - 企业文库
 *
 */

class EnterpriseLibraryActivity : BaseActivity() {
    /**
     * Backing list for the adapter; the click handler indexes it directly by list position, so it
     * must stay in step with what the adapter shows.
     */
    private val datas = mutableListOf<CompanyLibraryBean>()
    private var commonAdapter: CommonAdapter<CompanyLibraryBean>? = null
    /**
     * One-based page number, raised before a load-more request and lowered again if that request
     * fails, so the next load-more asks for the same page.
     */
    private var currentPage = 1
    private var hotType = "1"
    /**
     * Sent as "1", "2" or "3", matching indices 0 to 2 of filterData.
     */
    private var showType = "1"
    private val filterData = mutableListOf<FilterBean>()

    override fun layoutId(): Int {
        return R.layout.activity_enterprise_library
    }

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).setTitle("企业文库")
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Binds each row from one CompanyLibraryBean: cover image, title, time, divider and the
        // two counts.
        commonAdapter = object : CommonAdapter<CompanyLibraryBean>(this, R.layout.item_qywk, datas) {
            override fun convert(viewHolder: ViewHolder?, item: CompanyLibraryBean?, position: Int) {
                Glide.with(applicationContext).load(item?.img).into(viewHolder?.getView(R.id.iv_cover) as ImageView)
                viewHolder?.setText(R.id.tv_title, item?.title)
                viewHolder?.setText(R.id.tv_time, item?.createtime)
                // Rows are recycled, so the divider is set back to VISIBLE for every row after the
                // first, not only hidden on row 0.
                if (position == 0) {
                    viewHolder.getView<View>(R.id.item_line).visibility = View.GONE
                }else {
                    viewHolder.getView<View>(R.id.item_line).visibility = View.VISIBLE
                }
                viewHolder?.getView<TextView>(R.id.tv_count_info)?.run {
                    // The two counts are shown in a fixed colour; a null count renders as the text
                    // "null" through the string template.
                    text = Html.fromHtml(" <font color=\"#313334\">${item?.sharenum}</font> 人已推广，获客 <font color=\"#313334\">${item?.customernum}</font> 人")
                }
            }
        }
        wk_listView.adapter = commonAdapter
        wk_listView.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(this@EnterpriseLibraryActivity, ArticleDetailActivity::class.java)
            intent.putExtra("articleId", datas[position].id)
            intent.putExtra("img", datas[position].img)
            intent.putExtra("hotType", hotType)
            startActivity(intent)
        }

        tv_filter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A new popup is built on every click over the same filterData list, so the
                // checked flags carry over from one opening to the next.
                val popWindow = PopupWindowFactory.genFilterPopupWindow(this@EnterpriseLibraryActivity, filterData, view_filter)
                view_mask.visibility = View.VISIBLE
                popWindow.showAsDropDown(view_filter)
                popWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        view_mask.visibility = View.GONE
                        // Applies a choice only when the popup's content view has a tag: the index
                        // of each checked option sets showType and the label, then triggers a
                        // refresh. For example, the second option gives showType "2". Without a
                        // tag, nothing changes.
                        filterData.forEach {
                            if (popWindow.contentView.tag != null && it.checked) {
                                when (filterData.indexOf(it)) {
                                    0 -> {
                                        showType = "1"
                                        tv_filter.text = filterData[0].filterName
                                    }
                                    1 -> {
                                        showType = "2"
                                        tv_filter.text = filterData[1].filterName
                                    }
                                    2 -> {
                                        showType = "3"
                                        tv_filter.text = filterData[2].filterName
                                    }
                                }
                                refreshLayout.autoRefresh()
                            }
                        }
                    }
                })
            }
        })


        // A refresh always restarts at page 1 and replaces the list.
        refreshLayout.setOnRefreshListener {
            currentPage = 1
            loadDatas(false)
        }
        refreshLayout.setOnLoadMoreListener {
            currentPage++
            loadDatas(true)
        }

        // Switching tabs keeps the current showType but restarts paging from page 1.
        rg_title_group.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_hot_article -> {
                    hotType = "1"
                }
                R.id.rb_group_article -> {
                    hotType = "2"
                }
            }
            currentPage = 1
            refreshLayout.autoRefresh()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The order matters because the dismiss handler maps indices 0, 1 and 2 to showType "1",
        // "2" and "3". The first option starts checked to match the initial showType.
        filterData.add(FilterBean("最新发布", true))
        filterData.add(FilterBean("获客人数", false))
        filterData.add(FilterBean("分享次数", false))
        refreshLayout.autoRefresh()
    }

    private fun loadDatas(loadMore: Boolean) {
        val params: MutableMap<String, String> = HashMap()
        params["hotType"] = hotType
        params["showType"] = showType
        params["currentPage"] = currentPage.toString()
        params["pageSize"] = "5"
        // The request runs on the IO scheduler and delivers its result on the main thread, so
        // datas and the adapter are only changed on the UI thread.
        Retrofits.api().getCompanyLibraryList(params)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<PageBean<CompanyLibraryBean>>() {
                    override fun onSuccess(result: ResultBean<PageBean<CompanyLibraryBean>>?) {
                        // A refresh clears the list even when the new page is empty, which leaves
                        // it blank. A load-more that returns an empty page keeps the existing rows
                        // and only shows the toast.
                        if (!loadMore) {
                            datas.clear()
                        }
                        if (result?.data != null && DataUtil.isNotEmpty(result.data.list)) {
                            datas.addAll(result.data.list)
                        } else {
                            ToastUtils.showShort("暂无文库列表数据")
                        }
                        refreshOrLoadMoreEnd()
                        // Relies on initView having created the adapter before any load finishes.
                        commonAdapter!!.notifyDataSetChanged()
                    }

                    override fun onFailure(e: ApiException) {
                        // For example, a failed request for page 3 sets currentPage back to 2.
                        if (loadMore) currentPage--
                        refreshOrLoadMoreEnd()
                        ToastUtils.showShort("获取文库列表数据失败")
                    }

                    // An invalid token stops the loading indicators, steps a load-more page back and
                    // shows no message.
                    override fun onTokenInvalid() {
                        if (loadMore) currentPage--
                        refreshOrLoadMoreEnd()
                    }
                })
    }

    /**
     * Both indicators are finished whichever action started the load.
     */
    private fun refreshOrLoadMoreEnd() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }
}
