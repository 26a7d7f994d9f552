/*
 * Shows a swipeable, full-screen gallery of image URLs passed in the launching intent, opened at
 * the selected URL. initData reads the extras and passes them to showImageViewPage. That method
 * builds an ImageAdapter over a copy of the list, keeps the "n/total" label in step with the pager
 * and jumps to the chosen page. Each page is a zoomable PhotoView filled by Glide. Tapping any
 * page flips the shared isFullScreen flag through changeToFullScreen or changeToNotFullScreen,
 * which edit the window's system UI flags.
 */
package com.norlalia.palmfactory.module.tbs.activities

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_image_list.*
import uk.co.senab.photoview.PhotoView

class ImageListActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_image_list
    }

    override fun initView() {
        // The status bar is made translucent over black so images also fill the area behind it.
        QMUIStatusBarHelper.translucent(this, resources.getColor(R.color.color_000000))
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
    }

    override fun initData(state: Bundle?) {
        // Both extras must be present with the expected types; if a cast fails, the exception is
        // caught and the pager gets no adapter.
        try {
            val imgList=intent.getSerializableExtra("imgList") as ArrayList<String>
            val selUrl=intent.getStringExtra("selUrl") as String
            showImageViewPage(imgList,selUrl)
        }catch (e:Exception){

        }
    }

    private fun showImageViewPage(list: ArrayList<String>,selImageUrl:String) {
        val imgList=ArrayList<String>()
        // The index is taken from the source list; the copy keeps the same order, so the index is
        // also valid for imgList.
        val selPosition=list.indexOf(selImageUrl)
        list.forEach {
            imgList.add(it)
        }

        vpContent.adapter = ImageAdapter(imgList)
        // Keeps every page except the current one alive offscreen, so swiping back does not load
        // the image again.
        vpContent.offscreenPageLimit = imgList.size-1
        vpContent.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The label is 1-based: page index 2 of 5 shows "3/5".
                tvPosition.text=String.format("%s/%s",position+1,imgList.size)
            }
        })

        vpContent.currentItem = selPosition
        // The label is also set directly, because setting currentItem to the page that is already
        // current (index 0) does not fire onPageSelected.
        tvPosition.text=String.format("%s/%s",selPosition+1,imgList.size)
    }

    /**
     * The adapter holds its own copy of the URLs. Each page is identified by its PhotoView,
     * because isViewFromObject compares the view with the object returned by instantiateItem.
     */
    inner class ImageAdapter(list: List<String>): PagerAdapter(){
        private val urls = ArrayList<String>()
        init {
            urls.clear()
            urls.addAll(list)
        }
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return urls.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): PhotoView {
            val photoView = PhotoView(container.context)
            photoView.setBackgroundColor(resources.getColor(R.color.color_000000))
            photoView.setOnClickListener {
                // This listener only reads the flag; the two mode methods update it.
                if(isFullScreen)
                    changeToNotFullScreen()
                else
                    changeToFullScreen()
            }
            Glide.with(container.context).load(urls[position]).into(photoView)
            container.addView(photoView)
            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val photoView = obj as PhotoView
            container.removeView(photoView)
        }
    }

    /**
     * Shared by every page's click listener; it starts false, so the first tap enters full screen.
     */
    private var isFullScreen = false

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun changeToFullScreen() {
        isFullScreen = true
        val decorView = window.decorView
        var systemUiVisibility = decorView.systemUiVisibility
        // Hides the navigation bar. From KITKAT on, sticky immersive mode lets a swipe show the
        // bars briefly without leaving the mode.
        systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            systemUiVisibility = systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
        decorView.systemUiVisibility = systemUiVisibility
        QMUIDisplayHelper.setFullScreen(this)
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun changeToNotFullScreen() {
        isFullScreen = false
        val decorView = window.decorView
        var systemUiVisibility = decorView.systemUiVisibility
        // Clears the flags that changeToFullScreen set by AND-ing with their inverses, leaving all
        // other bits as they were.
        systemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv()
        } else {
            systemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        decorView.systemUiVisibility = systemUiVisibility
        QMUIDisplayHelper.cancelFullScreen(this)
        // Posted so that insets are requested again after the visibility change has taken effect,
        // letting the layout account for the bars.
        decorView.post { ViewCompat.requestApplyInsets(decorView) }
    }
}
