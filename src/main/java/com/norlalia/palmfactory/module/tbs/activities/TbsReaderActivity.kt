/*
 * Shows a local document file in a TbsReaderView, taking the file path from the "path" extra and
 * hiding the top bar. displayFile asks the view to preOpen the type taken from the file's
 * extension. It opens the file only if preOpen returns true, passing a temp folder on external
 * storage.
 */
package com.norlalia.palmfactory.module.tbs.activities

import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.tencent.smtt.sdk.TbsReaderView
import kotlinx.android.synthetic.main.activity_tbs_reader.*
import java.io.File

class TbsReaderActivity : BaseActivity() {

    private lateinit var readerView: TbsReaderView

    override fun layoutId(): Int {
        return R.layout.activity_tbs_reader
    }

    override fun initView() {
        topBar.visibility = View.GONE

        // The callback ignores every action the reader reports.
        readerView = TbsReaderView(this, object : TbsReaderView.ReaderCallback {
            override fun onCallBackAction(actionType: Int?, args: Any?, result: Any?) {
            }
        })


        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        llContent.addView(readerView, params)
    }

    override fun initData(state: Bundle?) {
        // A missing intent, extras or key all become an empty path, which in turn gives an empty
        // file type.
        val path: String? = intent?.extras?.getString("path", "")
        displayFile(path ?: "")
    }

    private fun displayFile(filePath: String) {
        val mFile = File(filePath)
        val bundle = Bundle()
        bundle.putString("filePath", mFile.path)
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        // The temporary working folder is "temp" directly under the external storage root.
        bundle.putString("tempPath", externalStorageDirectory.path + File.separator + "temp")
        val ret = readerView.preOpen(getFileType(mFile.path), false)
        if (ret) {
            readerView.openFile(bundle)
        }

    }

    private fun getFileType(path: String): String {
        var str = ""
        if (TextUtils.isEmpty(path)) {
            return str
        }
        // The extension is the text after the last dot: "/docs/report.docx" gives "docx", and a
        // path with no dot gives "".
        val i = path.lastIndexOf('.')
        if (i <= -1) {
            return str
        }

        str = path.substring(i + 1)
        return str
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reader view is stopped only after the activity's own teardown has run.
        readerView.onStop()
    }

}
