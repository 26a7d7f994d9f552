/*
 * Gives app fragments a shared base. onCreateView inflates the layout from layoutId().
 * onActivityCreated then injects router arguments and calls initView, initData and lazyLoad in
 * that order. lazyLoad also runs from setUserVisibleHint and onResume whenever the user visibility
 * hint is true, so it can fire several times. The other helpers start activities, swap child
 * fragments in a container while tracking which one is shown, show confirm, tip and loading
 * dialogs, log out to the login screen and fill empty views with a retry action.
 */
package com.norlalia.palmfactory.module.base.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.module.login.activities.LoginActivity1
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.XEmptyView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * 类描述：Fragment基类
 *
 *
 */
abstract class BaseFragment : RxBaseFragment() {
    /**
     * 标志位，标志已经初始化完成
     */
    protected var isPrepared: Boolean = false
    /**
     * Assigned in onCreateView; reading it earlier throws because it is lateinit.
     */
    private lateinit var contentView: View

    /**
     * Nothing in this class sets it; subclasses can use it so that the repeated lazyLoad calls do
     * their work only once.
     */
    protected var alreadyLoad: Boolean = false
    private var loadingDialog: QMUITipDialog? = null


    /**
     * 当前显示的子Fragment
     */
    private var currentFragment: Fragment? = null

    /**
     * 当前用户可见
     */
    protected var isVisible_: Boolean = false

    /**
     * As a fun interface it accepts a lambda, while OnDialogNegative below needs an object
     * expression.
     */
    fun interface OnDialogPositive{
        fun onPositive()
    }
    interface OnDialogNegative{
        fun onNegative()
    }

    protected abstract fun layoutId() : Int
    protected abstract fun initView(contentView: View)
    protected abstract fun initData(savedInstanceState: Bundle?)
    protected abstract fun lazyLoad()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        contentView = inflater.inflate(layoutId(), container, false)
        loadingDialog = QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resources.getString(com.norlalia.palmfactory.R.string.dialog_loading)).create()
        return contentView
    }

    /**
     * initView and initData run before lazyLoad, so lazyLoad sees a ready view and data, and
     * isPrepared is already true for it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        isPrepared = true
        ARouter.getInstance().inject(this)
        initView(contentView)
        initData(savedInstanceState)
        // 懒加载
        lazyLoad()
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * The hint can arrive before onCreateView, while isPrepared is still false, and lazyLoad is
     * called then too.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint) {
            isVisible_ = true
            onVisible()
        } else {
            isVisible_ = false
        }
    }

    /**
     * Resuming while visible calls lazyLoad again, so one visible fragment gets a lazyLoad call on
     * every resume.
     */
    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            isVisible_ = true
            onVisible()
        } else {
            isVisible_ = false
        }
    }


    protected fun onVisible() {
        lazyLoad()
    }

    fun startActivity(target: Class<out Activity>) {
        startActivity(target, null)
    }

    protected fun startActivity(target: Class<out Activity>, bundle: Bundle?) {
        val intent = Intent(context, target)
        if (bundle != null)
            intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Example: switch to A adds A; switch to B hides A and adds B; switch to A again hides B and
     * shows A, because A is already added.
     */
    protected fun switchFragment(fragment: Fragment, layoutId: Int) {
        val transaction = childFragmentManager.beginTransaction()
        // Passing the fragment already shown commits nothing, and the begun transaction is
        // dropped.
        if (fragment !== currentFragment) {
            // 当前布局当前没有显示任何Fragment，则直接添加Fragment
            if (currentFragment == null) {
                transaction.add(layoutId, fragment).commitAllowingStateLoss()
                this.currentFragment = fragment
                return
            }
            // 如果新的Fragment没有被添加，则隐藏当前Fragment并添加新的Fragment
            // 否则隐藏当前Fragment，并显示新的Fragment
            if (!fragment.isAdded)
                transaction.hide(currentFragment!!).add(layoutId, fragment).commitAllowingStateLoss()
            else
                transaction.hide(currentFragment!!).show(fragment).commitAllowingStateLoss()
        }
        // Runs after a hide-and-add or hide-and-show commit, so the next switch hides this
        // fragment.
        this.currentFragment = fragment
    }

    fun showSimpleDialog(msg: String, positive: OnDialogPositive) {
        showSimpleDialog(msg, positive, object : BaseFragment.OnDialogNegative {
            override fun onNegative() {

            }
        })
    }
    protected fun showSimpleDialog(msg: String) {
        showSimpleDialog(msg, object : BaseFragment.OnDialogPositive {
            override fun onPositive() {

            }
        })
    }
    protected fun showSimpleDialog(msg: String, positive: OnDialogPositive, negative: OnDialogNegative) {
        activity?.run {
            // Because run is inline, this return leaves showSimpleDialog itself, so no dialog is
            // built for a finishing activity; with no activity attached it goes on.
            if (isFinishing) return
        }
        QMUIDialog.MessageDialogBuilder(context)
                .setTitle(R.string.dialog_title)
                .setMessage(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addAction(R.string.dialog_negative, QMUIDialogAction.ActionListener { dialog, index ->
                    dialog.dismiss()
                    negative.onNegative()
                })
                .addAction(R.string.dialog_positive, QMUIDialogAction.ActionListener { dialog, index ->
                    dialog.dismiss()
                    positive.onPositive()
                })
                .create(R.style.QMUI_Dialog).show()
    }


    protected fun showTipDialog(tip: String) {
        showTipDialog(tip, QMUITipDialog.Builder.ICON_TYPE_NOTHING)
    }

    /**
     * 显示浮动窗
     *
     * @param msg  文本
     * @param icon 图标类型
     */
    fun showTipDialog(msg: String, icon: Int = 0) {
        activity?.run {
            if (isFinishing) return
        }
        val builder = QMUITipDialog.Builder(context)
        builder.setTipWord(msg)
        // Only a positive icon type reaches the builder, so the default 0 shows text alone.
        if (icon > 0)
            builder.setIconType(icon)
        val dialog = builder.create()

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // The tip closes itself after 500 ms unless its activity is destroyed by then. The handler
        // uses the calling thread's looper.
        val host = activity
        Handler().postDelayed({
            if (host?.isDestroyed == false) dialog.dismiss()
        }, 500)
    }


    /**
     * 创建加载对话框
     */
    fun loadingDialog(): QMUITipDialog {
        return loadingDialog(null)
    }

    /**
     * Builds a new loading dialog on each call and returns it unshown, so the caller must show and
     * dismiss it.
     */
    fun loadingDialog(msg: String?): QMUITipDialog {
            val builder =  QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            // A null or empty msg falls back to the dialog_loading string; any other text is used
            // as given.
            val dialog = builder.setTipWord(
                 if (msg == null || msg.isEmpty()) {
                     resources.getString(R.string.dialog_loading)
                 } else {
                     msg
                 }
            ).create()
            return  dialog
    }

    /**
     * 退出登录并跳转到登录页
     */
    fun logout() {
        // The stored user is cleared before the login screen starts.
        UserManager.ins.logout()
        val intent = Intent(activity, LoginActivity1::class.java)
        // With CLEAR_TOP, if LoginActivity1 is already in the task, the activities above it are
        // finished.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }


    /**
     * 显示错误提示布局
     *
     * @param emptyView 空布局
     * @param title     错误信息
     * @param listener  点击重试的监听
     */
    protected fun showErrorEmptyView(emptyView: QMUIEmptyView,title: String, listener: View.OnClickListener) {
        emptyView.show(false, title, "", "点击重试", listener)
    }
    fun showErrorEmptyView(emptyView: XEmptyView, title: String,image: Int, listener: View.OnClickListener) {
        emptyView.show(false, title, 0, "点击重试", listener)
    }

    /**
     * 替换Fragment
     */
    fun replaceFragment(containerId: Int,fragment: Fragment){
        // Uses the child manager, so the container must be in this fragment's layout;
        // currentFragment is left unchanged here.
        val fragmentManager = childFragmentManager //support v4
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(containerId, fragment)
        transaction.commitAllowingStateLoss()
    }

}
