/*
 * Shows a team list and a top image banner from a single API call, and routes taps to detail
 * screens. initData builds the adapter and list and runs the first fetch, and pull-to-refresh runs
 * it again. On success the banner and team beans are copied into the activity's lists before the
 * banner is rebuilt and the adapter is notified. A failure shows an error view whose click retries
 * the fetch, and an invalid token logs out.
 */
package com.norlalia.palmfactory.module.home.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.home.bean.TeamIntroduceBean
import com.norlalia.palmfactory.module.home.bean.TeamIntroduceBean.BannerListBean
import com.norlalia.palmfactory.module.home.bean.TeamIntroduceBean.TeamListBean
import com.norlalia.palmfactory.module.tbs.activities.TbsBrowserActivity
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.widget.banner.GlideImageLoader
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_company_introduce.*

class TeamIntroduceActivity: BaseActivity() {

    // Filled from the "title" intent extra by the injector class in this package.
    @Autowired
    @JvmField
    var title = ""

    // Backing list shared by the adapter and the item click handler, so row positions index
    // straight into it.
    private val introductionList = ArrayList<TeamListBean>()
    private lateinit var introductionAdapter: QuickAdapter<TeamListBean>
    // Holds the banner beans; the two string lists below are rebuilt from it in the same order, so
    // index i in every list is the same banner.
    private val topBannerBeanList = ArrayList<BannerListBean>()
    private var topBannerTitleList = ArrayList<String>()
    private var topBannerImgList = ArrayList<String>()
    override fun layoutId() = R.layout.activity_company_introduce

    override fun initView() {
        topBar.setTitle(title)
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        topBar.addRightImageButton(R.drawable.ic_search, R.id.qmui_right_img_search).setOnClickListener { startActivity(TeamSearchActivity::class.java) }
        // Only refresh is wired, because one request returns the whole list and there is no
        // paging.
        refreshLayout.setOnRefreshListener { getData() }
        refreshLayout.setEnableLoadMore(false)
    }

    override fun initData(bundle: Bundle?) {

        // Binds one team row per TeamListBean: logo through Glide, then title, introduction and
        // the share and collection counts as text.
        introductionAdapter = object : QuickAdapter<TeamListBean>(this, R.layout.item_company_introduction, introductionList) {
            override fun convert(helper: BaseAdapterHelper, item: TeamListBean) {
                val imageView = helper.getImageView(R.id.imgIntroduction)
                Glide.with(context).load(item.logo).centerCrop().into(imageView)
                helper.getTextView(R.id.tvTitle).text = item.title
                helper.getTextView(R.id.tvDetail).text = item.introduction
                helper.getTextView(R.id.tvShare).text = item.sharenum.toString()
                helper.getTextView(R.id.tvCollection).text = item.collectionnum.toString()
            }
        }
        // Opens the team detail route with the tapped row's teamid and logo, looked up by position
        // in introductionList.
        introductionAdapter.setOnItemClickListener { _, position ->
            ARouter.getInstance().build("/team/introductions/detail").withString("id", introductionList[position].teamid).withString("logo",introductionList[position].logo).navigation()
        }


        rvContent.isNestedScrollingEnabled = false
        rvContent.addItemDecoration(SpaceItemDecoration(1))
        rvContent.layoutManager = FullLinearLayoutManager(this)
        rvContent.adapter = introductionAdapter


        // Shown until the first response arrives; onSuccess hides it.
        emptyView.show(true)
        getData()
    }

    // Releases the old banner and clears the string lists first, so a refresh replaces the entries
    // instead of appending to them.
    fun initTopBanner() {
        topBanner.releaseBanner()
        topBannerTitleList.clear()
        topBannerImgList.clear()
        topBannerBeanList.forEach {
            topBannerTitleList.add(it.bannertxt)
            topBannerImgList.add(it.bannerimg)
        }
        topBanner.setDelayTime(1500)
        topBanner.setBannerStyle(1)
        topBanner.setImageLoader(GlideImageLoader())
        topBanner.setImages(topBannerImgList)
        topBanner.setBannerTitles(topBannerTitleList)
        // The banner position indexes topBannerBeanList, which stays aligned with the image and
        // title lists.
        topBanner.setOnBannerListener { position -> skip(topBannerBeanList[position]) }
        topBanner.start()
    }

    /**
     *  跳转
     * */
    private fun skip(bean: BannerListBean) {
        // Skip types map as follows: 0 opens the in-app browser with the banner URL, 1 opens a
        // product, 2 opens a team with the banner image as its logo, and 3 opens an example. Any
        // other value does nothing.
        when (bean.skiptype) {
            0 -> startActivity(Intent(this, TbsBrowserActivity::class.java)
                    .putExtra("title", bean.bannertxt)
                    .putExtra("path", bean.bannerurl))
            1 -> ARouter.getInstance().build("/product/products/detail").withString("id", bean.skipid).navigation()
            2 -> ARouter.getInstance().build("/team/introductions/detail").withString("id", bean.skipid).withString("logo",bean.bannerimg).navigation()
            3 -> ARouter.getInstance().build("/example/examples/detail").withString("id", bean.skipid).navigation()
        }
    }

    /**
     *  获取团队列表数据
     * */
    fun getData() {
        val call = Retrofits.api().getCompanyTeamList()
        // Ties the request to the activity lifecycle, then runs the network call on the IO
        // scheduler and delivers callbacks on the main thread.
        call.compose(this.bindToLifecycle<ResultBean<TeamIntroduceBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<TeamIntroduceBean>(){
                    override fun onSuccess(result: ResultBean<TeamIntroduceBean>?) {
                        emptyView.hide()
                        refreshLayout.finishRefresh()
                        // If the result or its data is null, only the loading view and the refresh
                        // spinner are cleared, and the current banner and list stay as they are.
                        result?.data?.let { temp ->
                            temp.bannerList.let {
                                // A null or empty bannerList keeps the previous banner rather than
                                // clearing it.
                                if (!it.isNullOrEmpty()) {
                                    topBannerBeanList.clear()
                                    topBannerBeanList.addAll(it)
                                    initTopBanner()
                                }
                            }
                            temp.teamList.let {
                                // The same rule applies to teams: an empty list never wipes rows
                                // that are already shown.
                                if (!it.isNullOrEmpty()){
                                    introductionList.clear()
                                    introductionList.addAll(it)
                                    introductionAdapter.notifyDataSetChanged()
                                }
                            }
                        }

                    }

                    override fun onFailure(e: ApiException) {
                        refreshLayout.finishRefresh()
                        // The error view's click listener calls getData again, so a retry goes
                        // through the same success and failure paths.
                        showErrorEmptyView(emptyView,e.msg, View.OnClickListener {
                            getData()
                        })
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }

                })
    }

}
