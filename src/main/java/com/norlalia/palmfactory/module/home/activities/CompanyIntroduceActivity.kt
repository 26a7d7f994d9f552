/*
 * Shows a company introduction screen with a header banner and a list of news entries, both filled
 * from one network response fetched in getData. initView sets up the top bar and pull-to-refresh,
 * and initData builds the list adapter and makes the first request. Each successful response
 * copies its data into the activity's own lists before the banner is rebuilt or the adapter is
 * notified. Banner and list item clicks leave the screen through ARouter routes or the in-app
 * browser activity.
 */
package com.norlalia.palmfactory.module.home.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.home.bean.CompanyIntroduceBean
import com.norlalia.palmfactory.module.home.bean.CompanyIntroduceBean.BannerListBean
import com.norlalia.palmfactory.module.home.bean.CompanyIntroduceBean.CNewsListBean
import com.norlalia.palmfactory.module.tbs.activities.TbsBrowserActivity
import com.norlalia.palmfactory.widget.banner.GlideImageLoader
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_company_introduce.*

/**
 * 公司介绍页
 */
class CompanyIntroduceActivity : BaseActivity() {

    // Set from the launching intent's "title" extra by the generated injector, so it must be
    // filled before initView puts it on the top bar.
    @JvmField
    var title: String = ""

    // The same list instance backs introductionAdapter, so every change here needs
    // notifyDataSetChanged afterwards.
    private val introductionList = ArrayList<CNewsListBean>()
    // Its index order matches the title and image lists, so a clicked banner position maps
    // straight back to an entry here.
    private val topBannerBeanList = ArrayList<BannerListBean>()
    private var topBannerTitleList = ArrayList<String>()
    private var topBannerImgList = ArrayList<String>()
    private lateinit var introductionAdapter: QuickAdapter<CNewsListBean>

    override fun layoutId(): Int = R.layout.activity_company_introduce

    override fun initView() {
        topBar.setTitle(title)
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        topBar.addRightImageButton(R.drawable.ic_search, R.id.qmui_right_img_search).setOnClickListener {
            startActivity(CompanySearchActivity::class.java)
        }
        // Pull-to-refresh re-runs the whole request, and load-more is off because getData takes no
        // page argument.
        refreshLayout.setOnRefreshListener {
            getData()
        }
        refreshLayout.setEnableLoadMore(false)
    }

    override fun initData(bundle: Bundle?) {
        // Each row binds the logo, title, introduction text and the share and collection counts of
        // one CNewsListBean.
        introductionAdapter = object : QuickAdapter<CNewsListBean>(this, R.layout.item_company_introduction, introductionList) {
            override fun convert(helper: BaseAdapterHelper, item: CNewsListBean) {
                val imgIntroduction = helper.getImageView(R.id.imgIntroduction)
                Glide.with(context).load(item.logo).centerCrop().into(imgIntroduction)
                helper.getTextView(com.emfg.dddsales.R.id.tvTitle).text = item.title
                helper.getTextView(com.emfg.dddsales.R.id.tvDetail).text = item.introduction
                helper.getTextView(com.emfg.dddsales.R.id.tvShare).text = item.sharenum.toString()
                helper.getTextView(R.id.tvCollection).text = item.collectionnum.toString()
            }

        }
        // Opens the introduction detail route with the news id and logo of the entry at the
        // clicked position in introductionList.
        introductionAdapter.setOnItemClickListener { _, pos ->
            ARouter.getInstance().build("/company/introductions/detail").withString("id",introductionList[pos].newsid).withString("logo",introductionList[pos].logo).navigation()
        }
        rvContent.isNestedScrollingEnabled = false
        rvContent.addItemDecoration(SpaceItemDecoration(1))
        rvContent.layoutManager = FullLinearLayoutManager(this)
        rvContent.adapter = introductionAdapter
        // Stays visible until the first response hides it in onSuccess, or onFailure turns it into
        // an error view with a retry.
        emptyView.show(true)
        getData()
    }

    /**
     * 初始化头部Banner
     */
    internal fun initTopBanner() {
        // Each refresh calls this again with new data, so the running banner is released first.
        // Titles and images are then rebuilt from topBannerBeanList so their positions stay
        // aligned.
        topBanner.releaseBanner()
        topBannerTitleList.clear()
        topBannerImgList.clear()
        for (item in topBannerBeanList) {
            topBannerTitleList.add(item.bannertxt)
            topBannerImgList.add(item.bannerimg)
        }
        topBanner.setDelayTime(1500)
        topBanner.setBannerStyle(1)
        topBanner.setImageLoader(GlideImageLoader())
        topBanner.setImages(topBannerImgList)
        topBanner.setBannerTitles(topBannerTitleList)
        topBanner.setOnBannerListener { pos ->
            val item = topBannerBeanList.get(pos)
            skip(item)
        }
        topBanner.start()
    }

    /**
     * banner跳转
     */
    private fun skip(bean: BannerListBean) {
        // skiptype picks the target. 0 opens bannerurl in the in-app browser, and 1 to 3 route by
        // skipid to product, company introduction or example detail. Any other value does nothing;
        // for example, skiptype 2 opens the introduction detail with the banner image as its logo.
        when (bean.skiptype) {
            0 -> startActivity(
                Intent(this, TbsBrowserActivity::class.java)
                    .putExtra("title", bean.bannertxt)
                    .putExtra("path", bean.bannerurl)
            )
            1 -> ARouter.getInstance().build("/product/products/detail").withString("id", bean.skipid).navigation()
            2 -> ARouter.getInstance().build("/company/introductions/detail").withString("id", bean.skipid).withString("logo", bean.bannerimg).navigation()
            3 -> ARouter.getInstance().build("/example/examples/detail").withString("id", bean.skipid).navigation()
        }
    }

    /**
     * 请求网络数据
     */
    internal fun getData() {
        // Runs the request on an IO thread and delivers the result on the main thread.
        // bindToLifecycle ends the subscription with the activity's lifecycle, so the callbacks do
        // not reach views that are gone.
        Retrofits.api().companyNewsList
            .compose(bindToLifecycle<ResultBean<CompanyIntroduceBean>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<CompanyIntroduceBean>() {
                override fun onSuccess(result: ResultBean<CompanyIntroduceBean>?) {
                    emptyView.hide()
                    refreshLayout.finishRefresh()
                    val resData = result?.data
                    if (resData != null) {
                        val bannerList = resData.bannerList
                        if (bannerList != null) {
                            // A null or empty banner list leaves the previous banner as it was
                            // instead of clearing it.
                            if (!bannerList.isEmpty()) {
                                topBannerBeanList.clear()
                                topBannerBeanList.addAll(bannerList)
                                initTopBanner()
                            }
                        }

                        val cNewsList = resData.cNewsList
                        if (cNewsList != null) {
                            // A null or empty news list likewise keeps the rows already shown.
                            if (!cNewsList.isEmpty()) {
                                introductionList.clear()
                                introductionList.addAll(cNewsList)
                                introductionAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

                override fun onFailure(e: ApiException) {
                    refreshLayout.finishRefresh()
                    // The error view's click handler calls getData again as a retry.
                    showErrorEmptyView(emptyView, e.msg, View.OnClickListener { getData() })
                }

                // An invalid token ends the session through logout instead of showing an error.
                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

}
