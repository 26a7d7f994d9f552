/*
 * Shows a marketing dashboard: a header of company name and client counts, and a paged list of
 * recent items with pull-to-refresh and load-more. initView builds the list adapter over the
 * shared datas list and wires clicks and refresh listeners, while initData starts the first header
 * and page-one loads. Every request goes through Retrofit and RxJava on the io scheduler, delivers
 * on the main thread and is bound to the fragment lifecycle. currentPage is shared between the
 * refresh listeners and loadRecentData: refresh resets it to 1, load-more increments it before
 * requesting, and a failed load-more steps it back. An AddCardEvent on the app RxBus triggers a
 * header reload.
 */
package com.norlalia.palmfactory.module.marketing

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.circle.FriendCircleActivity
import com.norlalia.palmfactory.module.marketing.bean.MarketingHeadBean
import com.norlalia.palmfactory.module.marketing.bean.MarketingRecentBean
import com.norlalia.palmfactory.nmodule.home.PosterActivity
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.AddCardEvent
import com.norlalia.palmfactory.rxbus.event.TabSwitchEvent
import com.norlalia.palmfactory.utils.DataUtil
import com.norlalia.palmfactory.widget.round.RoundImageView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIWrapContentListView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MarketingFragment : BaseFragment() {

    /**
     * Created in initView; loadRecentData dereferences it with !!, so a recent-data success relies
     * on initView having run first.
     */
    private var commonAdapter: CommonAdapter<MarketingRecentBean>? = null

    /**
     * The same list instance is handed to the adapter, so adding or clearing here and then calling
     * notifyDataSetChanged updates the rows; item clicks also index it by position.
     */
    val datas = arrayListOf<MarketingRecentBean>()

    override fun initView(contentView: View) {
        // Binds one recent item per row: author, time, share stats, avatar, cover, titles and a
        // strip of sharer avatars.
        commonAdapter = object : CommonAdapter<MarketingRecentBean>(context, R.layout.item_marketing_recent, datas) {
            override fun convert(holder: ViewHolder?, t: MarketingRecentBean?, position: Int) {
                holder?.setText(R.id.tv_type_name, t?.username)
                holder?.setText(com.emfg.dddsales.R.id.tv_time, t?.createtime)
                // The stats line is hidden only when both counts are zero; if t is null the
                // comparison is false and the line is shown. Example: sharenum 3, customernum 0
                // shows "3 人已推广，获客 0 人" with the numbers coloured by the font tags.
                if (t?.sharenum == 0 && t.customernum == 0) {
                    holder?.setVisible(R.id.view_share_people, false)
                } else {
                    holder?.setVisible(R.id.view_share_people, true)
                    holder?.getView<TextView>(R.id.tv_count_info)?.text = Html.fromHtml(
                            " <font color=\"#313334\">${t?.sharenum}</font> 人已推广，获客 <font color=\"#313334\">${t?.customernum}</font> 人")
                }
                Glide.with(context!!)
                        .load(t?.headportrait)
                        .into(holder?.getView<ImageView>(com.emfg.dddsales.R.id.iv_head)!!)
                // Both title views get the same text with the "详情>>>" suffix appended.
                holder?.setText(com.emfg.dddsales.R.id.tv_title, "${t?.title} 详情>>>")
                Glide.with(context!!)
                        .load(t?.img)
                        .into(holder?.getView<ImageView>(R.id.iv_cover)!!)
                holder?.setText(R.id.tv_title_second, "${t?.title} 详情>>>")
                // With no sharer avatars the strip is hidden and convert returns early, so the
                // rebuild below is skipped.
                if (!DataUtil.isNotEmpty(t?.headList)) {
                    holder?.setVisible(R.id.lv_share, false)
                    return
                }
                holder?.setVisible(R.id.lv_share, true)
                var ll = holder?.getView<LinearLayout>(R.id.lv_share)
                // List rows are recycled, so avatars from the item previously bound to this row
                // are removed first; otherwise the strip would keep growing.
                ll?.removeAllViews()
                t?.headList?.forEach {
                    var iv = RoundImageView(context)
                    // Each avatar is an 18dp square, appended in headList order.
                    var imageLp = LinearLayout.LayoutParams(QMUIDisplayHelper.dpToPx(18), QMUIDisplayHelper.dpToPx(18))
                    Glide.with(context!!)
                            .load(it?.headportrait)
                            .into(iv)

                    ll?.addView(iv , imageLp)
                }
            }
        }
        requireView().findViewById<QMUIWrapContentListView>(R.id.recent_listView).adapter = commonAdapter
        requireView().findViewById<TextView>(R.id.tv_ai).setOnClickListener(this::onClick)
        requireView().findViewById<LinearLayout>(R.id.view_qywk).setOnClickListener(this::onClick)
        requireView().findViewById<LinearLayout>(R.id.ll_friend_circle_panel).setOnClickListener(this::onClick)
        requireView().findViewById<LinearLayout>(R.id.view_knowledge_library).setOnClickListener(this::onClick)
        requireView().findViewById<LinearLayout>(R.id.view_poster).setOnClickListener(this::onClick)
        // position indexes datas directly; the detail screen gets the item's id, image and title
        // under the keys "articleId", "img" and "title".
        requireView().findViewById<QMUIWrapContentListView>(R.id.recent_listView).setOnItemClickListener { parent, itemView, position, id ->
            startActivity(android.content.Intent(context, ArticleDetailActivity::class.java).apply {
                putExtra("articleId", datas[position].id)
                putExtra("img", datas[position].img)
                putExtra("title", datas[position].title)
            })
        }
        // A pull-down restarts from page 1, reloads the header and replaces the list contents.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            currentPage = 1
            marketingHeaderData()
            loadRecentData(false)
        }
        // The page is advanced before the request; loadRecentData steps it back if the request
        // fails.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            currentPage ++
            loadRecentData(true)
        }
        initRxBus()
    }


    private fun initRxBus() {
        // Reloads the header whenever an AddCardEvent is posted; bindToLifecycle ends the
        // subscription with the fragment.
        RxBus.get().toObservable(AddCardEvent::class.java)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { marketingHeaderData() }
    }

    /**
     * Fetches the header figures behind a loading dialog and writes five fields into their
     * TextViews; a null result or null data leaves the views unchanged, and a failure shows the
     * exception message as a toast.
     */
    fun marketingHeaderData() {
        Retrofits.api().getMarketingHeaderData()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<MarketingHeadBean>(loadingDialog("加载中。。。")) {
                    override fun onSuccess(result: ResultBean<MarketingHeadBean>?) {
                        result?.let {
                            it.data?.let {
                                requireView().findViewById<TextView>(R.id.tv_company_name).text = it.companyName
                                requireView().findViewById<TextView>(R.id.tv_khzs).text = it.clientNum
                                requireView().findViewById<TextView>(R.id.tv_qkrs).text = it.hiddenClientNum
                                requireView().findViewById<TextView>(R.id.tv_drxz).text = it.newClientNum
                                requireView().findViewById<TextView>(R.id.tv_xzqk).text = it.newHiddenClientNum
                            }
                        }
                    }

                    override fun onTokenInvalid() {

                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort(e.localizedMessage)
                    }

                })
    }


    /**
     * First load: header plus page 1, since currentPage starts at 1. It also subscribes to
     * AddCardEvent and runs the same header request inline.
     */
    override fun initData(savedInstanceState: Bundle?) {
        marketingHeaderData()
        loadRecentData(false)

        RxBus.get().toObservable(AddCardEvent::class.java)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Retrofits.api().getMarketingHeaderData()
                            .compose(bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : TokenSubscriber<MarketingHeadBean>(loadingDialog("加载中。。。")) {
                                override fun onSuccess(result: ResultBean<MarketingHeadBean>?) {

                                    result?.let {
                                        it.data?.let {
                                            requireView().findViewById<TextView>(R.id.tv_company_name).text = it.companyName
                                            requireView().findViewById<TextView>(R.id.tv_khzs).text = it.clientNum
                                            requireView().findViewById<TextView>(R.id.tv_qkrs).text = it.hiddenClientNum
                                            requireView().findViewById<TextView>(R.id.tv_drxz).text = it.newClientNum
                                            requireView().findViewById<TextView>(R.id.tv_xzqk).text = it.newHiddenClientNum
                                        }
                                    }
                                }

                                override fun onTokenInvalid() {

                                }

                                override fun onFailure(e: ApiException) {
                                    ToastUtils.showShort(e.localizedMessage)
                                }

                            })
                }
    }


    /**
     * 1-based page index; the page size is fixed at 5 in loadRecentData.
     */
    private var currentPage = 1

    /**
     * isLoadMore true appends the page to datas, false replaces the contents. Example: after a
     * refresh page 1 gives up to 5 rows; one load-more fetches page 2 and appends, giving up to
     * 10.
     */
    private fun loadRecentData(isLoadMore: Boolean) {
        Retrofits.api().getMarketingRecentData(currentPage, 5)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<PageBean<MarketingRecentBean>>(loadingDialog("加载中")) {
                    override fun onSuccess(result: ResultBean<PageBean<MarketingRecentBean>>?) {

                        // The clear happens only on success, so a failed refresh keeps the rows
                        // already shown.
                        if (!isLoadMore) {
                            datas.clear()
                        }
                        // An empty or missing page shows a "no recent data" toast; the spinners
                        // are still stopped below.
                        if (result?.data != null && DataUtil.isNotEmpty(result?.data?.list)) {
                            result?.data?.list?.let { datas.addAll(it) }
                        } else {
                            ToastUtils.showShort("暂无最近更新数据")
                        }
                        // Runs on both success paths so neither the refresh nor the load-more
                        // indicator stays spinning.
                        refreshOrLoadMoreEnd()
                        commonAdapter!!.notifyDataSetChanged()
                    }

                    override fun onFailure(e: ApiException) {
                        if (isLoadMore) {
                            // Rolls back the increment so the next load-more asks for the same
                            // page again. Example: a request for page 3 fails, the counter returns
                            // to 2, and the next load-more requests 3.
                            currentPage--
                        }
                        refreshOrLoadMoreEnd()
                        ToastUtils.showShort("获取最近更新数据失败")
                    }

                    override fun onTokenInvalid() {
                        // Only stops the indicators.
                        refreshOrLoadMoreEnd()
                    }
                })
    }

    /**
     * Finishes both refresh and load-more, so one helper serves every result path without tracking
     * which gesture started the request.
     */
    internal fun refreshOrLoadMoreEnd() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    /**
     * Routes the panel clicks. tv_ai posts TabSwitchEvent(1) on the picture library's RxBus
     * default instance, not the app RxBus used above; the other panels open screens for result
     * with request codes 1000 to 1002.
     */
    private fun onClick(view: View) {
        when (view.id) {
            com.emfg.dddsales.R.id.tv_ai -> {
                com.luck.picture.lib.rxbus2.RxBus.getDefault().post(TabSwitchEvent(1))
            }
            com.emfg.dddsales.R.id.view_qywk -> startActivityForResult(Intent(activity, EnterpriseLibraryActivity::class.java), 1000)
            com.emfg.dddsales.R.id.ll_friend_circle_panel -> startActivityForResult(Intent(activity, FriendCircleActivity::class.java), 1001)
            com.emfg.dddsales.R.id.view_knowledge_library -> startActivityForResult(Intent(activity, KnowledgeLibraryActivity::class.java), 1002)
            com.emfg.dddsales.R.id.view_poster -> startActivityForResult(Intent(activity, PosterActivity::class.java), 1001)
            else -> {
            }
        }
    }

    override fun lazyLoad() {
    }

    /**
     * Layout that supplies every view id looked up through requireView in this class.
     */
    override fun layoutId(): Int = R.layout.fragment_marketing

}
