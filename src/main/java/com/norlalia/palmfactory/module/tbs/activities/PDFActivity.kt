/*
 * Opens the local PDF file whose path arrives in the "path" intent extra. All setup happens in
 * initView, starting at the page index 1 given to defaultPage.
 */
package com.norlalia.palmfactory.module.tbs.activities

import android.os.Bundle
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_pdf.*
import java.io.File

class PDFActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_pdf
    }

    override fun initView() {
        val filePath: String = intent.extras.getString("path", "")
        pdfView.fromFile(File(filePath))
            .defaultPage(1)
            .load()
    }

    override fun initData(state: Bundle?) {
    }
}
