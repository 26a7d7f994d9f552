/*
 * Shows the offline-management screen: a top bar with back and search buttons, an
 * OfflineInfoFragment in flContent, and a storage capacity strip. During data setup it reads
 * device storage once. It also subscribes to DelFileEvent on RxBus and rereads storage on every
 * such event, so the text and bar follow deleted files.
 */
package com.norlalia.palmfactory.module.offline.activities

import android.os.Bundle
import android.view.View
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.offline.fragments.OfflineInfoFragment
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.DelFileEvent
import com.norlalia.palmfactory.utils.StorageUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.NumberFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_offline_main.*

class OfflineMainActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_offline_main

    override fun initView() {
        //初始化顶部tab
        topBar.setTitle("离线管理")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        // The search button opens OfflineSearchMainActivity, which shows the same capacity strip
        // with its own copy of this refresh logic.
        topBar.addRightImageButton(R.drawable.search2, R.id.qmui_right_img_search).setOnClickListener { startActivity(OfflineSearchMainActivity::class.java) }
        switchFragment(OfflineInfoFragment(),R.id.flContent)
        flCapacity.visibility = View.VISIBLE
    }

    override fun initData(savedInstanceState: Bundle?) {
        //订阅删除事件
        initRxBus()
        //获取系统容量
        readSystemCapacity()
    }

    private fun initRxBus() {
        // Events are delivered on the main thread because the handler writes to tvCapacity and
        // progressBar.
        RxBus.get().toObservable(DelFileEvent::class.java)
            .compose(bindToLifecycle<DelFileEvent>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                readSystemCapacity()
            }
    }

    private fun readSystemCapacity() {
        //获取系统存储信息
        val ssi = StorageUtil.getSystemSpaceInfo(this)
        //获取总空间储量
        val total = StorageUtil.convertStorageSize(ssi.total)
        //获取剩余空间储量
        val free = StorageUtil.convertStorageSize(ssi.free)

        // toInt cuts off any fraction of the converted sizes, so a converted value of 7.8 is shown
        // as 7 before its suffix.
        tvCapacity.text = String.format("总空间%s%s/剩余%s%s",total.value.toInt(),total.suffix,free.value.toInt(),free.suffix)

        val numberFormat = NumberFormat.getInstance(Locale.US)
        numberFormat.maximumFractionDigits = 0
        // Percentage of space still free, rounded to a whole number so toIntOrNull can parse it;
        // e.g. 32 free of 128 total gives 25.
        val result = numberFormat.format(ssi.free.toFloat() / ssi.total * 100)
        // When ssi.total is 0 the division gives NaN or infinity, whose formatted text is not an
        // integer, so the bar falls back to 0.
        progressBar.progress = result.toIntOrNull() ?: 0
    }
}
