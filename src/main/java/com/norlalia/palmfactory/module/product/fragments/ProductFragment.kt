/*
 * Shows the product page: it fetches the page data once on load and again on each pull-to-refresh,
 * and fills two image banners, a two-column category grid, a three-column recommendation grid and
 * a header with icon and titles. initView must run before initData, because showClassifyData calls
 * notifyDataSetChanged on the adapters that initView creates. Each list below is mutated in place,
 * so the adapters and banner click handlers always index the current contents. A successful
 * response is also saved as JSON under "classifyData" in the default MMKV store.
 */
package com.norlalia.palmfactory.module.product.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.product.activities.ProductClassifyDetailActivity
import com.norlalia.palmfactory.module.product.activities.ProductSearchActivity
import com.norlalia.palmfactory.module.product.bean.ProductClassifyBean
import com.norlalia.palmfactory.module.tbs.activities.TbsBrowserActivity
import com.norlalia.palmfactory.widget.banner.GlideImageLoader
import com.norlalia.palmfactory.widget.recylerview.decoration.GridSpaceItemDecoration
import com.norlalia.palmfactory.widget.recylerview.manager.FullGridLayoutManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.mmkv.MMKV
import com.youth.banner.BannerConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_product.*

/**
 * 产品页
 */
class ProductFragment : BaseFragment() {

    // Built in initProductClassify over classifyList; showClassifyData refills that same list
    // object and notifies, so the list must never be reassigned.
    private lateinit var classifyAdapter: QuickAdapter<ProductClassifyBean.ProductType1Bean>
    private  lateinit var pushAdapter: QuickAdapter<ProductClassifyBean.PushListBean>
    // Public field that the ARouter injector overwrites from the "searchTip" argument; the default
    // stays when the argument is missing.
    @JvmField
    var searchTip: String? = "搜索"

    private var classifyList = ArrayList<ProductClassifyBean.ProductType1Bean>()
    private var pushList = ArrayList<ProductClassifyBean.PushListBean>()

    // Source beans for the top banner; the image and title lists below are rebuilt from them in
    // the same order, so banner position i maps to bean i on click.
    private val topBannerBeanList = ArrayList<ProductClassifyBean.BannerTopListBean>()
    private var topBannerImgList = ArrayList<String>()
    private var topBannerTitleList = ArrayList<String>()

    // Same layout as the top banner's lists, but sorted by bannersort before the banner is
    // rebuilt.
    private val middleBannerBeanList = ArrayList<ProductClassifyBean.BannerCenterListBean>()
    private var middleBannerImgList = ArrayList<String>()
    private var middleBannerTitleList = ArrayList<String>()

    override fun layoutId(): Int {
        return R.layout.fragment_product
    }

    override fun initView(contentView: View) {
        tvSearch.text = searchTip

        llSearch.setOnClickListener { startActivity(ProductSearchActivity::class.java) }

        initProductClassify()
        initPushList()

        refreshLayout.setOnRefreshListener {
            getData()
        }
        refreshLayout.setEnableLoadMore(false)
    }

    // Releases the running banner before rebuilding, so calling this on every refresh restarts it
    // with fresh images instead of stacking old ones.
    private fun initTopBanner() {
        topBanner.releaseBanner()
        topBannerTitleList.clear()
        topBannerImgList.clear()
        for (bean in topBannerBeanList) {
            topBannerTitleList.add(bean.bannertxt)
            topBannerImgList.add(bean.bannerimg)
        }
        // Pages advance every 3000 ms.
        topBanner.setDelayTime(3000)
        topBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        topBanner.setImageLoader(GlideImageLoader())
        topBanner.setImages(topBannerImgList)
        topBanner.setBannerTitles(topBannerTitleList)
        // it is the clicked page index, valid because topBannerImgList was just filled from
        // topBannerBeanList in order.
        topBanner.setOnBannerListener {
            skipTopBanner(topBannerBeanList[it])
        }
        topBanner.start()
    }

    // Same rebuild steps as initTopBanner, for the sorted middle banner.
    private fun initMiddleBanner() {
        middleBanner.releaseBanner()
        middleBannerTitleList.clear()
        middleBannerImgList.clear()
        for (bean in middleBannerBeanList) {
            middleBannerTitleList.add(bean.bannertxt)
            middleBannerImgList.add(bean.bannerimg)
        }
        middleBanner.setDelayTime(3000)
        middleBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        middleBanner.setImageLoader(GlideImageLoader())
        middleBanner.setImages(middleBannerImgList)
        middleBanner.setBannerTitles(middleBannerTitleList)
        middleBanner.setOnBannerListener {
            skipCenterBanner(middleBannerBeanList[it])
        }
        middleBanner.start()
    }

    private fun initProductClassify() {
        classifyAdapter = object : QuickAdapter<ProductClassifyBean.ProductType1Bean>(context, R.layout.item_product_classify, classifyList) {
            override fun convert(helper: BaseAdapterHelper, item: ProductClassifyBean.ProductType1Bean) {
                Glide.with(context).load(item.typelogo).centerCrop().into(helper.getImageView(R.id.imgProductClassify))
            }
        }
        classifyAdapter.setOnItemClickListener { _, position ->
            startActivity(Intent(activity, ProductClassifyDetailActivity::class.java).putExtra("parentid", classifyList[position].id))
        }
        // Nested scrolling is off and the grid uses FullGridLayoutManager, so the grid scrolls
        // with the outer refresh layout rather than on its own.
        rvProductClassify.isNestedScrollingEnabled = false
        // Grid gaps are 4 dp, converted to pixels for the current screen density.
        rvProductClassify.addItemDecoration(GridSpaceItemDecoration(QMUIDisplayHelper.dpToPx(4), Color.parseColor("#FFE9E9E9")))
        rvProductClassify.layoutManager = FullGridLayoutManager(context, 2)
        rvProductClassify.adapter = classifyAdapter
    }

    private fun initPushList() {
        pushAdapter = object : QuickAdapter<ProductClassifyBean.PushListBean>(context, R.layout.item_product_push, pushList) {
            override fun convert(helper: BaseAdapterHelper, item: ProductClassifyBean.PushListBean) {
                Glide.with(context).load(item.logo).into(helper.getImageView(com.emfg.dddsales.R.id.imgPushIcon))
                helper.getTextView(com.emfg.dddsales.R.id.tvTitle).text = item.title
            }
        }
        pushAdapter.setOnItemClickListener { _, position ->
            ARouter.getInstance().build("/product/products/detail").withString("id", pushList[position].skipid).navigation()
        }
        rvPushContent.isNestedScrollingEnabled = false
        rvPushContent.layoutManager = FullGridLayoutManager(context, 3)
        rvPushContent.adapter = pushAdapter
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Shows the loading state until onSuccess hides it or onFailure swaps in the error view.
        emptyView.show(true)
        getData()
    }

    // doOnNext sits upstream of observeOn, so the MMKV write runs on the io thread. Any exception
    // in it is swallowed, so a cache failure never cancels the load. bindToLifecycle stops the
    // stream when the fragment's lifecycle ends.
    private fun getData() {
        Retrofits.api().getProductPage()
                .compose(this.bindToLifecycle())
                .doOnNext { t -> try { MMKV.defaultMMKV().putString("classifyData", Gson().toJson(t.data)) } catch (e: Exception) {} }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<ProductClassifyBean>() {
                    override fun onSuccess(result: ResultBean<ProductClassifyBean>?) {
                        // Synthetic view lookups return null once the view is destroyed, so a late
                        // response is dropped here.
                        if (refreshLayout == null) {
                            return
                        }
                        refreshLayout.finishRefresh()
                        emptyView.hide()
                        // A null data payload still ends the refresh but leaves the existing
                        // content on screen.
                        if (result?.data != null) {
                            showClassifyData(result.data)
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        if (refreshLayout == null) {
                            return
                        }
                        refreshLayout.finishRefresh()
                        // The error view gets listener, whose click calls getData again.
                        showErrorEmptyView(emptyView, e.msg, listener)
                    }

                    override fun onTokenInvalid() {
                        // An invalid token logs out instead of showing the error view.
                        logout()
                    }

                })
    }

    // Each section is replaced only when its list is non-empty. For example, a response with an
    // empty bannerTopList and three productType1 items keeps the old top banner and shows three
    // new categories.
    private fun showClassifyData(data: ProductClassifyBean) {
        if (data.bannerTopList != null && !data.bannerTopList.isNullOrEmpty()) {
            topBannerBeanList.clear()
            topBannerBeanList.addAll(data.bannerTopList!!)
            initTopBanner()
        }
        if (data.bannerCenterList != null && !data.bannerCenterList.isNullOrEmpty()) {
            middleBannerBeanList.clear()
            middleBannerBeanList.addAll(data.bannerCenterList!!)
            // sortBy is stable and ascending, so centre banners with equal bannersort keep the
            // order the server sent.
            if (middleBannerBeanList.size > 1) {
                //对中间的banner排序
                middleBannerBeanList.sortBy { c -> c.bannersort }
            }
            initMiddleBanner()
        }
        if (data.productType1 != null && !data.productType1.isNullOrEmpty()) {
            classifyList.clear()
            classifyList.addAll(data.productType1!!)
            classifyAdapter.notifyDataSetChanged()
        }
        if (data.pushList != null && !data.pushList.isNullOrEmpty()) {
            pushList.clear()
            pushList.addAll(data.pushList!!)
            pushAdapter.notifyDataSetChanged()
        }
        // pushInfo fills the header icon, title and subtitle; when it is null the previous header
        // stays.
        if (data.pushInfo != null) {
            Glide.with(context!!).load(data.pushInfo!!.typelogo2).into(imgPushIcon)
            tvPushTitle.text = data.pushInfo!!.typename
            tvPushTitleDeputy.text = data.pushInfo!!.typename2
        }
    }

    override fun lazyLoad() {
        // Switches the status bar to light mode each time the page is lazily loaded, since other
        // pages may change it.
        QMUIStatusBarHelper.setStatusBarLightMode(activity)
    }

    // skiptype 0 opens the in-app browser with the banner text as title and bannerurl as path; 1
    // opens product detail, 2 company detail with the banner image as "logo", and 3 example
    // detail, each keyed by skipid. Any other value does nothing.
    private fun skipTopBanner(bean: ProductClassifyBean.BannerTopListBean) {
        when (bean.skiptype) {
            0 -> {
                startActivity(Intent(activity, TbsBrowserActivity::class.java).putExtra("title", bean.bannertxt).putExtra("path", bean.bannerurl))
            }
            1 -> {
                ARouter.getInstance().build("/product/products/detail").withString("id", bean.skipid).navigation()
            }
            2 -> {
                ARouter.getInstance().build("/company/introductions/detail").withString("id", bean.skipid).withString("logo", bean.bannerimg).navigation()
            }
            3 -> {
                ARouter.getInstance().build("/example/examples/detail").withString("id", bean.skipid).navigation()
            }
        }
    }

    // Same skiptype mapping as skipTopBanner, for the centre banner beans.
    private fun skipCenterBanner(bean: ProductClassifyBean.BannerCenterListBean) {
        when (bean.skiptype) {
            0 -> {
                startActivity(Intent(activity, TbsBrowserActivity::class.java).putExtra("title", bean.bannertxt).putExtra("path", bean.bannerurl))
            }
            1 -> {
                ARouter.getInstance().build("/product/products/detail").withString("id", bean.skipid).navigation()
            }
            2 -> {
                ARouter.getInstance().build("/company/introductions/detail").withString("id", bean.skipid).withString("logo", bean.bannerimg).navigation()
            }
            3 -> {
                ARouter.getInstance().build("/example/examples/detail").withString("id", bean.skipid).navigation()
            }
        }
    }

    // Created with the fragment, so it exists before the first failure can use it as the retry
    // action.
    private val listener = View.OnClickListener { getData() }

}
