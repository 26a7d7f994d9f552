/*
 * Pages through friend-circle posts from the server into a pull-to-refresh list, and shows each
 * post as a single image, an image grid or a video, with actions to save its media or share it.
 * getData fetches the page held in currentPage and appends the result to searchList, which backs
 * the list adapter; the refresh and load-more listeners move currentPage before calling it. Saving
 * goes through a bound DownloadService: downImage starts one download, and the binder's completion
 * callback takes the next URL from mImagesQueues, so images in a batch download one after another.
 * Sharing a single image first records the share on the server, and opens the share UI only after
 * that record succeeds.
 */
package com.norlalia.palmfactory.module.circle

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseQuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.circle.bean.FriendCircleListBean
import com.norlalia.palmfactory.module.marketing.pop.PopupWindowFactory
import com.norlalia.palmfactory.module.share.bean.RecordShareBean
import com.norlalia.palmfactory.service.DownloadService
import com.norlalia.palmfactory.utils.DateUtil
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.utils.ImagePreviewUtils
import com.norlalia.palmfactory.utils.VideoPlayerController
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.XEmptyView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.xiao.nicevideoplayer.NiceVideoPlayer
import com.xiao.nicevideoplayer.NiceVideoPlayerManager
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.LinkedList
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

/**
 * Takes its layout from layoutId and wires every view in initView; initData does nothing here.
 */
class FriendCircleActivity : BaseActivity() {

    /**
     * Backed by searchList, so changing that list and calling notifyDataSetChanged is how rows
     * update; it is lateinit and only assigned in initView.
     */
    lateinit var mFriendCircleAdapter: QuickAdapter<FriendCircleListBean>

    override fun layoutId(): Int {
        return R.layout.activity_friend_circle
    }


    override fun initData(savedInstanceState: Bundle?) {
    }


    /**
     * Last page count reported by the server; it stays 0 until the first successful load, so
     * load-more before then only ends the spinner.
     */
    var totalPage = 0
    /**
     * One-based page number. A refresh sets it to 1 and load-more adds 1. A successful response
     * overwrites it with the server's value, and a failed load-more on a non-empty list moves it
     * back by one.
     */
    var currentPage = 1
    /**
     * Shared with the adapter and cleared only when a page-1 response arrives, so during a refresh
     * the old rows stay visible until new data lands.
     */
    val searchList: MutableList<FriendCircleListBean> = mutableListOf<FriendCircleListBean>()
    /**
     * Null until the service connection delivers the binder; callers use a safe call, so no
     * download starts before that.
     */
    var downloadBinder : DownloadService.DownloadBinder? = null
    /**
     * One dialog created in initView and reused for every save; the download listener dismisses it
     * when a batch ends or a download fails.
     */
    lateinit var downloadLoading : QMUITipDialog
    /**
     * URLs still waiting in the current multi-image save; the head is removed just before each
     * download starts.
     */
    var mImagesQueues : LinkedList<String> = LinkedList<String>();

    private val downloadServiceConnection = object : ServiceConnection{
        // Binding is asynchronous, so the binder and its listener exist only after this callback
        // runs.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast relies on DownloadService returning its own DownloadBinder from onBind
            // within this process.
            downloadBinder = service as DownloadService.DownloadBinder;

            // This listener drives the download queue: each finished download either ends the
            // batch or starts the next one.
            downloadBinder!!.setDownloadListener(object : DownloadService.OnDownloadListener{
                // Clearing the queue stops the chain, so any images after the failed one are not
                // downloaded; all of the app's notifications are cancelled and the dialog is
                // closed.
                override fun onDownloadFailed(id: String, name: String) {
                    ToastUtils.showShort("保存失败")
                    mImagesQueues.clear()
                    val manager =getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
                    manager.cancelAll();
                    downloadLoading.dismiss()
                }

                override fun onDownloadComplete(id: String, name: String, savePath: String) {
                    // An empty queue means the file that just finished was the last one. With
                    // three URLs, the tap removes the first (two left), the first completion
                    // removes the second (one left), the second completion removes the third (none
                    // left), and only the third completion reaches this branch. A video save also
                    // lands here, because it leaves the queue empty.
                    if(mImagesQueues.size==0){
                        downloadLoading.dismiss()
                        ToastUtils.showShort("保存成功")
                        val manager =getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
                        manager?.cancelAll();
                    }else{
                        var imagePath = mImagesQueues.removeFirst()
                        downImage(imagePath)
                    }

                }

            })
        }

        override fun onServiceDisconnected(name: ComponentName?) {

        }


    }


    /**
     * Code 1000 matches the publish screen launched from the top bar; a RESULT_OK return triggers
     * autoRefresh, which runs onRefresh and reloads page 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    override fun onDestroy() {
        // Unbinds the connection made in initView before the base class tears the activity down.
        ServiceUtils.unbindService(downloadServiceConnection);
        super.onDestroy()
    }

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).setTitle("朋友圈素材");
        downloadLoading = loadingDialog("正在下载");
        // BIND_AUTO_CREATE starts the service if it is not already running; the binder arrives
        // later through onServiceConnected.
        ServiceUtils.bindService(DownloadService::class.java,downloadServiceConnection,Context.BIND_AUTO_CREATE);
        //添加左侧返回键
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                this@FriendCircleActivity.onBackPressed()
            }

        })


        // The right-hand button opens the publish screen with request code 1000, which
        // onActivityResult uses to trigger a reload.
        findViewById<QMUITopBar>(R.id.topBar).addRightImageButton(R.drawable.ic_friend_circle_add, R.layout.include_right_image_button)
                .setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        startActivityForResult(Intent(this@FriendCircleActivity, PublishFriendCircleActivity::class.java), 1000);
                    }
                })


        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            // Resetting to page 1 makes onSuccess clear searchList before adding the new results.
            override fun onRefresh(it: RefreshLayout) {
                currentPage = 1
                getData()
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            // Requests another page only while pages remain. For example, with currentPage 3 and
            // totalPage 3 it just ends the load-more animation after 1000 ms, without a request.
            override fun onLoadMore(it: RefreshLayout) {
                if (currentPage < totalPage) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                    currentPage += 1
                    getData()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(1000)
                }

            }
        })


        // Rows are recycled, so convert must set every view it touches, including visibility and
        // click listeners, on each bind.
        mFriendCircleAdapter = object : QuickAdapter<FriendCircleListBean>(this, R.layout.item_friend_circle_layout, searchList) {
            override fun convert(helper: BaseAdapterHelper, item: FriendCircleListBean) {
                Glide.with(context).load(item.headportrait).error(R.color.color_F7F7F7).into(helper.getImageView(R.id.iv_head_img));
                helper.getTextView(R.id.tv_publisher_name).text = item.username;
                helper.getTextView(R.id.tv_pushlish_content).text = item.content;

                // A null or empty createtime shows a fixed label; any other value is formatted by
                // DateUtil.
                if (TextUtils.isEmpty(item.createtime)) {
                    helper.getTextView(R.id.tv_publish_time).text = "刚刚"
                } else {
                    helper.getTextView(R.id.tv_publish_time).text = DateUtil.formatDateToDisplay(item.createtime!!)
                }
                helper.getTextView(R.id.tv_share_people_num).text = "${item.sharenum}"
                helper.getTextView(R.id.tv_get_friend_num).text = "${item.customernum}"

                // When both the share count and the customer count are 0, the prompt replaces the
                // stats panel.
                if (item.sharenum == 0 && item.customernum == 0) {
                    helper.getTextView(R.id.tv_not_share_prompt_view).visibility = View.VISIBLE
                    helper.getLinearLayout(R.id.ll_share_data_panel).visibility = View.GONE
                } else {
                    helper.getTextView(R.id.tv_not_share_prompt_view).visibility = View.GONE
                    helper.getLinearLayout(R.id.ll_share_data_panel).visibility = View.VISIBLE
                }

                // All three media views are hidden first, so a recycled row never keeps the media
                // view of its previous post; the branches below show at most one of them.
                helper.getView(R.id.nice_video_player).visibility = View.GONE;
                helper.getView(R.id.mutil_gridview).visibility = View.GONE
                helper.getView(R.id.iv_publish_single_image).visibility = View.GONE;

                // Type 1 is an image post; any other type takes the video branch.
                if (item.type == 1) {
                    if (TextUtils.isEmpty(item.url)) {
                        helper.getImageView(R.id.iv_publish_single_image).visibility = View.GONE;
                    } else {
                        // A comma separates several image URLs; a URL without one takes the
                        // single-image branch.
                        if (item.url!!.contains(",")) {
                            helper.getView(R.id.mutil_gridview).visibility = View.VISIBLE
                            val gridView = helper.getView(R.id.mutil_gridview) as GridView;
                            val imgUrls = item.url!!.split(",")
                            // For a multi-image post, the share button saves every image rather
                            // than opening the share popup. It clears any queued URLs, queues all
                            // of this post's URLs and starts the first download.
                            helper.getView(R.id.tv_friend_share).setOnClickListener(object :OnClickListener{
                                override fun onClick(v: View?) {
                                    mImagesQueues.clear();
                                    downloadLoading.show();
                                    imgUrls.forEach {
                                        mImagesQueues.add(it);
                                    }
                                    var imageUrl = mImagesQueues.removeFirst();
                                    downImage(imageUrl);

                                }

                            })

                            // Two or four images get two columns 179dp wide, which gives a 1x2 or
                            // 2x2 block; any other count gets three columns 271dp wide, so five
                            // images fill one row and part of a second.
                            if (imgUrls.size == 2 || imgUrls.size == 4) {
                                gridView.numColumns = 2
                                var params = gridView.layoutParams;
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                params.width = DensityUtil.dp2px(179F)
                                gridView.layoutParams = params;
                            } else {
                                gridView.numColumns = 3;
                                var params = gridView.layoutParams;
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                params.width = DensityUtil.dp2px(271F)
                                gridView.layoutParams = params;

                            }

                            // Each grid cell loads one URL from the split list into its image
                            // view.
                            gridView.adapter = object : CommonAdapter<String>(this@FriendCircleActivity, R.layout.item_friend_circle_image, imgUrls) {
                                override fun convert(holder: ViewHolder?, imageUrl: String?, position: Int) {
                                    Glide.with(context).load(imageUrl).error(R.color.color_F7F7F7).into(holder?.getView(R.id.iv_publish_single_image) as ImageView);
                                }
                            };
                            // A tap on any cell opens the preview with the post's whole URL list.
                            gridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    var imgs : MutableList<String> = mutableListOf<String>();
                                    imgUrls.map {
                                        imgs.add(it)
                                    }

                                    ImagePreviewUtils.lookBigMutilImage(this@FriendCircleActivity, imgs);

                                }

                            });
                        } else {
                            var mImage = helper.getImageView(R.id.iv_publish_single_image);
                            // For a single image, the share button opens the platform popup
                            // instead of saving the file.
                            helper.getView(R.id.tv_friend_share).setOnClickListener(object : OnClickListener {
                                override fun onClick(v: View?) {

                                    showShare(item.id, item.content, item.url)

                                }
                            })

                            // Ratio is width over height, and each range gets its own box. (1, 2]
                            // is 179dp wide with wrapped height. [0.5, 1] is 179dp tall with
                            // wrapped width. Above 2 is a fixed 271×87dp, and below 0.5 is
                            // 87×271dp. For example, 1200×800 gives 1.5 and falls in the first
                            // range. A zero height with a positive width gives Infinity and takes
                            // the >2 box, while zero over zero gives NaN, which takes the last box.
                            var ratio :Float = item.width.toFloat()/(item.height.toFloat());
                            mImage.visibility = View.VISIBLE
                            if(ratio >1f &&ratio<=2f){
                                var params = mImage.layoutParams;
                                params.width = DensityUtil.dp2px(179F)
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                mImage.layoutParams = params;
                                Glide.with(context).load(item.url).error(R.color.color_F7F7F7).into(mImage);

                            }else if(ratio >=0.5&&ratio<=1f){
                                var params = mImage.layoutParams;
                                params.height = DensityUtil.dp2px(179F)
                                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                mImage.layoutParams = params;
                                Glide.with(context).load(item.url).error(R.color.color_F7F7F7).into(mImage);

                            }else if(ratio >2f){
                                var params = mImage.layoutParams;
                                params.height = DensityUtil.dp2px(87F)
                                params.width = DensityUtil.dp2px(271F);
                                mImage.layoutParams = params;
                                Glide.with(context).load(item.url).error(R.color.color_F7F7F7).into(mImage);

                            }else{
                                var params = mImage.layoutParams;
                                params.height = DensityUtil.dp2px(271F)
                                params.width = DensityUtil.dp2px(87F);
                                mImage.layoutParams = params;
                                Glide.with(context).load(item.url).error(R.color.color_F7F7F7).into(mImage);

                            }

                            // Logs the post text with its stored width and height, converted from
                            // px to dp.
                            Log.i("FriendCircleActivity", "${item.content}====${DensityUtil.px2dp(item.width.toFloat()).toInt()}-${DensityUtil.px2dp(item.height.toFloat()).toInt()}")

                            // Tapping the single image opens the preview with a one-item list.
                            helper.getImageView(R.id.iv_publish_single_image).setOnClickListener(object : OnClickListener {
                                override fun onClick(v: View?) {
                                    var imgs : MutableList<String> = mutableListOf<String>();
                                    imgs.add(item.url!!);
                                    ImagePreviewUtils.lookBigMutilImage(this@FriendCircleActivity, imgs);
                                }

                            });
                        }
                    }
                } else {
                    // A video row gets a new controller on each bind, and the cover image is
                    // loaded into that controller's image view.
                    val videoPlayer = helper.getView(R.id.nice_video_player) as NiceVideoPlayer;
                    helper.getView(R.id.nice_video_player)?.visibility = View.VISIBLE;

                    val controller = VideoPlayerController(this@FriendCircleActivity);
                    videoPlayer.setController(controller)
                    Glide.with(this@FriendCircleActivity).load(item.image).placeholder(R.drawable.img_default).into(controller.imageView());
                    // Every "https:" in the URL is replaced with "http:" before it is passed to
                    // the player.
                    videoPlayer.setUp(item.url!!.replace("https:", "http:"), null)
                    helper.getView(R.id.tv_friend_share).setOnClickListener(object : OnClickListener{
                        // Saves the video under the URL's file name plus ".mp4". An existing file
                        // at that path is deleted first, and if there is none its parent folders
                        // are created. The post id is used as the download id, and completion goes
                        // through the shared listener, which finds an empty queue and closes the
                        // dialog.
                        override fun onClick(v: View?) {
                            var fileName = FileUtils.getFileName(item.url!!)+".mp4";
                            downloadLoading.show();
                            var uri = FileTools.getFriendCircleFilePath(fileName!!);
                            if (!File(uri).exists()) {
                                if(!File(uri).parentFile.exists()){
                                    File(uri).parentFile.mkdirs();
                                }
                            } else {
                                File(uri).delete();
                            }
                            downloadBinder?.startDownLoad(item.id,fileName,item.url,uri);

                        }
                    })
                }
            }

        }

        mFriendCircleAdapter.setOnItemClickListener(object: BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {

            }

        })


        findViewById<RecyclerView>(R.id.rvContent).layoutManager = LinearLayoutManager(this);
        findViewById<RecyclerView>(R.id.rvContent).adapter = mFriendCircleAdapter;
        findViewById<RecyclerView>(R.id.rvContent).addItemDecoration(SpaceItemDecoration(DensityUtil.dp2px(10F)));
        // autoRefresh runs the refresh listener, which performs the first page-1 load.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh();
        // When a recycled row holds the player that is currently active, that player is released,
        // so playback stops once its row scrolls out of view; the cast assumes every holder is a
        // BaseAdapterHelper.
        findViewById<RecyclerView>(R.id.rvContent).setRecyclerListener(object : RecyclerView.RecyclerListener{
            override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
                val videoPlayer = (holder as BaseAdapterHelper).getView(R.id.nice_video_player) as NiceVideoPlayer;
                if (videoPlayer === NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer()) {
                    NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                }
            }
        })

    }

    /**
     * Starts a single image download. The target is the URL's file name plus ".png" in the
     * friend-circle folder. A file already at that path is deleted, otherwise its parent folders
     * are created, and the URL's file name serves as the download id.
     */
    fun downImage(imgUrl: String) {
        var fileName = FileUtils.getFileName(imgUrl)+".png";
        var uri = FileTools.getFriendCircleFilePath(fileName!!);
        if (!File(uri).exists()) {
            if(!File(uri).parentFile.exists()){
                File(uri).parentFile.mkdirs();
            }
        } else {
            File(uri).delete();
        }

        downloadBinder?.startDownLoad(FileUtils.getFileName(imgUrl),fileName,imgUrl,uri);
    }


    /**
     * Loads one page of 10 posts for currentPage. The request is tied to the activity lifecycle,
     * runs on the io scheduler and delivers results on the main thread.
     */
    fun getData() {
        var params = mutableMapOf<String, Any>();
        params["currentPage"] = currentPage;
        params["pageSize"] = 10;
        Retrofits.api().getCirclePageList(params).compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : TokenSubscriber<PageBean<FriendCircleListBean>>(loadingDialog("加载中。。。")) {

                    override fun onSuccess(result: ResultBean<PageBean<FriendCircleListBean>>?) {
                        // Returns early if the refresh layout can no longer be found, so callbacks
                        // that arrive without the view hierarchy touch no views.
                        if (findViewById<SmartRefreshLayout>(R.id.refreshLayout) == null) {
                            return;
                        }
                        findViewById<XEmptyView>(R.id.emptyView).hide();
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh();
                        // Both animations are ended, whichever one started this request.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore();
                        if (result?.data != null) {
                            // Page 1 replaces the list and later pages are appended, so a refresh
                            // never duplicates rows.
                            if (currentPage == 1) {
                                searchList.clear()
                            }
                            searchList.addAll(result.data!!.list!!)
                            if (searchList.isEmpty()) {
                                findViewById<XEmptyView>(R.id.emptyView).show("无搜索结果", R.drawable.empty_search_result)
                            }
                            mFriendCircleAdapter.notifyDataSetChanged()
                            // The server's page numbers replace the local ones, and load-more
                            // compares these values next time.
                            currentPage = result.data!!.currentPage
                            totalPage = result.data!!.totalPage
                        } else {
                            findViewById<XEmptyView>(R.id.emptyView).show("无搜索结果", R.drawable.empty_search_result)
                        }
                    }

                    // With nothing on screen, shows an error view whose retry reloads the same
                    // page. Otherwise it rolls the page back and shows a toast: if load-more moved
                    // currentPage from 2 to 3 and the request failed, it returns to 2, so the next
                    // load-more asks for page 3 again.
                    override fun onFailure(e: ApiException) {
                        if (findViewById<SmartRefreshLayout>(R.id.refreshLayout) == null) {
                            return;
                        }
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh();
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore();
                        if (searchList.isEmpty()) {
                            showErrorEmptyView(findViewById<XEmptyView>(R.id.emptyView), e.msg, 0, object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    findViewById<XEmptyView>(R.id.emptyView).show(true)
                                    getData()
                                }

                            })
                        } else {
                            if (currentPage > 1) {
                                currentPage -= 1
                            }
                            ToastUtils.showShort(e.msg);
                        }
                    }

                    // An invalid token ends the session through the base class's logout.
                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }


    override fun onStop() {
        super.onStop()
        // Releases the active video player whenever the screen stops, so playback does not
        // continue in the background.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }


    /**
     * 记录分享
     */
    private fun recordShare(businessId: String?, title: String, imageUrl: String, selShareType: Int, platform: String, typeName: String) {
        // Records the share with business type 13 and the chosen share type (2 or 3, as set in
        // showShare). The share UI opens only when the response has status 200 and non-null data;
        // any other result, or a failure, only shows a toast.
        Retrofits.api()
                .recordShare(mapOf("businessid" to businessId,
                        "businesstype" to 13,
                        "theme" to "",
                        "touser" to "",
                        "address" to "",
                        "type" to selShareType))
                ?.compose(bindToLifecycle())
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : TokenSubscriber<RecordShareBean>(loadingDialog("正在提交")) {
                    override fun onSuccess(result: ResultBean<RecordShareBean>?) {
                        if (result == null || result.status != 200 || result.data == null) {
                            ToastUtils.showShort("提交失败")
                        } else {
                            ToastUtils.showShort("提交成功")
                            showImageShare(title, imageUrl, platform, typeName)
                        }

                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort("提交失败")
                    }

                    // An invalid token is ignored here, unlike in getData.
                    override fun onTokenInvalid() {

                    }
                })


    }


    /**
     * Opens the share UI for one given platform, using the title as both the title and the text,
     * plus the image URL.
     */
    fun showImageShare(title: String, imageUrl: String, platform: String, name: String) {
        val oks = OnekeyShare()

        //指定分享平台
        oks.setPlatform(platform)
        //关闭sso授权
        oks.disableSSOWhenAuthorize()
        // 标题
        oks.setTitle(title)
        // 分享文本
        oks.setText(title)
        //分享网络图片
        oks.setImageUrl(imageUrl)

        // The toast is posted with runOnUiThread so it shows on the main thread whichever thread
        // calls onComplete; errors and cancels get no feedback.
        oks.setCallback(object : PlatformActionListener {
            override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        ToastUtils.showShort("分享到${name}成功")
                    }
                })
            }

            override fun onError(platform: Platform, i: Int, throwable: Throwable) {

            }

            override fun onCancel(platform: Platform, i: Int) {

            }
        })


        // 启动分享GUI
        oks.show(this)
    }



    /**
     * Dims the screen to alpha 0.5 and shows the share popup. The tapped view picks the platform
     * and the share-type code passed to recordShare: 2 for WeChat friends, 3 for Moments.
     */
    fun showShare(id: String, title: String, imageUrl: String) {
        PopupWindowFactory.setScreenAlpha(this, 0.5f);
        var popupWindow = PopupWindowFactory.genSharePopupWindow(this@FriendCircleActivity, object : OnClickListener {
            override fun onClick(v: View?) {
                when (v?.id) {
                    R.id.view_wx_friend -> {
                        // 微信好友
                        recordShare(id, title, imageUrl, 2, Wechat.NAME, "微信")
                    }
                    R.id.view_wx_circle -> {
                        // 朋友圈
                        recordShare(id, title, imageUrl, 3, WechatMoments.NAME, "朋友圈")
                    }
                }
            }
        });
        // Anchored below the first child of the activity's content view.
        popupWindow.showAsDropDown((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0))
    }

}
