/*
 * Lets the user edit their profile card: it loads the current profile from the server into text
 * fields and lists, lets them pick a header image, up to maxSelectNum gallery images and one video
 * with PictureSelector, and saves everything. Picker results come back through onActivityResult
 * under request codes 10001 (video), 10002 (images) and 10003 (header), and each is stored in its
 * own list. Save runs a chain of uploads in a fixed order: uploadHeader, then uploadImg2 for each
 * image, then uploadVideo, then updateUserInfo. Each step starts the next one only from its
 * onSuccess callback, so any upload error stops the chain with a toast and the profile is not
 * submitted. The steps pass results through shared fields: uploadList, headImgUrl, videoUrl and
 * loadingDialog.
 */
package com.norlalia.palmfactory.module.mine.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.circle.GridImageAdapter1
import com.norlalia.palmfactory.module.circle.GridImageAdapter2
import com.norlalia.palmfactory.module.circle.GridVideoAdapter2
import com.norlalia.palmfactory.module.circle.bean.ImageBean
import com.norlalia.palmfactory.module.circle.bean.ImageUploadBean
import com.norlalia.palmfactory.module.circle.bean.VideoBean
import com.norlalia.palmfactory.module.login.bean.UserInfoBean
import com.norlalia.palmfactory.module.mine.fragments.UpFileListener
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.UserInfoUpdateEvent
import com.norlalia.palmfactory.utils.FullyGridLayoutManager
import com.norlalia.palmfactory.utils.UploadFileManager
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceLinearItemDecoration
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.sunfusheng.stickyheaderlistview.util.DensityUtil
import com.xiao.nicevideoplayer.NiceVideoPlayerManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_edit_personal_info.*

import java.util.ArrayList
import java.util.UUID

class EditPersonalInfoActivity : BaseActivity() {

    /**
     * Log tag for the path dumps written in onActivityResult.
     */
    private var TAG = EditPersonalInfoActivity::class.java.simpleName

    private val HEAD_REQUEST_CODE_CHOOSE = 512
    private val BACK_REQUEST_CODE_CHOOSE = 513

    /**
     * Holds 0 until initView sets the picture style, so the picker and preview calls depend on
     * initView having run first.
     */
    private var themeId: Int = 0
    /**
     * Gallery images: local picks plus server images merged in by getUserInfo with "http" paths;
     * the same list feeds the image adapter, the picker's preselection and uploadImg2.
     */
    private var selectList: MutableList<LocalMedia> = ArrayList()
    /**
     * Video picks; only index 0 is ever uploaded or sent.
     */
    private var selectList1: MutableList<LocalMedia> = ArrayList()
    /**
     * Header image pick; only index 0 is loaded into the header view and uploaded.
     */
    private var selectList2: MutableList<LocalMedia> = ArrayList()
    private var adapter: GridImageAdapter2? = null
    private var adapter1: GridImageAdapter1? = null
    /**
     * Caps both the image picker and the image adapter; the video picker gets it too but runs in
     * single-selection mode.
     */
    private var maxSelectNum: Int = 9
    /**
     * Gets one entry for each image uploaded during the current save, in list order; images with
     * "http" paths are skipped and never added. updateUserInfo turns it into addimgjson.
     */
    private var uploadList = ArrayList<ImageUploadBean>()
    /**
     * Stays empty unless a new header was uploaded, and updateUserInfo then falls back to the
     * stored headportrait.
     */
    private var headImgUrl: String = ""
    /**
     * Set only after a successful video upload; updateUserInfo sends it only when selectList1 is
     * non-empty.
     */
    private var videoUrl: String = ""
    /**
     * Dialog of the upload step in progress; each upload callback dismisses it before the next
     * step shows its own.
     */
    private var loadingDialog: QMUITipDialog? = null

    override fun layoutId(): Int {
        return R.layout.activity_edit_personal_info
    }

    /**
     * getUserInfo only starts the request here. Its result is delivered on the main thread after
     * network work on the io scheduler, so adapter is already set up by the time that callback
     * uses it.
     */
    override fun initView() {
        topBar.setTitle("编辑名片")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }

        getUserInfo()


        themeId = R.style.picture_default_style
        val mRecyclerViewManager = FullLinearLayoutManager(this, 1, false);

        images_recycler?.layoutManager = mRecyclerViewManager
        images_recycler.addItemDecoration(
            SpaceLinearItemDecoration(DensityUtil.dip2px(this, 10f))
        )
        // The adapter is given onAddPicClickListener, so its add cell opens the multi-image
        // picker.
        adapter = GridImageAdapter2(this, onAddPicClickListener)
        adapter?.setList(selectList)
        adapter?.setSelectMax(maxSelectNum)
        images_recycler?.adapter = adapter
        adapter?.setOnItemClickListener(object : GridImageAdapter2.OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                // pictureToVideo maps the mime string to 1 for images and 2 for videos; images
                // open in the swipeable preview at the tapped position, and videos play by path in
                // the external player.
                if (selectList.size > 0) {
                    val media = selectList[position]
                    val pictureType = PictureMimeType.pictureToVideo(media.pictureType)
                    when (pictureType) {
                        1 ->
                            PictureSelector.create(this@EditPersonalInfoActivity).themeStyle(
                                themeId
                            ).openExternalPreview(
                                position,
                                selectList
                            )
                        2 ->
                            PictureSelector.create(this@EditPersonalInfoActivity).externalPictureVideo(
                                media.path
                            )
                    }
                }
            }
        })

        //视频
        val mRecyclerViewManager1 = FullyGridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        // Video picks use a one-column grid whose adapter is capped at a single item.
        videos_recycler?.layoutManager = mRecyclerViewManager1
        adapter1 = GridImageAdapter1(this, onAddPicClickListener1)
        adapter1?.setList(selectList1)
        adapter1?.setSelectMax(1)
        videos_recycler?.adapter = adapter1
        adapter1?.setOnItemClickListener(object : GridImageAdapter1.OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                // Same preview dispatch as the image list, applied to selectList1.
                if (selectList1.size > 0) {
                    val media = selectList1[position]
                    val pictureType = PictureMimeType.pictureToVideo(media.pictureType)
                    when (pictureType) {
                        1 ->
                            PictureSelector.create(this@EditPersonalInfoActivity).themeStyle(
                                themeId
                            ).openExternalPreview(
                                position,
                                selectList1
                            )
                        2 ->
                            PictureSelector.create(this@EditPersonalInfoActivity).externalPictureVideo(
                                media.path
                            )
                    }
                }
            }
        })


        // Opens the single header picker; its result arrives with code 10003.
        ll_take_photo_header.setOnClickListener {
            onAddPicClick()
        }

        btnSave.setOnClickListener {
            // Clearing first keeps a repeated save, for example after a failed upload, from
            // sending the image URLs of earlier attempts again.
            uploadList.clear()
            uploadHeader()
        }

    }

    override fun onStop() {
        super.onStop()
        // Releases the shared player so that playback does not continue once the screen is hidden.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    override fun onBackPressed() {
        // The player gets the back press first, for example to leave full screen; true means it
        // used the press.
        if (NiceVideoPlayerManager.instance().onBackPressd()) {
            return
        }
        super.onBackPressed()
    }


    override fun initData(bundle: Bundle?) {

    }

    private val onAddPicClickListener: GridImageAdapter2.onAddPicClickListener =
        object : GridImageAdapter2.onAddPicClickListener {
            // Only redraws the grid after the adapter reports a delete; the lists themselves are
            // not touched here.
            override fun delectClick() {
                adapter?.notifyDataSetChanged()
            }

            override fun onAddPicClick() {

                // Multi-select image picker preselected with selectList; its result replaces
                // selectList under code 10002.
                PictureSelector.create(this@EditPersonalInfoActivity)
                    .openGallery(PictureMimeType.ofImage())//图片
                    .theme(themeId)//主题样式设置 具体参考 values/styles
                    .maxSelectNum(maxSelectNum)///最大图片选择数量
                    .minSelectNum(1)///最小选择数量
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)//单选or多选
                    .previewImage(true)///是否可预览图片
                    .previewVideo(false)///是否可预览视频
                    .enablePreviewAudio(false) ///是否可播放音频
                    .isCamera(true)///是否显示拍照按钮
                    .isZoomAnim(true)///图片列表点击 缩放效果
                    .synOrAsy(true)///同步true或异步false 压缩
                    .glideOverride(160, 160)// glide 加载宽高
                    .selectionMedia(selectList)///是否传入已选图片
                    .minimumCompressSize(100)///小于100kb的图片不压缩
                    .forResult(10002)
            }
        }

    private val onAddPicClickListener1: GridImageAdapter1.onAddPicClickListener =
        object : GridImageAdapter1.onAddPicClickListener {
            override fun onAddPicClick() {

                // Single-select video picker preselected with selectList1; its result comes back
                // under code 10001.
                PictureSelector.create(this@EditPersonalInfoActivity)
                    .openGallery(PictureMimeType.ofVideo())//视频
                    .theme(themeId)//主题样式设置 具体参考 values/styles
                    .maxSelectNum(maxSelectNum)///最大选择数量
                    .minSelectNum(1)///最小选择数量
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.SINGLE)//单选or多选
                    .previewImage(false)///是否可预览图片
                    .previewVideo(true)///是否可预览视频
                    .enablePreviewAudio(false) ///是否可播放音频
                    .isCamera(true)///是否显示拍照按钮
                    .isZoomAnim(true)///图片列表点击 缩放效果
                    .synOrAsy(true)///同步true或异步false 压缩
                    .glideOverride(160, 160)// glide 加载宽高
                    .selectionMedia(selectList1)///是否传入已选视频
                    .minimumCompressSize(100)///小于100kb的图片不压缩
                    .forResult(10001)
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers change nothing. The first when replaces the matching list with the
        // picker result, and the second logs each path and refreshes the adapter that shows that
        // list.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                10001 ->
                    // 图片、视频选择结果回调
                    selectList1 = PictureSelector.obtainMultipleResult(data)

                10002 ->
                    // 图片、视频选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data)

                10003 -> {
                    selectList2 = PictureSelector.obtainMultipleResult(data)
                    // The header preview changes at once, but the file is uploaded only when the
                    // user saves.
                    Glide.with(this)
                        .load(selectList2[0].path)
                        .placeholder(R.drawable.default_head)
                        .error(R.drawable.default_head)
                        .into(riv_header_image)
                }
            }
            // For 10003 only the paths are logged, because the header view was already loaded
            // above.
            when (requestCode) {
                10001 -> {
                    for (media in selectList1) {
                        Log.i(TAG, "压缩---->" + media.compressPath)
                        Log.i(TAG, "原图---->" + media.path)
                        Log.i(TAG, "裁剪---->" + media.cutPath)
                    }
                    adapter1?.setList(selectList1)
                    adapter1?.notifyDataSetChanged()
                }
                10002 -> {
                    for (media in selectList) {
                        Log.i(TAG, "压缩---->" + media.compressPath)
                        Log.i(TAG, "原图---->" + media.path)
                        Log.i(TAG, "裁剪---->" + media.cutPath)
                    }
                    adapter?.setList(selectList)
                    adapter?.notifyDataSetChanged()
                }
                10003 -> {
                    for (media in selectList2) {
                        Log.i(TAG, "压缩---->" + media.compressPath)
                        Log.i(TAG, "原图---->" + media.path)
                        Log.i(TAG, "裁剪---->" + media.cutPath)
                    }
                }

            }
        }
    }

    /**
     * Header picker: exactly one image in single mode, preselected with the previous header pick.
     */
    fun onAddPicClick() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())//图片
            .theme(themeId)//主题样式设置 具体参考 values/styles
            .maxSelectNum(1)///最大图片选择数量
            .minSelectNum(1)///最小选择数量
            .imageSpanCount(4)
            .selectionMode(PictureConfig.SINGLE)//单选or多选
            .previewImage(true)///是否可预览图片
            .previewVideo(false)///是否可预览视频
            .enablePreviewAudio(false) ///是否可播放音频
            .isCamera(true)///是否显示拍照按钮
            .isZoomAnim(true)///图片列表点击 缩放效果
            .synOrAsy(true)///同步true或异步false 压缩
            .glideOverride(160, 160)// glide 加载宽高
            .selectionMedia(selectList2)///是否传入已选图片
            .minimumCompressSize(100)///小于100kb的图片不压缩
            .forResult(10003)
    }

    /**
     * Uploads selectList one item at a time by recursion, with position as the index of
     * localMedia. A null item or an empty list goes straight on to the video step.
     */
    private fun uploadImg2(localMedia: LocalMedia?, position: Int) {
        if (localMedia == null || selectList.size == 0) {
            uploadVideo(if(selectList1.size==0)null else selectList1[0],0)
            return
        }
        localMedia?.let {
            // images that are already remote are skipped
            if (localMedia.path.startsWith("http")) {
                uploadImg2(if (position + 1 == selectList.size) null else selectList[position + 1], position + 1)
                return
            }
            // The random UUID with its dashes removed gives a 32-character object key, and the
            // final URL is qiNiuDomain followed by that key.
            val uuid = UUID.randomUUID().toString()
            val fileKey = uuid.replace("-", "")
            UploadFileManager.getInstance()
                .upFile(fileKey, localMedia.path, object : UpFileListener {
                    override fun onSuccess(key: String) {
                        loadingDialog?.dismiss()
                        val nextPosition = position + 1
                        ImageUploadBean().apply {
                            // Type "1" tags the entry as an image; only imageUrl is read later
                            // when addimgjson is built.
                            imageUrl = UserManager.ins.qiNiuDomain + fileKey
                            this.type = "1"
                        }.let { uploadList.add(it) }

                        if (nextPosition == selectList.size) {
                            uploadVideo(if(selectList1.size==0)null else selectList1[0],0)
                        } else {
                            // The label counts finished uploads, so with 3 images it reads "1/3"
                            // after the first succeeds while the second uploads.
                            loadingDialog = loadingDialog("上传中 ${position + 1}/${selectList.size}")
                            loadingDialog?.show()
                            uploadImg2(if (selectList.size == 0) null else selectList[nextPosition], nextPosition)
                        }
                    }

                    // The chain stops here: no later upload and no profile update. uploadList
                    // keeps its partial entries until the next save clears it.
                    override fun onError(error: String) {
                        loadingDialog?.dismiss()
                        ToastUtils.showShort(error)
                    }
                })
        }
    }

    /**
     * First link of the save chain. With no new header it moves straight to the images, and
     * headImgUrl stays as it was.
     */
    private fun uploadHeader() {
        if (selectList2.size == 0) {
            loadingDialog("上传中 1/${selectList.size}")
            uploadImg2(if (selectList.size == 0) null else selectList[0], 0)
        } else {
            val uuid = UUID.randomUUID().toString()
            val fileKey = uuid.replace("-", "")
            UploadFileManager.getInstance()
                .upFile(fileKey, selectList2[0].path, object : UpFileListener {
                    override fun onSuccess(key: String) {
                        loadingDialog?.dismiss()
                        // Recorded for updateUserInfo before the image uploads start.
                        headImgUrl = UserManager.ins.qiNiuDomain + fileKey
                        loadingDialog("上传中 1/${selectList.size}")
                        uploadImg2(if (selectList.size == 0) null else selectList[0], 0)
                    }

                    override fun onError(error: String) {
                        loadingDialog?.dismiss()
                        ToastUtils.showShort(error)
                    }
                })
        }
    }

    /**
     * Last upload step; with no video picked it submits the profile at once.
     */
    private fun uploadVideo(localMedia: LocalMedia?, position: Int) {
        if (localMedia == null) {
            updateUserInfo()
            return
        }
        val uuid = UUID.randomUUID().toString()
        val fileKey = uuid.replace("-", "")
        UploadFileManager.getInstance()
            .upFile(fileKey, localMedia.path, object : UpFileListener {
                override fun onSuccess(key: String) {
                    loadingDialog?.dismiss()
                    // The next step always submits, because at most one video is uploaded.
                    videoUrl = UserManager.ins.qiNiuDomain + fileKey
                    updateUserInfo()
                }

                override fun onError(error: String) {
                    loadingDialog?.dismiss()
                    ToastUtils.showShort(error)
                }
            })
    }

    private fun updateUserInfo() {

        // Only images uploaded during this save appear in addimgjson; server images that were
        // skipped are not listed again.
        val addImages = mutableListOf<ImageBean>().apply {
            for (imageUploadBean in uploadList) {
                add(ImageBean().apply {
                    this.path = imageUploadBean.imageUrl
                })
            }
        }
        // One video entry at most, whose duration is taken from the local pick rather than the
        // uploaded file.
        var addVideos = mutableListOf<VideoBean>().apply {
            if (selectList1.size > 0) {
                add(VideoBean().apply {
                    this.path = videoUrl
                    this.duration = selectList1[0].duration.toString()
                })
            }
        }

        // The form fields are read at submit time; only signname and fixphone are trimmed.
        val map = mapOf(
            "headportrait" to if (headImgUrl.isEmpty()) UserManager.ins.getUserInfo().headportrait else headImgUrl,
            "username" to findViewById<EditText>(R.id.et_real_name).text.toString(),
            "email" to findViewById<TextView>(R.id.et_customer_mail).text.toString(),
            "weixin" to findViewById<TextView>(R.id.et_customer_wechat).text.toString(),
            "position" to findViewById<TextView>(R.id.et_position_name).text.toString(),
            "signname" to findViewById<TextView>(R.id.et_person_info).text.toString().trim(),
            "fixphone" to findViewById<TextView>(R.id.et_fixed_phone).text.toString().trim(),
            "addimgjson" to Gson().toJson(addImages),
            "addvideojson" to Gson().toJson(addVideos)
        )

        // bindToLifecycle ties the request to this activity's lifecycle. TokenSubscriber gets the
        // "提交中" dialog to show while the request runs.
        Retrofits.api().updateMyInfo(map)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(
                loadingDialog("提交中")
            ) {
                override fun onSuccess(result: ResultBean<Any>?) {
                    // Posts the update event so that other subscribers can reload the profile,
                    // then closes the screen.
                    RxBus.get().post(UserInfoUpdateEvent())
                    Toast.makeText(this@EditPersonalInfoActivity,"更新成功",Toast.LENGTH_SHORT).show()
                    finish()
                }

                override fun onFailure(e: ApiException) {
                    Toast.makeText(this@EditPersonalInfoActivity,e.msg,Toast.LENGTH_SHORT).show()
                }

                override fun onTokenInvalid() {
                    // An invalid token logs the user out instead of showing the error.
                    logout()
                }
            })
    }

    /**
     * Fills the form and both media lists from the server profile. It runs once from initView.
     */
    private fun getUserInfo() {
        Retrofits.api().getMyUserInfo()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<UserInfoBean>() {
                override fun onSuccess(result: ResultBean<UserInfoBean>?) {
                    // A response without data leaves the form unchanged.
                    val data = result?.data ?: return
                    findViewById<EditText>(R.id.et_real_name).setText(data.username)
                    findViewById<TextView>(R.id.et_position_name).setText(data.position)
                    findViewById<TextView>(R.id.et_customer_phone).setText(data.phone)
                    findViewById<TextView>(R.id.et_fixed_phone).setText(data.fixphone)
                    findViewById<TextView>(R.id.et_customer_wechat).setText(data.weixin)
                    findViewById<TextView>(R.id.et_customer_mail).setText(data.email)
                    findViewById<TextView>(R.id.et_person_info).setText(data.signname)

                    // Keeps anything already in selectList and appends the server images after it,
                    // so they show in the same grid.
                    var datas1 = mutableListOf<LocalMedia>().apply {
                        addAll(selectList)
                        for (imageBean in data.image) {
                            // Server images get an image mime type, so the item click opens them
                            // in the picture preview and not in the video player. Their "http"
                            // paths make uploadImg2 skip them.
                            add(LocalMedia().apply {
                                this.path = imageBean.path
                                this.pictureType = "image/jpeg"
                                this.mimeType = 1
                            })
                        }
                    }
                    selectList = datas1
                    adapter?.setList(selectList)
                    adapter?.notifyDataSetChanged()
                    Glide.with(this@EditPersonalInfoActivity)
                        .load(data.headportrait)
                        .placeholder(R.drawable.default_head)
                        .error(R.drawable.default_head)
                        .into(riv_header_image)

                    // Server videos go to the separate videos_recycler2 list, which is hidden when
                    // there are none. They are not added to selectList1, so they are never
                    // uploaded again.
                    data.video!!.let { it ->
                        if (it.size > 0) {
                            findViewById<RecyclerView>(R.id.videos_recycler2).visibility = View.VISIBLE
                            val datas = ArrayList<LocalMedia>()
                            for (videoBean in it) {
                                datas.add(LocalMedia().apply {
                                    this.path = videoBean.path
                                    // The video's logo is stored in cutPath for GridVideoAdapter2.
                                    this.cutPath = videoBean.logo
                                })
                            }
                            val mRecyclerViewManager1 = FullLinearLayoutManager(this@EditPersonalInfoActivity, 1, false)
                            videos_recycler2?.layoutManager = mRecyclerViewManager1
                            videos_recycler2.addItemDecoration(
                                SpaceLinearItemDecoration(DensityUtil.dip2px(this@EditPersonalInfoActivity, 10f))
                            )
                            val adapter2 = GridVideoAdapter2(this@EditPersonalInfoActivity)
                            adapter2.setList(datas)
                            videos_recycler2.adapter = adapter2
                            // With nested scrolling off, the list does not scroll by itself; the
                            // surrounding layout handles scrolling.
                            videos_recycler2.setHasFixedSize(true)
                            videos_recycler2.isNestedScrollingEnabled = false
                        } else {
                            findViewById<RecyclerView>(R.id.videos_recycler2).visibility = View.GONE
                        }
                    }


                }

                override fun onFailure(e: ApiException) {
                    // On failure the fields stay empty and the user sees the server message.
                    ToastUtils.showShort(e.msg)
                }

                override fun onTokenInvalid() {
                    logout()
                }
            })

    }
}
