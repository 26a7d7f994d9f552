/*
 * Lets the user write a post, pick up to nine images or videos into a three-column grid, and
 * publish it. Tapping the publish button checks the text and the selection, then uploads the files
 * through UploadFileManager, each under a random key. Images go one at a time, each success
 * starting the next; a video uploads only the first item. Once the uploads finish, addCircle sends
 * the text and the comma-joined file URLs to the API. selectList, uploadList and loadingDialog are
 * shared between the click handler, the picker result and the upload callbacks.
 */
package com.norlalia.palmfactory.module.circle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.CommonSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.circle.bean.ImageUploadBean
import com.norlalia.palmfactory.module.login.bean.UserInfoBean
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

import kotlinx.android.synthetic.main.activity_publish_friend_circle.*

import java.util.ArrayList
import java.util.UUID

class PublishFriendCircleActivity : BaseActivity() {
    private var TAG:String = "PublishFriendCircleActivity"
    private var adapter: GridImageAdapter? = null
    /**
     * Replaced as a whole by each picker result, never appended to. It feeds the grid, the
     * previews, the upload chain and the picker's preselection.
     */
    private var selectList: List<LocalMedia> = ArrayList()
    /**
     * Collects uploaded URLs in upload order for addCircle. It is cleared at the start of every
     * publish attempt.
     */
    private var uploadList = ArrayList<ImageUploadBean>()
    /**
     * Holds whichever progress dialog is showing, so the next upload callback can dismiss it
     * before opening another.
     */
    private var loadingDialog: QMUITipDialog? = null
    /**
     * The same cap goes to both the picker and the grid adapter.
     */
    private var maxSelectNum = 9
    private var themeId:Int = 0


    override fun layoutId(): Int {
        return R.layout.activity_publish_friend_circle
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun initView() {
        topBar.setTitle("编辑动态")
        //设置左边的按钮以及相应事件
        topBar.addLeftBackImageButton().setOnClickListener(View.OnClickListener()
        {
            View -> onBackPressed()
        })
        topBar.addRightTextButton(R.string.friend_circle_publish,
            R.layout.include_right_text_button)
            .setOnClickListener(View.OnClickListener()
            {
                View ->
                var et_publish_content = findViewById<EditText>(R.id.et_publish_content)
                // Only an empty string is rejected; whitespace-only text still passes.
                if (TextUtils.isEmpty(et_publish_content.text.toString())){
                    ToastUtils.showShort("发布内容不能为空!")
                    return@OnClickListener
                }
                if (selectList.size == 0){
                    ToastUtils.showShort("请选择一个图片或者视频")
                    return@OnClickListener
                }
                var localMedia = selectList.get(0)
                var pictureType =localMedia.getPictureType()
                // Without this, URLs from a failed earlier attempt would be sent again with the
                // new ones.
                uploadList.clear()

                // The first selected item decides the path. A video uploads only that one item as a
                // video. Any other type uploads every selected item as an image, one after another,
                // starting at index 0.
                if (PictureMimeType.pictureToVideo(pictureType) == PictureConfig.TYPE_VIDEO){
                    uploadvideo(localMedia)
                }else{
                    // The counter is one-based while the index starts at 0, so three selected
                    // items first show 1/3.
                    loadingDialog = loadingDialog("上传中 1/${selectList.size}")
                    loadingDialog!!.show()
                    uploadImg2(localMedia,0)
                }

            })
        themeId = R.style.picture_default_style

        val manager =  FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        recycler?.layoutManager = manager
        adapter = GridImageAdapter(this, onAddPicClickListener)
        // The adapter gets the current list here; onActivityResult hands it each later
        // replacement.
        adapter?.setList(selectList)
        adapter?.setSelectMax(maxSelectNum)
        recycler?.adapter = adapter
        adapter?.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener{
            override fun onItemClick(position: Int, v: View) {
                if (selectList.size > 0) {
                    val media = selectList[position]
                    // Only results 1 (image) and 2 (video) are handled; any other value does
                    // nothing on tap.
                    when (PictureMimeType.pictureToVideo(media.getPictureType())) {
                        1 ->
                            // 预览图片
                            PictureSelector.create(this@PublishFriendCircleActivity).themeStyle(themeId)
                                .openExternalPreview(position, selectList)
                        2 ->
                            // 预览视频
                            PictureSelector.create(this@PublishFriendCircleActivity).externalPictureVideo(media.getPath())
                    }
                }
            }
        })
        et_publish_content.addTextChangedListener(object :TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Recounts the whole text on every edit. The 500 is only displayed here, not enforced
            // by this code.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                var tv_publish_charactor_num = findViewById<TextView>(R.id.tv_publish_charactor_num)
                var et_publish_content = findViewById<EditText>(R.id.et_publish_content)
                tv_publish_charactor_num.text = "${et_publish_content.text.length}/500"
            }
        })
    }

    /**
     * Opens the picker for all media types. The result comes back in onActivityResult under
     * CHOOSE_REQUEST.
     */
    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener{
        override fun onAddPicClick() {
            //全部
            PictureSelector.create(this@PublishFriendCircleActivity)
                .openGallery(PictureMimeType.ofAll())
                .theme(themeId)
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选PictureConfig.MULTIPLE
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .synOrAsy(true)//同步true或异步false 压缩
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .selectionMedia(selectList)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker is ignored, so the previous selection stays.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data)

                    for (media: LocalMedia in selectList)
                    {
                        Log.i(TAG, "压缩---->"+media.compressPath)
                        Log.i(TAG, "原图---->"+media.path)
                        Log.i(TAG, "裁剪---->"+media.cutPath)
                    }
                    // The new list must be passed in and then notified, because the adapter still
                    // holds the old list reference.
                    adapter?.setList(selectList)
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }


    // 发布动态：type "1" 为图片，"2" 为视频
    private fun addCircle(type:String) {
        var sb = StringBuffer()
        for (data in uploadList) {
            sb.append("${data.imageUrl},")
        }
        var params = mapOf<String,String>(
            "content" to findViewById<EditText>(R.id.et_publish_content).text.toString(),
            "url" to sb.substring(0,sb.length-1)
        )

        var friendId = "0"
        var typeId = "0"
        Retrofits.api().addCircle(
            findViewById<EditText>(R.id.et_publish_content).text.toString(),
            sb.toString().substring(0,sb.length-1),
            friendId ,
            typeId,
            type
            ).compose((this).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CommonSubscriber<UserInfoBean> (this.loadingDialog("发布中...")){
                // Shows the server message, reports RESULT_OK to the calling activity, and closes
                // this screen.
                override fun onSuccess(t: ResultBean<UserInfoBean>) {
                    Toast.makeText(this@PublishFriendCircleActivity,t.msg,Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                // The screen stays open, so the user can tap publish again; that clears uploadList
                // and uploads everything from the start.
                override fun onFailure(exception: ApiException) {
                    Toast.makeText(this@PublishFriendCircleActivity,exception.msg,Toast.LENGTH_SHORT).show()
                }
            })
    }



    /**
     * Uploads the item at position and, on success, calls itself for the next index, so uploads
     * run strictly one after another. With three items, success at 0 shows 2/3 and uploads index
     * 1. Success at 1 shows 3/3 and uploads index 2. Success at 2 gives mposition 3, which equals
     * the size, so addCircle("1") runs.
     */
    private fun uploadImg2(localMedia: LocalMedia,position:Int) {
        // A random UUID with its dashes removed becomes the storage key. The stored URL is
        // qiNiuDomain plus this key.
        var key = UUID.randomUUID().toString().replace("-","")
        UploadFileManager.getInstance().upFile(key,localMedia.path,object :UpFileListener{
            override fun onSuccess(data: String?) {
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }
                var mposition = position+1
                uploadList.add(ImageUploadBean().apply {
                    imageUrl = UserManager.ins.qiNiuDomain + key
                    type = "1"
                })
                // Compares against the current size of selectList, which can change only through a
                // picker result.
                if (mposition == selectList.size){
                    addCircle("1")
                }else{
                    loadingDialog = loadingDialog("上传中 ${mposition+1}/${selectList.size}")
                    loadingDialog!!.show()
                    uploadImg2(selectList.get(mposition),mposition)
                }

            }

            // An error ends the chain without calling addCircle. URLs already uploaded stay in
            // uploadList until the next publish clears them.
            override fun onError(error: String?) {
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }
                ToastUtils.showShort(error)
            }
        })
    }

    /**
     * 上传视频
     */
    private fun uploadvideo(localMedia: LocalMedia) {
        var key = UUID.randomUUID().toString().replace("-","")
        loadingDialog = loadingDialog("上传中。。。 ")
        loadingDialog!!.show()
        UploadFileManager.getInstance().upFile(key,localMedia.path,object :UpFileListener{
            override fun onSuccess(data: String?) {
                uploadList.add(ImageUploadBean().apply {
                    imageUrl = UserManager.ins.qiNiuDomain + key
                    type = "2"
                })
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }
                // The dialog is dismissed first because addCircle opens its own progress dialog
                // through CommonSubscriber.
                addCircle("2")

            }

            override fun onError(error: String?) {
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }
                ToastUtils.showShort(error)
            }

        })
    }
}
