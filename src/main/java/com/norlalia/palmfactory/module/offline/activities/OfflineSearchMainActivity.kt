/*
 * Runs the offline search screen: a search field, an OfflineInfoSearchFragment in flContent, and a
 * storage capacity strip. Pressing the keyboard search key posts the trimmed query on RxBus as an
 * OfflineSearchEvent. The strip is filled once during data setup and refreshed on every
 * DelFileEvent, using the same calculation as OfflineMainActivity.
 */
package com.norlalia.palmfactory.module.offline.activities

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.offline.fragments.OfflineInfoSearchFragment
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.DelFileEvent
import com.norlalia.palmfactory.rxbus.event.OfflineSearchEvent
import com.norlalia.palmfactory.utils.StorageUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.NumberFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_offline_search_main.*

class OfflineSearchMainActivity : BaseActivity() {

    override fun layoutId() = R.layout.activity_offline_search_main

    override fun initView() {
        flBack.setOnClickListener { onBackPressed() }
        initTabBar()
        switchFragment(OfflineInfoSearchFragment(),R.id.flContent)
        flCapacity.visibility = View.VISIBLE
    }

    override fun initData(savedInstanceState: Bundle?) {
        //订阅删除事件
        initRxBus()
        //获取系统容量
        readSystemCapacity()
    }

    private fun initTabBar() {
        flBack.setOnClickListener { onBackPressed() }
        // Clearing the field posts no event; a new search runs only from the keyboard action.
        imgDelete.setOnClickListener {
            edtSearch.setText("")
        }
        // Only the IME search action is consumed by returning true; other actions return false and
        // keep their default handling.
        edtSearch.setOnEditorActionListener { v, actionId, event ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A blank or whitespace-only query shows a toast instead of posting, so no
                // OfflineSearchEvent sent from here carries empty text.
                if (edtSearch.text.toString().trim().isEmpty()) {
                    Toast.makeText(this,"请输入需要检索内容",Toast.LENGTH_SHORT).show()
                } else {
                    RxBus.get().post(OfflineSearchEvent(1,edtSearch.text.toString().trim()))
                }
                true
            } else {
                false
            }
        }
    }

    private fun initRxBus() {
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

        tvCapacity.text = String.format("总空间%s%s/剩余%s%s",total.value.toInt(),total.suffix,free.value.toInt(),free.suffix)

        val numberFormat = NumberFormat.getInstance(Locale.US)
        numberFormat.maximumFractionDigits = 0
        // This is the free-space percentage rounded to a whole number, e.g. 48 free of 64 total
        // gives 75. A zero total gives non-numeric text, and the bar falls back to 0.
        val result = numberFormat.format(ssi.free.toFloat() / ssi.total * 100)
        progressBar.progress = result.toIntOrNull() ?: 0
    }
}
