/*
 * Shows a paged list of items from one of three endpoints, chosen by the "type" intent extra, and
 * lets the user select up to three of them. The selected items go back to the caller under the
 * "result" extra with RESULT_OK. initView sets the title, builds the adapter over the shared datas
 * list and registers the click, refresh and load-more listeners. initData then calls autoRefresh,
 * so the refresh listener must already be registered for that first load to reach loadData. The
 * datas list, currentPage and type are shared by the listeners, the network callbacks and onClick.
 */
package com.norlalia.palmfactory.module.marketing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.marketing.bean.ArticleMoreBean
import com.norlalia.palmfactory.utils.DataUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_article.*
import java.io.Serializable

class AddArticleActivity : BaseActivity(), View.OnClickListener {

    /**
     * Chooses both the title and the endpoint, defaulting to 1; a value outside 1..3 matches no
     * branch in initView or loadData, so no request is made.
     */
    private var type = 1
    /**
     * One-based page index: reset to 1 on refresh, advanced before a load-more request, and
     * stepped back when that request fails or the token is invalid, so a failed page is asked for
     * again next time.
     */
    private var currentPage = 1
    /**
     * Backing list the adapter reads directly; selection lives in each item's selected flag, so a
     * refresh that clears this list also drops every selection.
     */
    private val datas = arrayListOf<ArticleMoreBean>()

    private var commonAdapter: CommonAdapter<ArticleMoreBean>? = null

    override fun layoutId(): Int = R.layout.activity_add_article

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        type = intent.getIntExtra("type", 1)
        when (type) {
            1 -> {
                topBar.setTitle("更多文章")
            }
            2 -> {
                topBar.setTitle("更多产品")
            }
            3 -> {
                topBar.setTitle("更多文案")
            }
        }
        tv_cancel.setOnClickListener(this)
        tv_ok.setOnClickListener(this)

        // Binds each row from datas; the check icon follows the item's selected flag, so any
        // change to datas or to a flag needs notifyDataSetChanged to show.
        commonAdapter = object : CommonAdapter<ArticleMoreBean>(this, R.layout.item_more_article, datas) {
            override fun convert(holder: ViewHolder?, t: ArticleMoreBean?, position: Int) {
                Glide.with(this@AddArticleActivity.applicationContext).load(t?.img).into(holder?.getView<ImageView>(R.id.iv_cover)!!)
                holder?.setText(R.id.tv_title, t?.title)
                holder?.setText(R.id.tv_time, t?.createtime)
                // The non-null assertion throws if the adapter ever passes a null item.
                if (t?.selected!!) {
                    holder?.setImageResource(R.id.iv_choose_state, R.drawable.choose_icon)
                } else {
                    holder?.setImageResource(R.id.iv_choose_state, R.drawable.unchoose_icon)
                }
            }
        }
        listView.adapter = commonAdapter

        listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // At most three items may be selected; a selected item can always be toggled off
                var count = datas.filter { it.selected }.size
                // With three items selected, tapping a fourth does nothing, while tapping one of
                // the three deselects it and leaves two; below three, any tap simply toggles.
                if (count < 3 || (count == 3 && datas[position].selected)) {
                    datas[position].selected = !datas[position].selected
                    commonAdapter?.notifyDataSetChanged()
                }

                // Counted again after the toggle so the button label matches the new state, e.g.
                // two selections give the count 2 in parentheses; zero shows the bare label.
                count = datas.filter { it.selected }.size
                if (count > 0) {
                    tv_ok.text = "确定(${count})"
                } else {
                    tv_ok.text = "确定"
                }
            }
        })

        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh starts again from page 1, and loadData(false) replaces the list rather
                // than appending.
                currentPage = 1
                loadData(false)
            }

        })

        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advanced before the request so loadData fetches the next page; the failure
                // callbacks undo this.
                currentPage++
                loadData(true)
            }

        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        refreshLayout.autoRefresh()
    }

    /**
     * The three branches differ only in the request they send; each asks for pages of 5 and
     * handles results the same way. bindToLifecycle ties the subscription to the activity's
     * lifecycle, and observeOn moves the callbacks to the main thread, where they touch views and
     * datas.
     */
    private fun loadData(isLoadMore: Boolean) {
        if (type == 2) {
            Retrofits.api().getProductList(currentPage, 5)
                    .compose(this.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : TokenSubscriber<PageBean<ArticleMoreBean>>() {
                        override fun onFailure(e: ApiException) {
                            // Undoes the increment from onLoadMore; a failed refresh leaves the
                            // page at 1.
                            if (isLoadMore) currentPage--
                            refreshOrLoadMoreEnd()
                            ToastUtils.showShort("获取最近更新数据失败")
                        }

                        override fun onSuccess(result: ResultBean<PageBean<ArticleMoreBean>>?) {
                            // Only a refresh replaces the list; load more appends the new page
                            // after the earlier ones.
                            if (!isLoadMore) {
                                datas.clear()
                            }
                            if (result?.data != null && DataUtil.isNotEmpty(result.data!!.list)) {
                                datas.addAll(result.data!!.list!!)
                            } else {
                                // An empty or missing page only shows a toast; items already
                                // loaded stay in the list.
                                ToastUtils.showShort("暂无最近更新数据")
                            }
                            // Stops whichever indicator is running, because this one handler
                            // serves both refresh and load more.
                            refreshOrLoadMoreEnd()
                            commonAdapter!!.notifyDataSetChanged()
                        }

                        // An invalid token rolls back the page and stops the indicators, with no
                        // toast here.
                        override fun onTokenInvalid() {
                            if (isLoadMore) currentPage--
                            refreshOrLoadMoreEnd()
                        }
                    })
        } else if (type == 3) {
            Retrofits.api().getExampleList(currentPage, 5)
                    .compose(this.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : TokenSubscriber<PageBean<ArticleMoreBean>>() {
                        override fun onFailure(e: ApiException) {
                            if (isLoadMore) currentPage--
                            refreshOrLoadMoreEnd()
                            ToastUtils.showShort("获取最近更新数据失败")
                        }

                        override fun onSuccess(result: ResultBean<PageBean<ArticleMoreBean>>?) {
                            if (!isLoadMore) {
                                datas.clear()
                            }
                            if (result?.data != null && DataUtil.isNotEmpty(result.data!!.list)) {
                                datas.addAll(result.data!!.list!!)
                            } else {
                                ToastUtils.showShort("暂无最近更新数据")
                            }
                            refreshOrLoadMoreEnd()
                            commonAdapter!!.notifyDataSetChanged()
                        }

                        override fun onTokenInvalid() {
                            if (isLoadMore) currentPage--
                            refreshOrLoadMoreEnd()
                        }
                    })
        } else if (type == 1) {
            // This endpoint takes its query as a string map: two fixed filter values plus the page
            // number and a page size of 5, matching the other branches.
            val map = HashMap<String, String>()
            map["hotType"] = "2"
            map["showType"] = "1"
            map["currentPage"] = currentPage.toString()
            map["pageSize"] = "5"
            Retrofits.api().getCompanyLibraryList1(map)
                    .compose(this.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : TokenSubscriber<PageBean<ArticleMoreBean>>() {
                        override fun onFailure(e: ApiException) {
                            if (isLoadMore) currentPage--
                            refreshOrLoadMoreEnd()
                            ToastUtils.showShort("获取最近更新数据失败")
                        }

                        override fun onSuccess(result: ResultBean<PageBean<ArticleMoreBean>>?) {
                            if (!isLoadMore) {
                                datas.clear()
                            }
                            if (result?.data != null && DataUtil.isNotEmpty(result.data!!.list)) {
                                datas.addAll(result.data!!.list!!)
                            } else {
                                ToastUtils.showShort("暂无最近更新数据")
                            }
                            refreshOrLoadMoreEnd()
                            commonAdapter!!.notifyDataSetChanged()
                        }

                        override fun onTokenInvalid() {
                            if (isLoadMore) currentPage--
                            refreshOrLoadMoreEnd()
                        }
                    })
        }

    }

    /**
     * Both finish calls are made because the caller does not say whether a refresh or a load more
     * is running.
     */
    private fun refreshOrLoadMoreEnd() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                finish()
            }
            R.id.tv_ok -> {
                // Collects the selected items in list order, so there are at most three.
                val list = arrayListOf<ArticleMoreBean>()
                for (item in datas) {
                    if (item.selected) {
                        list.add(item)
                    }
                }
                // With nothing selected no result is set, so the caller gets the activity's
                // default canceled result.
                if (DataUtil.isNotEmpty(list)) {
                    val intent = Intent()
                    // The cast picks the Serializable overload of putExtra, so the whole ArrayList
                    // is stored as one extra.
                    intent.putExtra("result", list as Serializable)
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }
        }
    }
}
