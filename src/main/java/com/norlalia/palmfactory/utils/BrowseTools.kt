/*
 * Routes a file path or a content reference to the screen that shows it. openFile picks a viewer
 * activity by testing the path against the FileTools type checks in a fixed order, and passes the
 * path as the "path" extra. skip builds an ARouter route from a numeric type code, with the id as
 * an extra. Both methods use the caller's Context, while the companion context is set only by
 * init.
 */
package com.norlalia.palmfactory.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.tbs.activities.PDFActivity
import com.norlalia.palmfactory.module.tbs.activities.SinglePictureActivity
import com.norlalia.palmfactory.module.tbs.activities.SingleVideoActivity
import com.norlalia.palmfactory.module.tbs.activities.TbsReaderActivity

/**
 * 浏览工具类
 */
class BrowseTools {
    companion object {
        /**
         * lateinit, so reading it before init runs throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context

        fun init(content: Context) {
            context = content
        }

        /**
         * 打开文件
         * @param path 文件路径
         * @param title 文件名称
         */
        fun openFile(context: Context, path: String, title: String = "") {
            path.run {
                // The first matching branch wins, and each test is a substring check on the whole
                // lowercased path. For example, "Report.PDF" lowercases to "report.pdf", matches
                // isPDFType and opens PDFActivity without reaching the office or image tests.
                when {
                    FileTools.isPDFType(this) -> context.startActivity(
                        Intent(context, PDFActivity::class.java)
                            .putExtra("path", this)
                    )
                    FileTools.isOfficeType(this) -> context.startActivity(
                        Intent(context, TbsReaderActivity::class.java)
                            .putExtra("path", this)
                    )
                    FileTools.isImgType(this) -> {
                        context.startActivity(
                            Intent(context, SinglePictureActivity::class.java)
                                .putExtra("path", this)
                        )
                        (context as Activity).overridePendingTransition(
                            R.anim.fade_in,
                            R.anim.fade_out
                        )
                    }
                    FileTools.isVideoType(this) -> context.startActivity(
                        Intent(context, SingleVideoActivity::class.java)
                            .putExtra("path", this)
                            .putExtra("title", title)
                    )
                    else -> {
                        // Reached for paths matching none of the four checks; nothing is launched.
                        ToastUtils.showShort("不支持改文件类型")
                    }
                }
            }
        }

        /**
         * 跳转
         * @param type 类型 1产品，2案例，5企业简介
         * @param id 类型id
         */
        fun skip(context: Context, type: Int, id: String) {
            // Codes other than 1, 2 and 5 match no branch and do nothing.
            when (type) {
                1 -> {
                    ARouter.getInstance().build("/product/products/detail")
                        .withString("id", id)
                        .navigation()
                }
                2 -> {
                    ARouter.getInstance().build("/example/examples/detail")
                        .withString("id", id)
                        .navigation()
                }
                5 -> {
                    ARouter.getInstance().build("/company/introductions/detail")
                        .withString("id", id)
                        .withString("logo", "")
                        .navigation()
                }
            }

        }

    }
}
