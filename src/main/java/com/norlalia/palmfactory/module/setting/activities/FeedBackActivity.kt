/*
 * Collects a feedback text and up to three gallery images, uploads the images one at a time, and
 * then sends the text with the uploaded image URLs to the feedback API. The submit button starts a
 * chain in which each successful upload calls uploadImg2 again for the next index. The last
 * upload, or the button itself when no images are picked, calls feedback(). selectList is shared
 * by the picker result, the grid adapter and the upload chain, and uploadList gathers the URLs
 * that feedback() joins.
 */
package com.norlalia.palmfactory.module.setting.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast

import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.circle.GridImageAdapter
import com.norlalia.palmfactory.module.circle.bean.ImageUploadBean
import com.norlalia.palmfactory.module.mine.fragments.UpFileListener
import com.norlalia.palmfactory.utils.FullyGridLayoutManager
import com.norlalia.palmfactory.utils.UploadFileManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_feed_back.*

import java.util.ArrayList
import java.util.UUID

class FeedBackActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_feed_back
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        topBar.setTitle("意见反馈")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        btnComplete.setOnClickListener {
            // Input made only of whitespace counts as empty because of trim(), so nothing is
            // uploaded or sent.
            if (edtContent.text.toString().trim().isEmpty()) {
                Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // uploadList is cleared before each new chain, so entries left by an earlier failed
            // attempt are not sent twice.
            if (selectList.size > 0) {
                loadingDialog = loadingDialog("上传中 1/${selectList.size}")
                loadingDialog!!.show()
                uploadList.clear()
                uploadImg2(selectList[0], 0)
            } else {
                feedback()
            }
        }

        /**
         * 显示已输入字数
         */
        edtContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // The counter only shows the current length against 500.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tvFontNum.text = "${s?.length}/500"
            }

        })

        // themeId must be set here because both the picker and the image preview read it.
        themeId = R.style.picture_default_style
        val gridManager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        recycler?.layoutManager = gridManager
        adapter = GridImageAdapter(this, onAddPicClickListener)
        // The adapter shares the same list object as selectList, so it must be given the list
        // again whenever selectList is replaced.
        adapter?.list = selectList
        adapter?.selectMax = maxSelectNum
        recycler?.adapter = adapter
        adapter?.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                if (selectList.size > 0) {
                    val media = selectList[position]
                    // A video entry is played externally and an image entry opens the preview at
                    // the tapped position. Any other type does nothing.
                    when (PictureMimeType.pictureToVideo(media.pictureType)) {
                        PictureConfig.TYPE_VIDEO -> PictureSelector.create(this@FeedBackActivity).externalPictureVideo(media.path)
                        // 预览图片
                        PictureConfig.TYPE_IMAGE ->  PictureSelector.create(this@FeedBackActivity).themeStyle(themeId).openExternalPreview(position, selectList)
                    }
                }
            }
        })
    }

    /**
     * One dialog reference is reused: each upload step dismisses it and puts a new one with an
     * updated counter in its place.
     */
    private var loadingDialog: QMUITipDialog?=null

    private var TAG="FeedBackActivity"

    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            // selectionMedia passes in the current selection so the picker opens with those images
            // already checked. The returned list then takes the place of selectList in
            // onActivityResult.
            PictureSelector.create(this@FeedBackActivity)
                .openGallery(PictureMimeType.ofImage())
                .theme(themeId)// 主题样式设置
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片
                .previewVideo(false)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .synOrAsy(true)//同步true或异步false 压缩
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .selectionMedia(selectList)// 是否传入已选图片
                .minimumCompressSize(100)// 小于多少kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data)
                    for (media in selectList) {
                        Log.i(TAG, "压缩---->" + media.compressPath)
                        Log.i(TAG, "原图---->" + media.path)
                        Log.i(TAG, "裁剪---->" + media.cutPath)
                    }
                    adapter?.list = selectList
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    private var selectList: MutableList<LocalMedia> = ArrayList()

    /**
     * 上传图片集合
     */
    private var uploadList = ArrayList<ImageUploadBean>()

    /**
     * 第一步：上传图片
     */
    private fun uploadImg2(localMedia: LocalMedia, position: Int) {
        // The key is a random UUID with its hyphens removed, so it is 32 hex characters. Each
        // upload gets its own storage name.
        val key=UUID.randomUUID().toString().replace("-","")
        UploadFileManager.getInstance().upFile(key, localMedia.path, object : UpFileListener {
            override fun onSuccess(url: String) {
                loadingDialog?.dismiss()
                val pos = position + 1
                val imageUploadBean = ImageUploadBean()
                // The stored URL is built from the domain and the key. The url argument passed to
                // the callback is not used.
                imageUploadBean.imageUrl = UserManager.ins.qiNiuDomain + key
                imageUploadBean.type = "1"
                uploadList.add(imageUploadBean)
                //如果圖片全部上傳完畢则提交
                if (pos == selectList.size) {
                    feedback()
                } else {
                    loadingDialog = loadingDialog("上传中 ${pos + 1}/${selectList.size}")
                    loadingDialog!!.show()
                    uploadImg2(selectList[pos], pos)
                }
            }

            // A failure ends the chain: no later image is uploaded and feedback() is not called.
            override fun onError(error: String) {
                loadingDialog?.dismiss()
                ToastUtils.showShort(error)
            }

        })
    }

    private fun feedback() {
        val str = StringBuffer()
        // The URLs are joined with a trailing comma, and the substring below cuts off that last
        // comma. For example, "a,b," becomes "a,b". With no uploads an empty string is sent.
        uploadList.forEach {
            str.append("${it.imageUrl},")
        }
        Retrofits.api().feedback(edtContent.text.toString(), if (str.isNotEmpty()) str.substring(0, str.length - 1) else "")
            .compose(this.bindToLifecycle<ResultBean<Any?>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any?>(loadingDialog("正在发送")) {
                override fun onSuccess(result: ResultBean<Any?>?) {
                    if (result == null) {
                        Toast.makeText(this@FeedBackActivity, "发送失败", Toast.LENGTH_SHORT).show()
                    } else {
                        // Only status 200 counts as success and closes the screen. Any other
                        // status shows the server's msg.
                        if (result.status == 200) {
                            Toast.makeText(this@FeedBackActivity, "提交成功", Toast.LENGTH_SHORT).show()
                            onBackPressed()
                        } else {
                            Toast.makeText(this@FeedBackActivity, result.msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onFailure(e: ApiException?) {
                    Toast.makeText(this@FeedBackActivity, "发送失败", Toast.LENGTH_SHORT).show()
                }

                override fun onTokenInvalid() {
                    // An invalid token logs the user out, and no failure toast is shown.
                    logout()
                }
            })
    }

    private var adapter: GridImageAdapter? = null
    private var themeId = 0

    /**
     * This one value caps both the picker selection and the adapter's selectMax.
     */
    private var maxSelectNum =3// 最大图片选择数量

}
