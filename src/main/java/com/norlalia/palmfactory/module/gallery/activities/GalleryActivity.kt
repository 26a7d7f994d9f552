/*
 * Full-screen image viewer that pages through a list of image URLs passed in the launching Intent
 * and can save the current image into a DCIM subfolder. The intent extras feed a ViewPager whose
 * pages load their images with Glide; selIndex follows the visible page so the save action knows
 * which URL to use. Saving goes through a bound LoadService: a long press opens a bottom sheet,
 * the save item starts a download through the binder, and the binder's listener later dismisses
 * the progress dialog, registers the file with MediaStore and reports the result. The service is
 * bound in initData and unbound in onDestroy.
 */
package com.norlalia.palmfactory.module.gallery.activities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.provider.MediaStore
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.service.LoadService
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import java.io.File

import kotlinx.android.synthetic.main.activity_gallery.*

import uk.co.senab.photoview.PhotoView
import uk.co.senab.photoview.PhotoViewAttacher

class GalleryActivity : BaseActivity() {

    /**
     * Stays null until onServiceConnected runs, and while it is null the save action does nothing.
     */
    var loadBinder: LoadService.LoadBinder? = null
    /**
     * Created in initView, then shown before a download and dismissed from either load callback.
     */
    lateinit var loading: QMUITipDialog
    /**
     * Index into urls of the page on screen, kept in step by onPageSelected and read when saving.
     */
    private var selIndex = 0
    private val urls = ArrayList<String>()

    override fun layoutId(): Int {
        return R.layout.activity_gallery
    }

    override fun initView() {
        QMUIStatusBarHelper.translucent(this, resources.getColor(R.color.color_000000))
        //// 修改状态栏文字颜色为深色
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        // This must run before any download can finish, because both load callbacks dismiss this
        // dialog.
        loading = loadingDialog("正在保存")

    }

    override fun initData(bundle: Bundle?) {
        // The matching unbind happens in onDestroy. Until the connection callback fires,
        // loadBinder stays null.
        ServiceUtils.bindService(
            LoadService::class.java,
            loadServiceConnection,
            Context.BIND_AUTO_CREATE
        )
        // Any exception here is caught and dropped. This includes a missing or mistyped "imgList"
        // extra and a null "selUrl" passed to the non-null parameter. In that case the pager gets
        // no adapter and shows nothing.
        try {
            val list = intent.getSerializableExtra("imgList") as ArrayList<String>
            val stringExtra = intent.getStringExtra("selUrl")
            showImageViewPage(list, stringExtra)
        } catch (e: Exception) {
        }

    }

    private fun showImageViewPage(data: java.util.ArrayList<String>, selUrl: String) {
        // indexOf returns -1 when selUrl is not in the list, and that is clamped to the first
        // page. For [a, b, c], "c" gives 2 and "x" gives 0.
        selIndex = data.indexOf(selUrl).coerceAtLeast(0)
        data.forEach {
            urls.add(it)
        }
        vpContent.adapter = ImageAdapter(urls)
        // Retains every page on either side, so no image is destroyed and reloaded while swiping.
        vpContent.offscreenPageLimit = urls.size - 1
        vpContent.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                selIndex = position
                // Counter is one-based, so position 2 of 5 images reads "3/5".
                tvPosition.text = String.format("%s/%s", position + 1, urls.size)
            }

        })
        vpContent.currentItem = selIndex
        // Set directly because moving to the initial item, above all index 0, may not fire
        // onPageSelected.
        tvPosition.text = String.format("%s/%s", selIndex + 1, urls.size)
    }

    private val loadServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            loadBinder = service as LoadService.LoadBinder
            if (loadBinder != null)
                loadBinder!!.setLoadListener(object : LoadService.OnLoadListener {
                    override fun onLoadComplete(id: String, name: String, savePath: String) {
                        loading.dismiss()
                        val uri = Uri.parse(savePath)
                        // Registers the downloaded file in the system image store, then the scan
                        // broadcast makes gallery apps pick it up.
                        MediaStore.Images.Media.insertImage(
                            contentResolver, uri.path, FileUtils.getFileName(
                                uri.path
                            ), ""
                        )
                        this@GalleryActivity.sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(
                                    savePath
                                )
                            )
                        )
                        showTipDialog("保存成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                    }

                    override fun onLoadFailed(id: String, name: String) {
                        loading.dismiss()
                        showTipDialog("保存失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    }
                })
        }

        override fun onServiceDisconnected(p0: ComponentName?) {
        }
    }

    /**
     * Holds its own copy of the list, so later changes to the activity's urls do not reach the
     * adapter.
     */
    inner class ImageAdapter(list: List<String>) : PagerAdapter() {

        private val urls = ArrayList<String>()

        init {
            urls.clear()
            urls.addAll(list)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the PhotoView itself as the page key, so identity is enough
            // here.
            return view == obj
        }

        override fun getCount(): Int {
            return urls.size
        }

        /**
         * A single tap closes the viewer. A long press offers saving, which acts on selIndex, the
         * page currently on screen.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): PhotoView {
            val view = PhotoView(container.context)
            view.setOnPhotoTapListener(object : PhotoViewAttacher.OnPhotoTapListener {
                fun onOutsidePhotoTap() {
                }

                override fun onPhotoTap(view: View?, x: Float, y: Float) {
                    this@GalleryActivity.onBackPressed()
                }
            })
            view.setOnLongClickListener {
                showBottomSheetList()
                true
            }
            Glide.with(container.context).load(urls[position]).into(view)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as PhotoView)
        }
    }

    fun showBottomSheetList() {
        QMUIBottomSheet.BottomListSheetBuilder(this)
            .addItem("保存到手机相册")
            .addItem("取消")
            .setOnSheetItemClickListener { dialog, _, position, _ ->
                dialog.dismiss()
                // Item 0 is the save entry. Item 1 only dismisses the sheet.
                if (position == 0) {
                    try {
                        // The name is the URL's base name plus the current milliseconds, so
                        // repeated saves never collide. For example, ".../cat.jpg" at 12345
                        // becomes "cat-12345.png".
                        val file = File(
                            Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM
                            ).toString() + "/叮叮咚",
                            FileUtils.getFileNameNoExtension(urls[selIndex]) + "-" + TimeUtils.getNowMills() + ".png"
                        )
                        if (!file.parentFile.exists()) {
                            file.parentFile.mkdirs()
                        }
                        // With no binder yet, nothing is shown or started and the user gets no
                        // feedback.
                        if (loadBinder != null) {
                            loading.show()
                            // The id and name passed are empty. The listener ignores them and uses
                            // only savePath.
                            loadBinder!!.startDownLoad(
                                "",
                                "",
                                urls[selIndex],
                                Uri.fromFile(file).toString()
                            )
                        }
                    } catch (e: Exception) {
                        Log.e("", e.message)
                    }
                }
            }
            .build()
            .show()
    }

    override fun onDestroy() {
        // Unbinds before the superclass teardown so the service connection does not outlive the
        // activity.
        ServiceUtils.unbindService(loadServiceConnection)
        super.onDestroy()
    }
}
