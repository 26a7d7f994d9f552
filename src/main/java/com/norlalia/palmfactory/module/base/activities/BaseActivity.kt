/*
 * Base class for the app's activities. onCreate injects router fields, sets the subclass layout,
 * switches the status bar to light mode and then calls initView and initData, in that order. It
 * also offers helpers for starting activities, confirm and tip dialogs, the soft keyboard,
 * swapping fragments by hide and show, logging out and showing retry views. It reports resume and
 * pause to the analytics agent, and a shared handler auto-dismisses tip dialogs, with its pending
 * callbacks cleared in onDestroy.
 */
package com.norlalia.palmfactory.module.base.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.alibaba.android.arouter.launcher.ARouter
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.module.login.activities.LoginActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.XEmptyView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.dialog.XClockTipDialog
import com.umeng.analytics.MobclickAgent

abstract class BaseActivity : RxBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before initView and initData, so router-supplied fields are already
        // filled when subclasses read them there.
        ARouter.getInstance().inject(this)
        setContentView(layoutId())

        // The layout is set before initView, so views can be looked up there, and initData runs
        // only after the views exist.
        initCore()
        initView()
        initData(savedInstanceState)
    }

    private fun initCore() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    protected abstract fun layoutId(): Int

    protected abstract fun initView()

    protected abstract fun initData(savedInstanceState: Bundle?)

    protected fun startActivity(target: Class<out Activity>) {
        startActivity(target, null)
    }

    /**
     * A null bundle starts the target without extras.
     */
    protected fun startActivity(target: Class<out Activity>, bundle: Bundle?) {
        var intent = Intent(this, target)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    protected fun showSimpleDialog(msg: String) {
        showSimpleDialog(msg, object : BaseActivity.OnDialogPositive {
            override fun onPositive() {
            }
        })
    }

    /**
     * The negative action is a no-op here, though both buttons still dismiss the dialog.
     */
    fun showSimpleDialog(msg: String, positive: OnDialogPositive) {
        showSimpleDialog(msg, positive, object : OnDialogNegative {
            override fun onNegative() {
            }

        })
    }

    /**
     * The dialog ignores back presses and outside touches, so the user must pick one of the two
     * actions. Each action dismisses the dialog before running its callback, and a null negative
     * callback just closes the dialog.
     */
    protected fun showSimpleDialog(msg: String, positive: OnDialogPositive, negative: OnDialogNegative?) {
        QMUIDialog.MessageDialogBuilder(this)
                .setTitle(R.string.dialog_title)
                .setMessage(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addAction(R.string.dialog_negative) { dialog, _ ->
                    dialog.dismiss()
                    negative?.onNegative()
                }
                .addAction(R.string.dialog_positive) { dialog, _ ->
                    dialog.dismiss()
                    positive.onPositive()
                }
                .create(R.style.QMUI_Dialog).show()
    }


    fun loadingDialog(): QMUITipDialog {
        return loadingDialog(null)
    }

    /**
     * A null or empty message falls back to the default loading string. The dialog is only
     * created, so the caller must show and dismiss it.
     */
    fun loadingDialog(msg: String?): QMUITipDialog {
        val builder = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
        if (msg.isNullOrEmpty()) {
            builder.setTipWord(resources.getString(R.string.dialog_loading))
        } else {
            builder.setTipWord(msg)
        }
        return builder.create()
    }

    protected fun showKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the current state, so it hides the keyboard if it is already
        // showing.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    protected fun hideKeyboard() {
        // A focused view is needed for the window token; with nothing focused, no hide is
        // requested.
        val v = currentFocus
        if (v != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * This is the fragment last shown by switchFragment. The others stay added but hidden, so they
     * keep their state.
     */
    private var currentFragment: Fragment? = null

    /**
     * Trace: with A, then B, then A, the first call adds A, the second hides A and adds B, and the
     * third hides B and shows the already added A. Passing the current fragment again commits
     * nothing.
     */
    protected fun switchFragment(fragment: Fragment, layoutId: Int) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        if (fragment != currentFragment) {
            if (currentFragment == null) {
                // commitAllowingStateLoss avoids an exception when committing after the state has
                // been saved, at the cost that the change can be lost on restore.
                ft.add(layoutId, fragment).commitAllowingStateLoss()
                this.currentFragment = fragment
                return
            }
            if (!fragment.isAdded) {
                ft.hide(this.currentFragment!!).add(layoutId, fragment).commitAllowingStateLoss()
            } else {
                ft.hide(this.currentFragment!!).show(fragment).commitAllowingStateLoss()
            }
        }

        this@BaseActivity.currentFragment = fragment
    }

    private val tipHandler = Handler()

    protected fun showTipDialog(msg: String) {
        showTipDialog(msg, 0)
    }

    /**
     * An icon of 0 or less shows only the text.
     */
    fun showTipDialog(msg: String, icon: Int = 0) {
        if (isFinishing) {
            return
        }

        val builder = QMUITipDialog.Builder(this)

        builder.setTipWord(msg)
        if (icon > 0) {
            builder.setIconType(icon)
        }
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.show()

        // Dismiss the tip automatically after one second
        tipHandler.postDelayed({ dialog.dismiss() }, 1000)
    }

    protected fun showXTipDialog(msg: String) {
        showXTipDialog(msg, 0)
    }

    /**
     * Like showTipDialog, but it builds an XClockTipDialog and posts no delayed dismissal.
     */
    protected fun showXTipDialog(msg: String, icon: Int = 0) {
        if (isFinishing) {
            return
        }
        val builder = XClockTipDialog.Builder(this)

        builder.setTipWord(msg)
        if (icon > 0) {
            builder.setIconType(icon)
        }
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.show()
    }

    /**
     * Home or up closes the activity. Returning true for every item marks all menu selections as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }


    interface OnDialogPositive {
        fun onPositive()
    }

    interface OnDialogNegative {
        fun onNegative()
    }

    /**
     * The session is cleared first. CLEAR_TOP removes any activities above an existing
     * LoginActivity in the task, and this activity then finishes itself.
     */
    fun logout() {
        UserManager.ins.logout()

        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /**
     * false is the loading flag, the detail text is left empty, and the button shows a retry label
     * wired to the listener.
     */
    fun showErrorEmptyView(emptyView: QMUIEmptyView, title: String, listener: View.OnClickListener) {
        emptyView.show(false, title, "", "点击重试", listener)
    }


    fun showErrorEmptyView(emptyView: XEmptyView, title: String, image: Int, listener: View.OnClickListener) {
        emptyView.show(false, title, image, "点击重试", listener)
    }


    override fun onResume() {
        super.onResume()

        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()

        MobclickAgent.onPause(this);
    }

    override fun onDestroy() {
        // Pending tip dismissals are dropped before super, so none runs after the activity is
        // destroyed.
        tipHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }


}
