/*
 * Shows a paged list of knowledge-library articles from the server, filtered by a tab choice
 * (hotType) and a sort choice from a popup (showType). Pull-to-refresh and load-more on
 * refreshLayout both go through loadDatas, which sends the current tab, sort and page and either
 * replaces or appends rows in datas, the list the adapter draws from. Changing the tab or
 * confirming a filter resets to a fresh refresh. Tapping a row opens ArticleDetailSimpleActivity
 * with that article's id.
 */
package com.norlalia.palmfactory.module.marketing

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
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
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_knowledge_library.*
import java.util.HashMap

class KnowledgeLibraryActivity : BaseActivity() {
    /**
     * Pages start at 1. A refresh resets this to 1, load-more raises it before the request, and a
     * failed load-more lowers it again.
     */
    private var currentPage: Int = 1
    private val datas = ArrayList<CompanyLibraryBean>()
    private var commonAdapter: CommonAdapter<CompanyLibraryBean>? = null
    /**
     * hotType follows the checked tab ("1" or "2"), and showType follows the chosen filter's index
     * ("1" to "3"). Both are sent unchanged with every request.
     */
    private var hotType = "1"
    private var showType = "1"
    /**
     * The filter popup is built from this list, and after it closes the checked entry's index
     * decides showType.
     */
    val filterData = ArrayList<FilterBean>()
    override fun initView() {
        topBar.setTitle("知识库")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        commonAdapter = object : CommonAdapter<CompanyLibraryBean>(this, R.layout.item_qywk, datas) {
            override fun convert(viewHolder: ViewHolder, item: CompanyLibraryBean, position: Int) {
                // The first row hides its divider line, and every other row shows it.
                if (position == 0) {
                    viewHolder.getView<View>(R.id.item_line).visibility = View.GONE
                } else {
                    viewHolder.getView<View>(R.id.item_line).visibility = View.VISIBLE
                }
                if (item.image.contains("https")) {
                    Glide.with(this@KnowledgeLibraryActivity.applicationContext)
                            .load(item.image.replace("https", "http"))
                            .into(viewHolder.getView<ImageView>(R.id.iv_cover)!!)
                } else {
                    Glide.with(this@KnowledgeLibraryActivity.applicationContext)
                            .load(item.image)
                            .into(viewHolder.getView<ImageView>(R.id.iv_cover)!!)
                }
                viewHolder.setText(com.emfg.dddsales.R.id.tv_title, item.title)
                viewHolder.setText(com.emfg.dddsales.R.id.tv_time, item.createtime)
                viewHolder.setVisible(R.id.tv_promotion, false)

                // Only the two counts are wrapped in font tags, so Html.fromHtml colours the
                // numbers and leaves the surrounding text plain.
                viewHolder.getView<TextView>(R.id.tv_count_info)?.text = Html.fromHtml(" <font color=\"#313334\">${item.sharenum}</font> 人已推广，获客 <font color=\"#313334\">${item.customernum}</font> 人")
            }
        }
        wk_listView.adapter = commonAdapter
        wk_listView.setOnItemClickListener { parent, view, position, id ->
            val intent = Intent(this, ArticleDetailSimpleActivity::class.java)
            // The position indexes datas directly because the adapter was built over that same
            // list.
            intent.putExtra("articleId", datas[position].id)
            startActivity(intent)
        }
        tv_filter.setOnClickListener {
            val popupWindow = PopupWindowFactory.genFilterPopupWindow(this, filterData, view_filter)
            // The mask is shown while the popup is open and hidden again in the dismiss listener.
            view_mask.visibility = View.VISIBLE
            popupWindow.showAsDropDown(view_filter)
            popupWindow.setOnDismissListener {
                view_mask.visibility = View.GONE
                filterData.forEach {
                    // The filter only changes if the popup's content view has a non-null tag when
                    // it closes. Otherwise the current showType and label stay. If the entry at
                    // index 1 is checked, showType becomes "2" and the label shows that entry's
                    // name.
                    if (popupWindow.contentView.tag != null && it.checked) {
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
                        // This runs once for each checked entry, so with several checked entries
                        // the last one sets showType.
                        refreshLayout.autoRefresh()
                    }
                }
            }
        }
        refreshLayout.setOnRefreshListener {
            // A refresh restarts from page 1 and passes false, so the old rows are replaced.
            currentPage = 1
            loadDatas(false)
        }

        refreshLayout.setOnLoadMoreListener {
            currentPage++
            loadDatas(true)
        }

        // Switching tabs keeps showType and reloads from page 1.
        rg_title_group.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_case_library -> hotType = "1"
                R.id.rb_group_library -> hotType = "2"
            }
            currentPage = 1
            refreshLayout.autoRefresh()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The first entry starts checked, which matches the initial showType of "1".
        filterData.add(FilterBean("最新发布", true))
        filterData.add(FilterBean("获客人数", false))
        filterData.add(FilterBean("分享次数", false))
        refreshLayout.autoRefresh()

    }

    private fun loadDatas(isLoadMore: Boolean) {
        val params = HashMap<String, String>()
        params.put("hotType", hotType)
        params.put("showType", showType)
        params.put("currentPage", currentPage.toString())
        // The page size is fixed at 5 rows per request.
        params.put("pageSize", "5")
        Retrofits.api().getKnowledgeLibraryPageList(params)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<PageBean<CompanyLibraryBean>>() {
                    // An invalid token only stops the spinners and leaves the list as it was.
                    override fun onTokenInvalid() {
                        refreshOrLoadMoreEnd()
                    }

                    override fun onSuccess(result: ResultBean<PageBean<CompanyLibraryBean>>?) {
                        // Only a refresh clears the rows, so an empty refresh leaves an empty
                        // list, while an empty load-more keeps the old rows and shows the toast.
                        if (!isLoadMore) datas.clear()
                        if (result?.data != null && DataUtil.isNotEmpty(result.data.list)) {
                            datas.addAll(result.data.list)
                        } else {
                            ToastUtils.showShort("暂无文库列表数据")
                        }
                        refreshOrLoadMoreEnd()
                        // The adapter is notified on both branches because a cleared list must
                        // also be redrawn.
                        commonAdapter!!.notifyDataSetChanged()
                    }

                    override fun onFailure(e: ApiException) {
                        // The page is rolled back so the same page is asked for again. For
                        // example, if loading page 3 fails, currentPage goes back to 2 and the
                        // next load-more asks for 3.
                        if (isLoadMore && currentPage > 1) currentPage--
                        refreshOrLoadMoreEnd()
                        ToastUtils.showShort("获取文库列表数据失败")
                    }

                })
    }

    private fun refreshOrLoadMoreEnd() {
        // Both finish calls are made every time because callers don't track whether a refresh or a
        // load-more is running.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun layoutId(): Int {
        return R.layout.activity_knowledge_library
    }

}
