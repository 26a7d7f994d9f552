/*
 * Builds the home screen: a search bar whose background fades in as the user scrolls past the
 * header, a grid of category tabs, a banner carousel and a list of content modules. initView wires
 * up the views and adapters. initData starts a pull-to-refresh whose listener sends two requests:
 * getModuleHome fills the tab adapter, and getModuleHomeList fills the module list and the banner.
 * bannerBeanList feeds both the banner's images and titles and its click lookup by position.
 * exCurrentPage pages the example module through the adapter's refresh callback. Every request is
 * bound to the lifecycle, delivers results on the main thread and logs out when the token is
 * invalid.
 */
package com.norlalia.palmfactory.module.home.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewTreeObserver
import com.alibaba.android.arouter.launcher.ARouter
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.example.bean.ExampleDetailBean
import com.norlalia.palmfactory.module.home.adapter.HomeListAdapter
import com.norlalia.palmfactory.module.home.adapter.HomeTabClassifyAdapter
import com.norlalia.palmfactory.module.home.bean.HomeListModuleBean
import com.norlalia.palmfactory.module.home.bean.HomeModuleBean
import com.norlalia.palmfactory.module.search.activities.GlobalSearchActivity
import com.norlalia.palmfactory.module.tbs.activities.TbsBrowserActivity
import com.norlalia.palmfactory.utils.ShareHelper
import com.norlalia.palmfactory.widget.banner.GlideImageLoader
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager
import com.norlalia.palmfactory.widget.recylerview.manager.FullStaggeredGridLayoutManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.youth.banner.BannerConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_home.*

/**
 * 首页fragment
 */
class HomeFragment : BaseFragment() {

    private lateinit var tabClassifyAdapter: HomeTabClassifyAdapter
    private lateinit var homeListAdapter: HomeListAdapter
    // Header height in pixels, used as the scroll distance over which the search bar becomes
    // opaque; it stays 0 until the first layout pass sets it.
    private var mHeight: Int = 0
    // Filled from the fragment arguments by HomeFragment$$ARouter$$Autowired
    @JvmField
    var searchTip: String? = "搜索"
    // The three banner lists are rebuilt together so that index i in the image and title lists
    // matches bannerBeanList[i], which the banner click listener relies on.
    private var bannerBeanList = arrayListOf<HomeListModuleBean.BannerListBean>()
    private val bannerImgList = arrayListOf<String>()
    private val bannerTitleList = arrayListOf<String>()
    /**
     * 当前案例列表页
     */
    private var exCurrentPage: Int = 1

    override fun layoutId(): Int = R.layout.fragment_home

    override fun initView(contentView: View) {
        // mutate() gives this view its own drawable state, so changing its alpha does not affect
        // other users of the same background resource.
        val searchB = flSearch.background.mutate()
        searchB.alpha = 0
        tvSearch.text = searchTip
        llSearch.setOnClickListener { this.startActivity(GlobalSearchActivity::class.java) }
        // The header's height is only known after layout, so it is read in a global layout
        // callback, and the listener removes itself so the height is read once.
        val vto = fl_head.viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mHeight = fl_head.height
                fl_head.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        // Below the header the alpha grows linearly with scroll and the status bar stays dark;
        // past the header the bar is fully opaque and the status bar switches to light mode.
        myScrollView.setOnScrollListener { scrollY ->
            if (scrollY > mHeight) {
                val searchBg = flSearch.background.mutate()
                searchBg.alpha = 255
                QMUIStatusBarHelper.setStatusBarLightMode(activity)
            } else {
                // Example: with mHeight 400 and scrollY 100, fraction is 0.25 and the alpha is 63.
                val fraction = scrollY / mHeight.toFloat()
                val alpha = (fraction * 255).toInt()
                val searchBg = flSearch.background.mutate()
                searchBg.alpha = alpha
                QMUIStatusBarHelper.setStatusBarDarkMode(activity)
            }
        }
        initReLayout()
        initTabClassify()
        initListContent()
    }

    private fun initReLayout() {
        // A pull-to-refresh reloads both the tabs and the module list; example paging goes through
        // onRefreshExample instead of load-more.
        refreshLayout.setOnRefreshListener {
            getModuleHome()
            getModuleHomeList()
        }
        refreshLayout.setEnableLoadMore(false)
    }

    private fun initTabClassify() {
        tabClassifyAdapter = HomeTabClassifyAdapter()
        tabClassifyAdapter.setItemClickCallback(object : HomeTabClassifyAdapter.ItemClickCallback {
            override fun onItemClick(url: String, title: String) {
                // The "/product/products" route is filtered out, so tapping it does nothing.
                if (url != "/product/products") {
                    ARouter.getInstance()
                            .build(url)
                            .withString("title", title)
                            .navigation()
                }
            }
        })
        // Nested scrolling is off so that the outer myScrollView, whose scroll position drives the
        // search bar fade, handles scrolling.
        rvTabClassify.isNestedScrollingEnabled = false
        rvTabClassify.layoutManager = FullStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rvTabClassify.adapter = tabClassifyAdapter
    }

    private fun initListContent() {
        homeListAdapter = HomeListAdapter()
        homeListAdapter.setItemClickCallback(object : HomeListAdapter.ItemClickCallback {
            override fun onShareExample(bean: HomeListModuleBean.ModuleviewListBean.MapBean.ListBean) {
                val exampleMapBean = ExampleDetailBean.ExampleMapBean()
                exampleMapBean.eid = bean.eid
                exampleMapBean.title = bean.title
                val logo = bean.logo
                // Only the first comma-separated entry of logo is used as the share image, e.g.
                // "a.png,b.png" gives "a.png".
                if (logo.split(",").isNotEmpty()) {
                    exampleMapBean.logo = logo.split(",")[0]
                }
                exampleMapBean.introduction = bean.introduction
                exampleMapBean.content = bean.content
                exampleMapBean.publishtime = bean.publishtime
                // Shares only while the fragment is attached; the host activity must be a
                // BaseActivity for the cast to succeed.
                activity?.let { ShareHelper.getInstance().start(it as BaseActivity, 2, exampleMapBean) }
            }

            override fun onItemTitleClick(url: String, title: String) {
                if (url != "/product/products") {
                    ARouter.getInstance()
                            .build(url)
                            .withString("title", title)
                            .navigation()
                }
            }

            override fun onRefreshExample() {
                // The page is increased before the request; onFailure in getHomepageExample undoes
                // it, so a retry asks for the same page.
                exCurrentPage += 1
                getHomepageExample()
            }
        })
        rvListContent.isNestedScrollingEnabled = false
        rvListContent.layoutManager = FullLinearLayoutManager(context)
        rvListContent.adapter = homeListAdapter
    }

    private fun initBanner() {
        // The running banner is released before its lists are rebuilt, so each refresh replaces
        // the old images instead of adding to them.
        banner.releaseBanner()
        bannerTitleList.clear()
        bannerImgList.clear()
        bannerBeanList.forEach {
            bannerTitleList.add(it.bannertxt)
            bannerImgList.add(it.bannerimg)
        }
        // Each banner page is shown for 3000 ms.
        banner.setDelayTime(3000)
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        banner.setImageLoader(GlideImageLoader())
        banner.setImages(bannerImgList)
        banner.setBannerTitles(bannerTitleList)
        banner.setOnBannerListener { position -> skip(bannerBeanList[position]) }
        banner.start()
    }

    private fun skip(bean: HomeListModuleBean.BannerListBean) {
        // linktype 1 opens an in-app target chosen by skiptype, and linktype 2 opens bannerurl in
        // the in-app browser. Any other linktype or skiptype does nothing.
        if (bean.linktype == 1) {
            when (bean.skiptype) {
                // skiptype 0 behaves like an external link and loads bannerurl in
                // TbsBrowserActivity.
                0 -> startActivity(Intent(activity, TbsBrowserActivity::class.java).putExtra("title", bean.bannertxt).putExtra("path", bean.bannerurl))
                1 //产品
                -> ARouter.getInstance().build("/product/products/detail").withString("id", bean.skipid).navigation()
                2 //企业信息
                -> ARouter.getInstance().build("/company/introductions/detail").withString("id", bean.skipid).withString("logo", bean.bannerimg).navigation()
                3 //案例
                -> ARouter.getInstance().build("/example/examples/detail").withString("id", bean.skipid).navigation()
            }
        } else if (bean.linktype == 2) {//外链
            startActivity(Intent(activity, TbsBrowserActivity::class.java).putExtra("title", bean.bannertxt).putExtra("path", bean.bannerurl))
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // autoRefresh fires the refresh listener, so the first load uses the same two requests as
        // a manual pull.
        refreshLayout.autoRefresh()
    }

    /**
     * 获取首页瀑布流
     */
    private fun getModuleHomeList() {
        com.norlalia.palmfactory.data.http.Retrofits.api()
                .getModuleView(1, 1)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<HomeListModuleBean>() {
                    override fun onSuccess(result: ResultBean<HomeListModuleBean>?) {
                        // The synthetic view reference is null once the fragment's view is gone,
                        // so a late response is dropped here.
                        if (refreshLayout == null) return
                        refreshLayout.finishRefresh()
                        result?.data?.let { data ->
                            homeListAdapter.setDataSource(data.moduleviewList)
                            // A null or empty bannerList leaves the current banner as it is.
                            data.bannerList?.let { bannerList ->
                                if (bannerList.isNotEmpty()) {
                                    bannerBeanList.clear()
                                    bannerBeanList.addAll(data.bannerList)
                                    initBanner()
                                }
                            }
                        }
                    }

                    override fun onFailure(e: ApiException?) {
                        if (refreshLayout == null) return
                        refreshLayout.finishRefresh()
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    private fun getHomepageExample() {
        com.norlalia.palmfactory.data.http.Retrofits.api()
                .getHomepageExample(exCurrentPage, 1)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<HomeListModuleBean.ModuleviewListBean.MapBean>() {
                    override fun onSuccess(result: ResultBean<HomeListModuleBean.ModuleviewListBean.MapBean>?) {
                        result?.data?.let {
                            // Every module with showtype 3 has its list replaced in place with the
                            // new page, and a single notifyDataSetChanged then redraws the list.
                            val iterator = homeListAdapter.getDataSource().iterator()
                            while (iterator.hasNext()) {
                                val moduleviewListBean = iterator.next()
                                if (moduleviewListBean.showtype == 3) {
                                    moduleviewListBean.map.list.clear()
                                    moduleviewListBean.map.list.addAll(it.list)
                                }
                            }
                            homeListAdapter.notifyDataSetChanged()
                            // Wraps around after the last page. Example: with totalCount 3,
                            // loading page 3 sets the counter to 0, so the next tap raises it to 1
                            // and requests the first page again.
                            if (exCurrentPage == it.totalCount) exCurrentPage = 0
                        }
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }

                    override fun onFailure(e: ApiException?) {
                        // Rolls back the increment made in onRefreshExample, so the counter still
                        // points at the last page that loaded.
                        exCurrentPage -= 1
                    }
                })
    }

    /**
     * 获取首页tab
     */
    private fun getModuleHome() {
        Retrofits.api()
                .getModuleHome()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<HomeModuleBean>() {
                    override fun onSuccess(result: ResultBean<HomeModuleBean>?) {
                        result?.data?.let { data ->
                            tabClassifyAdapter.setTabStyle(if (data.showType == 2) HomeTabClassifyAdapter.TabStyle.TWO else HomeTabClassifyAdapter.TabStyle.ONE)
                            tabClassifyAdapter.setDataSource(data.moduleHome)
                        }
                    }

                    // Failures are ignored, and the tabs keep whatever data they last showed.
                    override fun onFailure(e: ApiException?) {}

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    override fun lazyLoad() {
        // Resets the status bar to dark mode, which is the mode the scroll listener uses while the
        // header is still visible.
        QMUIStatusBarHelper.setStatusBarDarkMode(activity)
    }
}
