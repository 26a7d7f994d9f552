/*
 * Shows one member's card inside a card group and lets the viewer act on it. The group and member
 * come from the cid and uid extras. initData reads the extras and calls getData, and getData
 * passes a successful response to showDetail. showDetail fills the views, decides whether contact
 * details are visible, and wires click handlers that dial, open map navigation, compose mail, copy
 * the WeChat id or add a phone contact. The bottom button either saves the card through
 * insertCardHolder or, once saved, builds a share image with createShareImg, writes it to the
 * gallery and hands its path to shareCardToWx. Network calls are bound to the activity lifecycle,
 * run on the io scheduler, deliver on the main thread and call logout when the token is invalid.
 */
package com.norlalia.palmfactory.module.card.activities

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
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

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
import com.norlalia.palmfactory.module.card.bean.CardGroupMemberDetailBean
import com.norlalia.palmfactory.module.card.bean.WXMiniProgramBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.AddCardEvent
import com.norlalia.palmfactory.rxbus.event.DeleteGroupMemberEvent
import com.norlalia.palmfactory.utils.ContactUtils
import com.norlalia.palmfactory.utils.DialogHelper
import com.norlalia.palmfactory.widget.drag.DragLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

import cn.sharesdk.framework.Platform
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat

import kotlinx.android.synthetic.main.activity_card_group_member_detail.*

class CardGroupMemberDetailActivity : BaseActivity() {

    // Filled from the intent in initData and sent unchanged to getCardGroupMemberDetail and
    // deleteCardGroupMember.
    private var cid = ""
    private var uid = ""
    // Defaults to 2 when the extra is absent; showDetail only treats the value 1 as granting
    // visibility, so any other value leaves the decision to the fetched bean.
    private var isHost = 2 // 是否群主
    // Assigned in initView and used by the WeChat copy handler that showDetail installs.
    private lateinit var myClipboard: ClipboardManager
    // Holds the last bean passed to showDetail; the share branch of btnSend reads it, and it stays
    // null until the first successful load.
    internal var cardBean: CardGroupMemberDetailBean? = null
    // Sets a translucent status bar, gets the clipboard for later WeChat copies, and wires back
    // navigation, the drag range and the remove-member confirmation.
    override fun initView() {
        QMUIStatusBarHelper.translucent(this)
        myClipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        val dragLayout = findViewById<DragLayout>(R.id.dragLayout)
        // The range is three fifths of the screen width, and the integer division runs before the
        // multiply: 1080 px gives 1080 / 5 = 216, times 3 = 648, while 1079 px gives 215 * 3 =
        // 645.
        dragLayout.setmRange(resources.displayMetrics.widthPixels / 5 * 3)
        tvQuitGroup.setOnClickListener {
            // The removal request is sent only after the user confirms; dismissing the dialog
            // sends nothing.
            showSimpleDialog("你确定将该名片移出名片组吗？", object : OnDialogPositive {
                override fun onPositive() {
                    deleteCardGroupMember()
                }
            })
        }
    }

    // Asks the server to remove member uid from group cid while a loading dialog shows. A non-null
    // result posts DeleteGroupMemberEvent and then leaves the screen. A null result does nothing
    // visible, and an API failure only shows a tip, so the screen stays open.
    internal fun deleteCardGroupMember() {
        Retrofits.api().deleteCardGroupMember(cid, uid)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(loadingDialog("正在移出")) {
                override fun onSuccess(result: ResultBean<Any>?) {
                    if (result != null) {
                        RxBus.get().post(DeleteGroupMemberEvent())
                        onBackPressed()
                    }
                }

                override fun onFailure(e: ApiException) {
                    showTipDialog("移出失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                }

                override fun onTokenInvalid() {
                    logout()
                }

            })
    }

    // The first load starts only after all three extras have been read, so getData always uses the
    // ids from this intent.
    override fun initData(bundle: Bundle?) {
        cid = intent.getStringExtra("cid")
        uid = intent.getStringExtra("uid")
        isHost = intent.getIntExtra("isHost", 2)
        getData()
    }

    // After the phone permission group is granted, opens the dialer with a tel: URI; ACTION_DIAL
    // only fills in the number and the user still places the call. A denial forever opens the
    // app-settings dialog, and an ordinary denial does nothing.
    private fun callPhone(phone: String) {
        PermissionUtils.permission("android.permission-group.PHONE")
            .rationale(DialogHelper::showRationaleDialog)
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: MutableList<String>) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" + phone)
                    startActivity(intent)
                }

                override fun onDenied(
                    permissionsDeniedForever: MutableList<String>,
                    permissionsDenied: MutableList<String>
                ) {
                    if (permissionsDeniedForever.isNotEmpty()) {
                        DialogHelper.showOpenAppSettingDialog()
                    }
                }

            })
            .request()
    }

    // Shows emptyView in its loading state, then requests the detail. A response with data hides
    // emptyView and renders the data. A missing data field and an API failure both show the same
    // error view, whose retry action calls getData again with the same cid and uid.
    internal fun getData() {
        emptyView.show(true)
        Retrofits.api().getCardGroupMemberDetail(cid, uid)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<CardGroupMemberDetailBean>() {
                override fun onSuccess(result: ResultBean<CardGroupMemberDetailBean>?) {
                    val data: CardGroupMemberDetailBean? = result?.data
                    if (data != null) {
                        emptyView.hide()
                        showDetail(data)
                    } else {
                        showErrorEmptyView(
                            emptyView, "数据错误"
                        ) { getData() }
                    }
                }

                override fun onFailure(e: ApiException) {
                    showErrorEmptyView(
                        emptyView, "数据错误"
                    ) { getData() }
                }

                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    // Stores the bean in cardBean and renders the header, avatar and card face. Contact fields and
    // their handlers are set up only when the viewer may see them. Otherwise drag is disabled,
    // placeholders replace the phone and address, and hideEmptyView covers the details.
    internal fun showDetail(data: CardGroupMemberDetailBean) {
        cardBean = data
        topBar.setTitle("${data.memberDetail.realname}的名片")
        Glide.with(this)
            .load(data.memberDetail.backimg)
            .centerCrop()
            .into(imgBackImage)
        // With no head portrait, a text avatar shows the first character of realname; a null or
        // empty name leaves tvAvatar's text unchanged.
        if (data.memberDetail.headportrait.isNullOrEmpty()) {
            tvAvatar.visibility = View.VISIBLE
            imgAvatar.visibility = View.GONE
            val s = data.memberDetail.realname
            if (!s.isNullOrEmpty()) {
                tvAvatar.text = s.substring(0, 1)
            }
        } else {
            tvAvatar.visibility = View.GONE
            imgAvatar.visibility = View.VISIBLE
            Glide.with(this)
                .load(data.memberDetail.headportrait)
                .centerCrop()
                .into(imgAvatar)
        }
        tvUserName.text = data.memberDetail.realname
        tvCompany.text = data.memberDetail.name
        tvPosition.text = data.memberDetail.position
        // Any one flag is enough. For example, isHost 2, isgroupowner 0 and concatissee 0 with
        // isAdd2Holder "1" still shows the details, and the same values with isAdd2Holder "0" take
        // the else branch.
        if (isHost == 1 || (data.cardGroupMap.isgroupowner == 1) || (data.cardGroupMap.concatissee == 1) || (data.memberDetail.isAdd2Holder == "1")) {
            tvCardPhone.text = data.memberDetail.phone
            // On the card face an empty address shows placeholder text, while the detail row below
            // is hidden instead.
            tvCardAddress.text =
                if (data.memberDetail.address.isNullOrEmpty()) "暂无地址信息" else data.memberDetail.address
            // Each detail row is set to GONE when its field is null or empty; otherwise the row's
            // text view gets the value.
            if (data.memberDetail.phone.isNullOrEmpty()) {
                clPhone.visibility = View.GONE
            } else {
                tvPhone.text = data.memberDetail.phone
            }
            if (data.memberDetail.fixphone.isNullOrEmpty()) {
                clFixedPhone.visibility = View.GONE
            } else {
                tvFixedPhone.text = data.memberDetail.fixphone
            }
            if (data.memberDetail.weixin.isNullOrEmpty()) {
                clWechat.visibility = View.GONE
            } else {
                tvWechat.text = data.memberDetail.weixin
            }
            if (data.memberDetail.email.isNullOrEmpty()) {
                clEmail.visibility = View.GONE
            } else {
                tvEmail.text = data.memberDetail.email
            }

            if (data.memberDetail.address.isNullOrEmpty()) {
                clAddress.visibility = View.GONE
            } else {
                tvAddress.text = data.memberDetail.address
            }

            // Each handler reads its field again when clicked and does nothing for an empty value,
            // so tapping a card with no phone has no effect.
            tvCardPhone.setOnClickListener {
                val phone = data.memberDetail.phone
                if (phone.isNotEmpty()) {
                    callPhone(phone)
                }
            }
            // Both address views open MapNavigationActivity with the address and the bean's lat
            // and lng.
            tvCardAddress.setOnClickListener {
                val address = data.memberDetail.address
                if (address.isNotEmpty()) {
                    MapNavigationActivity.start(
                        this@CardGroupMemberDetailActivity,
                        address,
                        data.memberDetail.lat,
                        data.memberDetail.lng
                    )
                }
            }
            tvPhone.setOnClickListener {
                val phone = data.memberDetail.phone
                if (phone.isNotEmpty()) {
                    callPhone(phone)
                }
            }
            tvFixedPhone.setOnClickListener {
                val phone = data.memberDetail.fixphone
                if (phone.isNotEmpty()) {
                    callPhone(phone)
                }
            }
            tvAddress.setOnClickListener {
                val address = data.memberDetail.address
                if (address.isNotEmpty()) {
                    MapNavigationActivity.start(
                        this@CardGroupMemberDetailActivity,
                        address,
                        data.memberDetail.lat,
                        data.memberDetail.lng
                    )
                }
            }
            tvEmail.setOnClickListener {
                val email = data.memberDetail.email
                // A mailto: URI with ACTION_SENDTO limits the chooser to mail apps and fills in
                // the recipient.
                if (email.isNotEmpty()) {
                    val intent = Intent(Intent.ACTION_SENDTO) // it's not ACTION_SEND
                    intent.data = Uri.parse("mailto:" + data.memberDetail.email)
                    startActivity(intent)
                }
            }
            llWechat.setOnClickListener {
                val wechat = data.memberDetail.weixin

                // The id is copied as plain text with the clip label WeChat, and a short toast
                // confirms the copy.
                if (wechat.isNotEmpty()) {
                    myClipboard.setPrimaryClip(
                        ClipData.newPlainText(
                            "WeChat",
                            data.memberDetail.weixin
                        )
                    )
                    ToastUtils.showShort("复制成功")
                }
            }
            tvInsertAddressBook.setOnClickListener {
                // Needs the contacts permission group; a denial forever opens the settings dialog,
                // as in callPhone.
                PermissionUtils.permission("android.permission-group.CONTACTS")
                    .rationale(DialogHelper::showRationaleDialog)
                    .callback(object : PermissionUtils.FullCallback {
                        override fun onGranted(permissionsGranted: MutableList<String>) {
                            // The values are read back from the text views, trimmed, rather than
                            // from the bean.
                            val name = tvUserName.text.toString().trim()
                            val phone = tvPhone.text.toString().trim()
                            val fixedPhone = tvFixedPhone.text.toString().trim()
                            val email = tvEmail.text.toString().trim()
                            val company = tvCompany.text.toString().trim()

                            addContactInfo(name, phone, fixedPhone, email, company)

                        }

                        override fun onDenied(
                            permissionsDeniedForever: MutableList<String>,
                            permissionsDenied: MutableList<String>
                        ) {
                            if (permissionsDeniedForever.isNotEmpty()) {
                                DialogHelper.showOpenAppSettingDialog()
                            }
                        }

                    })
                    .request()
            }
            // The bottom bar is hidden when iscreate is 1 and shown for any other value.
            llBottomBar.visibility =
                if (data.memberDetail.iscreate == 1) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            if (data.memberDetail.isAdd2Holder == "1") {
                btnSend.text = "分享名片"
            } else {
                btnSend.text = "保存至名片夹"
            }
            // hideEmptyView is hidden only in this branch; the else branch shows it with the
            // not-visible message and image.
            hideEmptyView.hide()
        } else {
            // Without visibility, the layout cannot be dragged, the card face shows placeholders
            // and the bottom bar is hidden.
            dragLayout.disableDrag(true)
            tvCardPhone.text = "请联系群主获取"
            tvCardAddress.text = "请联系群主获取"
            hideEmptyView.show("群主尚未开启群员可见", R.drawable.empty_not_show)
            llBottomBar.visibility = View.GONE
        }
        // The label is set again after the branch, so it follows isAdd2Holder in both branches.
        if (data.memberDetail.isAdd2Holder == "1") {
            btnSend.text = "分享名片"
        } else {
            btnSend.text = "保存至名片夹"
        }
        // The check reads data.memberDetail.isAdd2Holder at click time. Once insertCardHolder sets
        // it to "1" on this same bean, the button shares instead of saving without a reload.
        btnSend.setOnClickListener {
            if (data.memberDetail.isAdd2Holder == "1") {
                cardBean?.let { it1 -> createShareImg(it1) }
            } else {
                showSimpleDialog("是否保存至名片夹？", object : OnDialogPositive {
                    override fun onPositive() {
                        insertCardHolder(data)
                    }
                })
            }
        }
        // The remove-member entry shows only when isgroupowner is 1 and iscreate is 0; isHost
        // plays no part here.
        flQuitGroup.visibility =
            if (data.cardGroupMap.isgroupowner == 1 && data.memberDetail.iscreate == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    // Takes values the caller has already trimmed and passes them on unchanged, including empty
    // strings for hidden rows.
    internal fun addContactInfo(
        name: String,
        phone: String,
        fixedPhone: String,
        email: String,
        company: String
    ) {
        // The contact insert runs on the io thread. Success is ignored. A failure shows a tip, and
        // the error handler keeps it from reaching RxJava's default error handling.
        Flowable.create(FlowableOnSubscribe<Boolean> {
            // Any exception from addContact is turned into onError, so the failure tip is shown on
            // the main thread instead of the exception being thrown on the io thread.
            try {
                ContactUtils.addContact(
                    this@CardGroupMemberDetailActivity,
                    name,
                    phone,
                    fixedPhone,
                    email,
                    company
                )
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
                showTipDialog("保存失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
            })
    }

    // Saves the member's card using the member's userid and the group's cgid, not cid and uid. A
    // non-null result marks the bean as added, relabels btnSend and posts AddCardEvent; a null
    // result shows the failure tip and leaves the bean unchanged. API failures show the server's
    // message.
    internal fun insertCardHolder(data: CardGroupMemberDetailBean) {
        Retrofits.api().insertCardHolderByGroup(data.memberDetail.userid, data.cardGroupMap.cgid)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(loadingDialog("正在保存")) {
                override fun onSuccess(result: ResultBean<Any>?) {
                    if (result == null) {
                        showTipDialog("保存失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    } else {
                        showTipDialog("保存成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                        // The btnSend listener captured this same bean, so changing it in place is
                        // what switches the next tap to sharing.
                        data.memberDetail.isAdd2Holder = "1"
                        btnSend.text = "分享名片"
                        RxBus.get().post(AddCardEvent())
                    }
                }

                override fun onFailure(e: ApiException) {
                    showTipDialog(e.msg, QMUITipDialog.Builder.ICON_TYPE_FAIL)
                }

                override fun onTokenInvalid() {
                    logout()
                }

            })
    }

    // Requests mini-program details for the card with type "1", then opens the one-key share for
    // WeChat with the local image at imgUrl and a title built from tvUserName. The customize
    // callback turns the WeChat share into a mini-program share using userName, path and
    // webpageUrl from the response. A response without data opens nothing.
    private fun shareCardToWx(cardId: String, imgUrl: String) {
        Retrofits.api().getWXMiniProgramObject("1", cardId)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<WXMiniProgramBean>(loadingDialog()) {
                override fun onSuccess(result: ResultBean<WXMiniProgramBean>?) {
                    result?.data?.let { data ->
                        val oks = OnekeyShare()
                        oks.setPlatform(Wechat.NAME)
                        oks.setTitle("${tvUserName.text}-叮叮咚名片")
                        oks.setImagePath(imgUrl)
                        oks.setUrl(data.webpageUrl)
                        oks.setShareContentCustomizeCallback { platform: Platform, params: Platform.ShareParams ->
                            if ("Wechat" == platform.name) {
                                params.setShareType(Platform.SHARE_WXMINIPROGRAM)
                                params.setWxUserName(data.userName)
                                params.setWxPath(data.path)
                                params.setUrl(data.webpageUrl)
                            }
                        }
                        oks.show(this@CardGroupMemberDetailActivity)
                    }
                }

                // A failed request shows the error, and the share sheet is not opened.
                override fun onFailure(e: ApiException) {
                    showTipDialog(e.msg, QMUITipDialog.Builder.ICON_TYPE_FAIL)
                }

                override fun onTokenInvalid() {
                    logout()
                }

            })
    }

    // Inflates the share layout without a parent and fills its text fields synchronously. 100 ms
    // later, on the Handler's looper, it renders clShareImg to a bitmap, saves it and shares it,
    // so the texts set below are already in place. Because the view is never attached to a window,
    // createBitmap measures and lays it out by hand. An empty saved path skips sharing.
    internal fun createShareImg(bean: CardGroupMemberDetailBean) {
        val inflate = LayoutInflater.from(this)
        val contentView = inflate.inflate(R.layout.layout_share_card_img, null, false)
        Handler().postDelayed({
            val clShareImg = contentView.findViewById<View>(R.id.clShareImg)
            val bitmap = createBitmap(clShareImg)
            val imagePath = saveImageToGallery(bitmap)
            if (imagePath.isNotEmpty()) {
                shareCardToWx(bean.memberDetail.userid, imagePath)
            }
        }, 100)
        val tvCardCompany = contentView.findViewById<TextView>(R.id.tvCompany)
        tvCardCompany.text = bean.memberDetail.name
        val tvCardName = contentView.findViewById<TextView>(R.id.tvUserName)
        tvCardName.text = bean.memberDetail.realname
        val tvCardPosition = contentView.findViewById<TextView>(R.id.tvPosition)
        tvCardPosition.text = bean.memberDetail.position
        val tvCardPhone = contentView.findViewById<TextView>(R.id.tvPhone)
        tvCardPhone.text = bean.memberDetail.phone
        val tvAddress = contentView.findViewById<TextView>(R.id.tvAddress)
        // An empty address gets placeholder text on the image instead of a blank line.
        tvAddress.text =
            if (bean.memberDetail.address.isEmpty()) "暂无地址信息" else bean.memberDetail.address

    }

    // Measures the view to exactly 260 by 140 dp, lays it out at the origin and draws it onto an
    // ARGB_8888 bitmap filled with white first, so transparent areas come out white. At density
    // 3.0 the bitmap is 780 by 420 px. Layout must run before Bitmap.createBitmap, because v.width
    // and v.height stay zero until then.
    private fun createBitmap(v: View): Bitmap {
        v.measure(
            View.MeasureSpec.makeMeasureSpec(
                QMUIDisplayHelper.dpToPx(260),
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                QMUIDisplayHelper.dpToPx(140),
                View.MeasureSpec.EXACTLY
            )
        )
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        c.drawColor(Color.WHITE)
        v.draw(c)
        return bitmap
    }


    // Writes the bitmap as a PNG under the public DCIM directory, naming it with the current
    // milliseconds so repeated shares do not overwrite each other. The file is then registered
    // with MediaStore and a media scan is broadcast. Returns the file path, which shareCardToWx
    // uses as the image path.
    private fun saveImageToGallery(bitmap: Bitmap): String {
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .toString() + "/叮叮咚/share-${TimeUtils.getNowMills()}.png"
        val file = File(path)
        // Missing parent folders are created first, because createNewFile and the output stream
        // need them to exist.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        var outputStream: FileOutputStream? = null
        // Exceptions inside this block show a toast; an empty path is returned when nothing was
        // written, and the caller then skips sharing.
        try {
            file.createNewFile()
            outputStream = FileOutputStream(file)
            // PNG is lossless, so compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.flush()
            // insertImage stores a copy of the file in MediaStore, and the scan broadcast that
            // follows makes the file itself visible to gallery apps.
            MediaStore.Images.Media.insertImage(
                this.contentResolver,
                file.path,
                file.name,
                ""
            )
            this.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)
                )
            )
        } catch (e: Exception) {
            Toast.makeText(
                this,
                e.localizedMessage,
                Toast.LENGTH_SHORT
            ).show()
            // If the exception comes after bytes were written, for example from insertImage, the
            // path is still returned and sharing goes ahead.
            if (file.length() == 0L) return ""
        } finally {
            // Runs on both paths; the stream is still null only when the failure happened before
            // it was opened.
            outputStream?.close()
        }
        return file.path
    }

    override fun layoutId(): Int = R.layout.activity_card_group_member_detail
}
