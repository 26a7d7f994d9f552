/*
 * Shows one business card fetched by the id passed in the launching intent, and lets the user
 * call, mail, navigate to, copy, save or share its details. `initData` reads the id and calls
 * `getData`. On success `getData` calls `showDataView` to fill and hide rows, then `setListener`
 * to wire taps to the same `CardDetailBean`. Sharing runs a chain: `createShareImg` renders an
 * offscreen layout, `createBitmap` draws it, `saveImageToGallery` writes a PNG, and
 * `shareCardToWx` fetches the mini-program data and opens the share panel. The clipboard is
 * fetched in `initView`, so `initView` must run before any listener uses it.
 */
package com.norlalia.palmfactory.module.card.activities

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.card.bean.CardDetailBean
import com.norlalia.palmfactory.module.card.bean.WXMiniProgramBean
import com.norlalia.palmfactory.utils.ContactUtils
import com.norlalia.palmfactory.utils.DialogHelper
import com.norlalia.palmfactory.widget.drag.DragLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.QMUITopBar

import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback
import cn.sharesdk.wechat.friends.Wechat

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

/**
 * The only mutable state is the card id and the clipboard handle. Each fetched result is passed
 * along as a parameter rather than kept in a field, so every listener reads the bean from the most
 * recent successful load.
 */
class CardDetailActivity : BaseActivity() {

    /**
     * Holds the card id, filled in `initData`. `getData` reads it on every retry, so a retry
     * reloads the same card.
     */
    private var cid: String = ""
    /**
     * Assigned in `initView` and read only by the WeChat copy listener. A tap before `initView`
     * ran would hit an uninitialised lateinit.
     */
    private lateinit var myClipboard: ClipboardManager

    override fun layoutId(): Int {
        return R.layout.activity_card_detail
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Makes the status bar translucent so the layout can draw beneath it.
        QMUIStatusBarHelper.translucent(this)
        myClipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        findViewById<QMUITopBar>(R.id.topBar).run {
            addLeftBackImageButton().setOnClickListener { onBackPressed() }
        }

        findViewById<DragLayout>(R.id.dragLayout).run {
            // The drag range is three fifths of the screen width, with integer division done
            // first. For example, 1080 px gives 1080 / 5 = 216, and 216 * 3 = 648 px.
            setmRange(resources.displayMetrics.widthPixels / 5 * 3)
        }
    }

    /**
     * Asks for the phone permission group before opening the dialer. A rationale dialog is shown
     * first when the system asks for one.
     */
    private fun callPhone(phone: String) {
        PermissionUtils.permission(PermissionConstants.PHONE)
                .rationale { DialogHelper.showRationaleDialog(it) }
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>) {

                        // ACTION_DIAL only pre-fills the number in the dialer, so the user still
                        // has to press call.
                        val intent = Intent(Intent.ACTION_DIAL)
                        val data = Uri.parse("tel:$phone")
                        intent.data = data
                        startActivity(intent)
                    }

                    override fun onDenied(permissionsDeniedForever: MutableList<String>,
                                          permissionsDenied: MutableList<String>) {
                        // A plain denial does nothing. Only a "denied forever" result sends the
                        // user to the app settings dialog, because the system will not prompt
                        // again.
                        if (!permissionsDeniedForever.isEmpty()) {
                            DialogHelper.showOpenAppSettingDialog()
                        }
                    }

                }).request()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The launching intent must carry a "cid" extra. The value goes into a non-null String, so
        // a missing extra fails here rather than later.
        cid = intent.getStringExtra("cid")

        getData()
    }

    private fun getData() {
        // Puts the empty view into its loading state, which covers the card until the request
        // finishes.
        findViewById<QMUIEmptyView>(R.id.emptyView).show(true)
        Retrofits.api()
                .getCardHolderDetail(cid)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<CardDetailBean>() {
                    override fun onTokenInvalid() {
                        // An invalid token ends the session instead of showing the error view.
                        logout()
                    }

                    override fun onFailure(e: ApiException) {
                        // The error view's retry button calls `getData` again with the same `cid`.
                        showErrorEmptyView(findViewById<QMUIEmptyView>(R.id.emptyView), "数据错误", View.OnClickListener { getData() })
                    }

                    override fun onSuccess(result: ResultBean<CardDetailBean>?) {
                        // A successful response with no data counts as an error and shows the same
                        // retryable error view. Listeners are set only after the views are filled,
                        // and only when data exists.
                        if (result?.data != null) {
                            findViewById<QMUIEmptyView>(R.id.emptyView).hide()
                            showDataView(result)
                            setListener(result)
                        } else {
                            showErrorEmptyView(findViewById<QMUIEmptyView>(R.id.emptyView), "数据错误", View.OnClickListener { getData() })
                        }
                    }
                })
    }

    @SuppressLint("SetTextI18n")
    private fun showDataView(result: ResultBean<CardDetailBean>) {

        findViewById<QMUITopBar>(R.id.topBar).run {
            setTitle(result.data.username + "的名片")
        }

        // Without a background image, dragging is turned off, so the empty image area cannot be
        // pulled into view.
        if (result.data.backimg.isNullOrEmpty()) {
            findViewById<DragLayout>(R.id.dragLayout).disableDrag(true)
        } else {
            Glide.with(this)
                    .load(result.data.backimg)
                    .centerCrop()
                    .into(findViewById<ImageView>(R.id.imgBackImage))
        }

        // Without a photo, a text avatar takes the place of the image. It shows the first
        // character of the name, so "Li" shows "L". An empty or null name leaves the text avatar
        // as the layout set it.
        if (result.data.photo.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvAvatar).visibility = View.VISIBLE
            findViewById<QMUIRadiusImageView>(R.id.imgAvatar).visibility = View.GONE
            if (result.data.username != null && result.data.username!!.length > 0) {
                findViewById<TextView>(R.id.tvAvatar).text = result.data.username!!.substring(0, 1)
            }
        } else {
            findViewById<TextView>(R.id.tvAvatar).visibility = View.GONE
            findViewById<QMUIRadiusImageView>(R.id.imgAvatar).visibility = View.VISIBLE
            Glide.with(this)
                    .load(result.data.photo)
                    .centerCrop()
                    .into(findViewById<QMUIRadiusImageView>(R.id.imgAvatar))
        }

        findViewById<TextView>(R.id.tvUserName).text = result.data.username
        findViewById<TextView>(R.id.tvCompany).text = result.data.companyname
        findViewById<TextView>(R.id.tvPosition).text = result.data.position
        findViewById<TextView>(R.id.tvCardPhone).text = result.data.phone
        // The header address shows a placeholder when the address is empty. The detail row below
        // is hidden in that case instead.
        findViewById<TextView>(R.id.tvCardAddress).text = if (result.data.address.isNullOrEmpty()) "暂无地址信息" else result.data.address


        // Each contact row is hidden when its field is empty, and filled otherwise. The hidden
        // row's text view keeps whatever text it had, and the address-book handler later reads
        // those views.
        if (result.data.phone.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.clPhone).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvPhone).text = result.data.phone
        }

        if (result.data.fixphone.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.clFixedPhone).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvFixedPhone).text = result.data.fixphone
        }

        if (result.data.weixin.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.clWechat).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvWechat).text = result.data.weixin
        }

        if (result.data.email.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.clEmail).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvEmail).text = result.data.email
        }

        if (result.data.address.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.clAddress).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvAddress).text = result.data.address
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setListener(result: ResultBean<CardDetailBean>) {
        // The send button starts the share chain. It needs no guard, because `createShareImg`
        // handles empty fields itself.
        findViewById<Button>(R.id.btnSend).run {
            setOnClickListener {
                createShareImg(result.data)
            }
        }

        findViewById<TextView>(R.id.tvCardPhone).run {
            setOnClickListener {
                // The phone, fixed-phone, email, address and WeChat handlers each do nothing on an
                // empty value. This matters for the header views, which are never hidden.
                if (result.data.phone.length > 0) {
                    callPhone(result.data.phone)
                }
            }
        }

        findViewById<TextView>(R.id.tvCardAddress).run {
            setOnClickListener {
                if (result.data.address.length > 0) {
                    // Opens map navigation with the address text and the card's coordinates. Both
                    // address views start the same screen.
                    MapNavigationActivity.start(this@CardDetailActivity, result.data.address, result.data.lat, result.data.lng)
                }
            }
        }

        findViewById<TextView>(R.id.tvPhone).run {
            setOnClickListener {
                if (result.data.phone.length > 0) {
                    callPhone(result.data.phone)
                }
            }
        }

        findViewById<TextView>(R.id.tvFixedPhone).run {
            setOnClickListener {
                if (result.data.fixphone.length > 0) {
                    callPhone(result.data.fixphone)
                }
            }
        }

        findViewById<TextView>(R.id.tvAddress).run {
            setOnClickListener {
                if (result.data.address.length > 0) {
                    MapNavigationActivity.start(this@CardDetailActivity, result.data.address, result.data.lat, result.data.lng)
                }
            }
        }

        findViewById<TextView>(R.id.tvEmail).run {
            setOnClickListener {
                if (result.data.email.length > 0) {
                    // ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse("mailto:" + result.data.email)
                    startActivity(intent)
                }
            }
        }

        findViewById<LinearLayout>(R.id.llWechat).run {
            setOnClickListener {
                if (result.data.weixin.length > 0) {
                    val clipboard = myClipboard
                    // Copies the WeChat id under the clip label "WeChat" and confirms with a short
                    // toast.
                    clipboard.setPrimaryClip(ClipData.newPlainText("WeChat", result.data.weixin))
                    ToastUtils.showShort("复制成功")
                }
            }
        }

        findViewById<TextView>(R.id.tvInsertAddressBook).run {
            setOnClickListener {
                // The guard tests the tapped view's own label, not a card field. The values sent
                // to the contact come from the on-screen text views filled by `showDataView`, so
                // they reflect what is displayed, trimmed of whitespace.
                if (this@CardDetailActivity.findViewById<TextView>(R.id.tvInsertAddressBook).text.toString().trim().length > 0) {
                    val name = this@CardDetailActivity.findViewById<TextView>(R.id.tvUserName).text.toString().trim()
                    val mobilePhone = this@CardDetailActivity.findViewById<TextView>(R.id.tvPhone).text.toString().trim()
                    val tel = this@CardDetailActivity.findViewById<TextView>(R.id.tvFixedPhone).text.toString().trim()
                    val email = this@CardDetailActivity.findViewById<TextView>(R.id.tvEmail).text.toString().trim()
                    val org = this@CardDetailActivity.findViewById<TextView>(R.id.tvCompany).text.toString().trim()
                    addContactInfo(name, mobilePhone, tel, email, org)
                }
            }
        }


    }

    @SuppressLint("CheckResult")
    private fun addContactInfo(name: String, mobilePhone: String, tel: String, email: String, org: String) {
        // The contact insert runs on the io scheduler. Success is ignored by the subscriber, and
        // an error is shown as a toast.
        Flowable.create(FlowableOnSubscribe<Boolean> {
            try {
                // Any exception from the insert reaches the subscriber's error branch through
                // `onError`. Without this catch, the exception would escape the emitter instead.
                ContactUtils.addContact(this@CardDetailActivity, name, mobilePhone, tel, email, org)
                it.onNext(true)
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }, {
                    ToastUtils.showShort("保存失败")
                })
    }

    /**
     * Fetches the WeChat mini-program data for the card, passing the constant "1" and the card id.
     * A loading dialog is shown while the request runs. When the response has no data, nothing
     * happens and the user gets no message.
     */
    private fun shareCardToWx(cardholderId: String, imgUrl: String) {
        Retrofits.api()
                .getWXMiniProgramObject("1", cardholderId)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<WXMiniProgramBean>(loadingDialog()) {
                    override fun onTokenInvalid() {
                        logout()
                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort("分享失败")
                    }

                    override fun onSuccess(result: ResultBean<WXMiniProgramBean>?) {
                        if (result?.data != null) {
                            OnekeyShare().run {
                                setPlatform(Wechat.NAME)
                                // The share title is built from the name currently shown on
                                // screen, not from the bean.
                                setTitle("${findViewById<TextView>(R.id.tvUserName).text}-叮叮咚名片")
                                setImagePath(imgUrl)
                                setUrl(result.data.webpageUrl)
                                // For the Wechat platform, the callback overwrites the share
                                // parameters with the mini-program's URL, user name and path. Any
                                // other platform keeps the generic values set above.
                                setShareContentCustomizeCallback(
                                        ShareContentCustomizeCallback { platform, paramsToShare ->
                                            if (platform!!.name == "Wechat") {
                                                paramsToShare.url = result.data.webpageUrl
                                                paramsToShare.shareType = 11
                                                paramsToShare.wxUserName = result.data.userName
                                                paramsToShare.wxPath = result.data.path
                                            }
                                        })
                                show(this@CardDetailActivity)
                            }
                        }
                    }
                })
    }

    @SuppressLint("SetTextI18n")
    private fun createShareImg(bean: CardDetailBean) {
        // The share layout is inflated with no parent and is never attached to the window, so it
        // has to be measured and laid out by hand in `createBitmap`.
        val contentView = LayoutInflater
                .from(this)
                .inflate(R.layout.layout_share_card_img, null, false)

        // The posted runnable runs only after this method returns. By then the synchronous text
        // assignments below have already filled the layout. Capture, save and share then happen on
        // the main thread, and sharing starts only when a non-empty path comes back.
        Handler().postDelayed({
            val clShareImg = contentView.findViewById<View>(R.id.clShareImg)
            val bitmap = createBitmap(clShareImg)
            val imgUrl = saveImageToGallery(bitmap)
            if (imgUrl.isNotEmpty()) {
                shareCardToWx(bean.cardholderid, imgUrl)
            }
        }, 100)

        contentView.findViewById<TextView>(com.emfg.dddsales.R.id.tvCompany).text = bean.companyname
        contentView.findViewById<TextView>(com.emfg.dddsales.R.id.tvUserName).text = bean.username
        contentView.findViewById<TextView>(com.emfg.dddsales.R.id.tvPosition).text = bean.position
        contentView.findViewById<TextView>(com.emfg.dddsales.R.id.tvPhone).text = bean.phone
        // An empty address becomes a placeholder, so the rendered card never shows a blank address
        // line.
        contentView.findViewById<TextView>(com.emfg.dddsales.R.id.tvAddress).text = if (bean.address.length == 0) "暂无地址信息" else bean.address
    }

    private fun createBitmap(v: View): Bitmap {

        // Forces an exact size of 260 by 140 dp whatever the layout asks for. Calling `layout`
        // next gives the view real bounds, so `width` and `height` are non-zero when the bitmap is
        // created.
        v.measure(View.MeasureSpec.makeMeasureSpec(QMUIDisplayHelper.dpToPx(260), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(QMUIDisplayHelper.dpToPx(140), View.MeasureSpec.EXACTLY))
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // Fills the canvas with white first, so transparent areas of the layout come out white
        // rather than transparent in the PNG.
        c.drawColor(Color.WHITE)

        v.draw(c)
        return bmp
    }

    private fun saveImageToGallery(bitmap: Bitmap): String {
        // Writes to a fixed folder under the public DCIM directory. Each file is named with the
        // current time in milliseconds, so repeated shares do not overwrite one another.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() +
                "/叮叮咚/share-${TimeUtils.getNowMills()}.png")
        // Creates the folder on first use. Without it, `createNewFile` would throw.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }

        var fos: FileOutputStream? = null
        try {
            file.createNewFile()
            fos = FileOutputStream(file)
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)

            fos.flush()

            // After the file is written, it is also registered with the media store, and a scanner
            // broadcast is sent so gallery apps can see it.
            MediaStore.Images.Media.insertImage(contentResolver, file.path, file.name, "")
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))


        } catch (e: Exception) {
            // Any write failure is shown as a toast; the caller gets an empty path when nothing was
            // written.
            val toast = Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT)
            toast.show()
            // A failure after bytes were written, for example in the media-store insert, still
            // falls through. In that case the method returns the path of the partly handled file.
            if (file.length() == 0L) return ""
        } finally {
            // The stream is closed on every path, including after an exception.
            fos?.close()
        }

        return file.path
    }
}
