/*
 * Hosts a two-page pager (card list and card groups) kept in step with a bottom radio bar, and
 * runs a flow that picks or captures a card photo, crops it, uploads it and opens the card editor.
 * Tapping the add button opens the Matisse picker with UCrop cropping into a new DCIM file. The
 * picker's result returns through onActivityResult, which sends the first path to cardIndentify as
 * a multipart upload. A response with a non-empty url opens AddCardActivity with the returned
 * data. The page listener and the radio listener each update the title and the other control, so
 * either can drive the screen.
 */
package com.norlalia.palmfactory.module.card.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager

import com.blankj.utilcode.util.TimeUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.card.bean.CardOcrResultBean
import com.norlalia.palmfactory.module.card.fragment.CardGroupFragment
import com.norlalia.palmfactory.module.card.fragment.CardListFragment
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_card_main.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CardMainActivity : BaseActivity() {

    /**
     * Created in initView, so cardIndentify must not run before it; both onSuccess and onFailure
     * dismiss it.
     */
    private lateinit var uploadCardDialog: QMUITipDialog
    /**
     * Lets onActivityResult pick out the picker's result from any other request.
     */
    private val CARD_REQUEST_CODE_CHOOSE = 512
    /**
     * Filled once in initView and read by the adapter; index 0 must stay the card list and index 1
     * the group page, because both listeners map positions and radio ids by that order.
     */
    private val fragments = ArrayList<Fragment>()

    override fun layoutId(): Int {
        return R.layout.activity_card_main
    }

    override fun initView() {
        topBar.setTitle("名片夹")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        uploadCardDialog = loadingDialog("图片上传中")

        fragments.add(CardListFragment())
        fragments.add(CardGroupFragment())
        vpContent.adapter = ViewPagerAdapter(supportFragmentManager)
        // With only two pages, a limit of 1 keeps both fragments alive while switching.
        vpContent.offscreenPageLimit = 1

        vpContent.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Any position other than 0 is treated as the group page, which matches the two
            // entries in fragments.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    topBar.setTitle("名片夹")
                    // This check fires the radio listener below, which sets currentItem to the
                    // page already selected, so both controls end on the same page.
                    rgBottomBar.check(R.id.rbBottomCard)
                } else {
                    topBar.setTitle("群组")
                    rgBottomBar.check(R.id.rbBottomGroup)
                }
            }
        })
        vpContent.currentItem = 0
        // Any checked id other than rbBottomCard selects page 1.
        rgBottomBar.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rbBottomCard) {
                topBar.setTitle("名片夹")
                vpContent.currentItem = 0
            } else {
                topBar.setTitle("群组")
                vpContent.currentItem = 1
            }
        }
        flAddCard.setOnClickListener {
            carmen()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * The crop target is named from the current time in milliseconds, so each tap writes its own
     * file under the DCIM album folder.
     */
    private fun carmen() {
        val file = File("${Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM
        )}/叮叮咚/cardImg-${TimeUtils.getNowMills()}.png")
        // The album folder is created on first use; later calls find it present.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        file.createNewFile()
        val uri = Uri.fromFile(file)

        val options = UCrop.Options()
        // A 25:14 crop frame, so a 1000 px wide crop comes out 560 px high.
        options.withAspectRatio(25f, 14f)
        // The same gesture setting is applied to all three tabs of the crop screen.
        options.setAllowedGestures(0x01, 0x01, 0x01)
        options.setToolbarColor(ContextCompat.getColor(this, R.color.zhihu_primary))
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.zhihu_primary_dark))
        // One image at most, camera allowed, cropped into uri; the picker reports back through
        // onActivityResult with CARD_REQUEST_CODE_CHOOSE.
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .capture(true)
            .crop(true)
            .cropOptions(options)
            .cropUri(uri)
            .captureStrategy(CaptureStrategy(true, "com.emfg.dddsales.fileprovider"))
            .countable(true)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .imageEngine(GlideEngine())
            .forResult(CARD_REQUEST_CODE_CHOOSE)
    }

    private fun cardIndentify(file: File) {
        uploadCardDialog.show()
        val builder = MultipartBody.Builder()
        builder.addFormDataPart("myfiles", file.name, RequestBody.create(MediaType.parse("image/*"), file))
        builder.setType(MultipartBody.FORM)
        Retrofits.api()
            .cardIndentify(builder.build())
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<CardOcrResultBean>() {
                override fun onSuccess(result: ResultBean<CardOcrResultBean>?) {
                    uploadCardDialog.dismiss()
                    // A null result, null data or empty url closes the dialog without any tip or
                    // navigation.
                    result?.let {
                        it.data?.let {
                            if (it.url.isNotEmpty()) {
                                showTipDialog("上传成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                                startActivity(Intent(this@CardMainActivity, AddCardActivity::class.java).putExtra("cardOcrResultBean", result.data))
                            }
                        }
                    }
                }

                override fun onFailure(e: ApiException) {
                    uploadCardDialog.dismiss()
                    showTipDialog("上传失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                }

                // An expired token ends the session through logout instead of showing the failure
                // tip.
                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or any other request code is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == CARD_REQUEST_CODE_CHOOSE) {
            // Only the first path is used, which matches maxSelectable(1); an empty list sends
            // nothing.
            val list = Matisse.obtainPathResult(data)
            if (list.isNotEmpty())
                cardIndentify(File(list[0]))
        }
    }
    /**
     * getItem hands back the instances already in fragments instead of building new ones.
     */
    private inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }
}
