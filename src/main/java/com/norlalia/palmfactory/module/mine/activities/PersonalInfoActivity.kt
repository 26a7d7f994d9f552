/*
 * Shows the signed-in user's business card from UserManager and lets the user copy their WeChat ID
 * or share the card to WeChat. On start it listens for UserInfoUpdateEvent on RxBus and fetches
 * the user info from the API. Each successful fetch stores the data in UserManager, then
 * refreshUserInfo redraws every field from there. Sharing is wired only after such a fetch: a card
 * layout is inflated off-screen, filled, rendered to a bitmap and saved as a PNG under DCIM. Its
 * path then goes, with a mini program object fetched from the API, to ShareSDK's one-key share.
 */
package com.norlalia.palmfactory.module.mine.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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

import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.card.bean.WXMiniProgramBean
import com.norlalia.palmfactory.module.login.bean.UserInfoBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.UserInfoUpdateEvent
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_personal_info_new.*

import java.io.File
import java.io.FileOutputStream

class PersonalInfoActivity : BaseActivity() {
    /**
     * Assigned in initView; lateinit, so the WeChat copy handler depends on initView having run
     * first.
     */
    private lateinit var myClipboard: ClipboardManager

    override fun initView() {
        QMUIStatusBarHelper.translucent(this)
        myClipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        topBar.setTitle("我的名片")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        // Paints whatever UserManager holds now; getUserInfo repaints once fresh data arrives.
        refreshUserInfo()
        tvEdit.setOnClickListener {
            startActivity(EditPersonalInfoActivity::class.java)
        }
        llWechat.setOnClickListener {
            // Nothing is copied when the text is empty, e.g. when no weixin value has ever been
            // shown.
            if (tvWechat.text.toString().isNotEmpty()) {
                val clip = ClipData.newPlainText("WeChat", tvWechat.text.toString())
                myClipboard.primaryClip = clip
                ToastUtils.showShort("复制成功")
            }
      }
        // Integer division happens before the multiply, so a 1080 px wide screen gives 1080 / 5 =
        // 216, then 216 * 3 = 648.
        dragLayout.setmRange(resources.displayMetrics.widthPixels / 5 * 3)
    }

    /**
     * Reads every field from UserManager rather than from a response, so it can be called both
     * before and after a fetch.
     */
    fun refreshUserInfo() {
        // Dragging is turned off when there is no background image; nothing in this class turns it
        // back on.
        if (UserManager.ins.userInfo.backimg.isNullOrEmpty()) {
            dragLayout.disableDrag(true)
        }
        Glide.with(this).load(UserManager.ins.userInfo.backimg).centerCrop().into(imgBackImage)
        Glide.with(this).load(UserManager.ins.userInfo.headportrait)
            .error(R.drawable.default_touxiang).into(imgAvatar)
        tvUserName.text = UserManager.ins.userInfo.username
        tvCompany.text = UserManager.ins.userInfo.company
        tvPosition.text = UserManager.ins.userInfo.position
        tvCardPhone.text = UserManager.ins.userInfo.phone
        tvCardAddress.text = UserManager.ins.userInfo.address
        //phone
        clPhone.visibility = View.VISIBLE
        // Each contact row is reset to VISIBLE and hidden only when its field is null or empty, so
        // a row hidden by an earlier refresh reappears once the field is filled; a hidden row's
        // text view keeps its previous value.
        if (UserManager.ins.userInfo.phone.isNullOrEmpty()) {
            clPhone.visibility = View.GONE
        } else tvPhone.text = UserManager.ins.userInfo.phone

        //fixphone
        clFixedPhone.visibility = View.VISIBLE
        if (UserManager.ins.userInfo.fixphone.isNullOrEmpty()) {
            clFixedPhone.visibility = View.GONE
        } else tvFixedPhone.text = UserManager.ins.userInfo.fixphone

        //weixin
        clWechat.visibility = View.VISIBLE
        if (UserManager.ins.userInfo.weixin.isNullOrEmpty()) {
            clWechat.visibility = View.GONE
        } else tvWechat.text = UserManager.ins.userInfo.weixin

        //email
        clEmail.visibility = View.VISIBLE
        if (UserManager.ins.userInfo.email.isNullOrEmpty()) {
            clEmail.visibility = View.GONE
        } else tvEmail.text = UserManager.ins.userInfo.email

        //address
        clAddress.visibility = View.VISIBLE
        if (UserManager.ins.userInfo.address.isNullOrEmpty()) {
            clAddress.visibility = View.GONE
        } else tvAddress.text = UserManager.ins.userInfo.address
    }

    /**
     * The bus is subscribed before the first fetch, so an update event posted while that fetch
     * runs still triggers another one.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initBus()
        getUserInfo()
    }

    private fun initBus() {
        // The event's contents are ignored; every UserInfoUpdateEvent just triggers a full refetch
        // from the API.
        RxBus.get().toObservable(UserInfoUpdateEvent::class.java)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                getUserInfo()
            }
    }

    private fun getUserInfo() {
        Retrofits.api().myUserInfo
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<UserInfoBean?>() {
                override fun onSuccess(result: ResultBean<UserInfoBean?>?) {
                    if (result != null && result.data != null) {
                        // UserManager is updated before refreshUserInfo, which reads only from
                        // UserManager; swapping these two lines would repaint stale data.
                        UserManager.ins.setUserInfoJson(result.data!!)
                        refreshUserInfo()
                        // The share button gets its listener only here, so tapping it before a
                        // successful fetch does nothing; each fetch replaces the listener with one
                        // holding the newest data.
                        tvShare.setOnClickListener {
                            createShareImg(result.data!!)
                        }
                    } else {
                        // Covers both a null result and a result whose data is null.
                        ToastUtils.showShort("数据异常")
                    }
                }

                // An invalid token ends the session instead of showing an error.
                override fun onTokenInvalid() {
                    logout()
                }

                override fun onFailure(e: ApiException) {
                    ToastUtils.showShort(e.msg)
                }
            })
    }

    /**
     * uid selects the user for the mini program request, and imgUrl is the local path of the saved
     * card image.
     */
    private fun shareUserToWx(uid: String, imgUrl: String) {
        Retrofits.api().getWXMiniProgramObject("3", uid).compose(bindToLifecycle())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                TokenSubscriber<WXMiniProgramBean?>(loadingDialog()) {
                override fun onSuccess(result: ResultBean<WXMiniProgramBean?>?) {
                    if (result != null && result.data != null) {
                        // Runs only when data is present; a null result closes the loading dialog
                        // without any message.
                        val oks = OnekeyShare()
                        oks.setPlatform(Wechat.NAME)
                        oks.setTitle(tvUserName.text.toString() + "-叮叮咚名片")
                        oks.setImageData(BitmapFactory.decodeResource(resources,
                            R.drawable.default_touxiang))
                        oks.setImagePath(imgUrl)
                        oks.setUrl(result.data!!.webpageUrl)
                        // For the platform named Wechat, the generic page share set above is
                        // replaced with mini program fields from the same response.
                        oks.setShareContentCustomizeCallback { platform, params ->
                            if (platform.name == "Wechat") {
                                // share as a WeChat mini program
                                params.shareType = 11
                                params.wxUserName = result.data!!.userName
                                params.wxPath = result.data!!.path
                                params.url = result.data!!.webpageUrl
                            }
                        }
                        oks.show(this@PersonalInfoActivity)
                    }
                }

                override fun onTokenInvalid() {
                    logout()
                }

                override fun onFailure(e: ApiException) {
                    ToastUtils.showShort(e.msg)
                }

            })
    }

    /**
     * The card is inflated without a parent and never attached, so createBitmap measures and lays
     * it out by hand.
     */
    fun createShareImg(bean: UserInfoBean) {
        val inflater = LayoutInflater.from(this)
        val contentView = inflater.inflate(R.layout.layout_share_card_img, null, false)
        // The runnable is posted before the card's text views are filled, but it runs 100 ms later
        // on this thread, so it renders the filled card.
        Handler().postDelayed({
            val bitmap = createBitmap(contentView.findViewById(R.id.clShareImg))
            val s = saveImageToGallery(bitmap)
            // An empty path means saving failed, and the WeChat share is skipped.
            if (s.isNotEmpty()) shareUserToWx(bean.userid, s)
        }, 100)
        contentView.findViewById<TextView>(com.emfg.dddsales.R.id.tvCompany).text = bean.company
        contentView.findViewById<TextView>(com.emfg.dddsales.R.id.tvUserName).text = bean.username
        contentView.findViewById<TextView>(com.emfg.dddsales.R.id.tvPosition).text = bean.position
        contentView.findViewById<TextView>(com.emfg.dddsales.R.id.tvPhone).text = bean.phone
        // A missing address shows placeholder text instead of a blank line on the card.
        contentView.findViewById<TextView>(com.emfg.dddsales.R.id.tvAddress).text =
            if (bean.address.isNullOrEmpty()) "暂无地址信息" else bean.address
    }

    private fun createBitmap(v: View): Bitmap {
        // Fixed 260 x 140 dp size regardless of content; at density 3 this gives a 780 x 420 px
        // bitmap.
        v.measure(
            View.MeasureSpec.makeMeasureSpec(QMUIDisplayHelper.dpToPx(260), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(QMUIDisplayHelper.dpToPx(140), View.MeasureSpec.EXACTLY)
        )

        // layout is what sets width and height; without it both stay 0, and Bitmap.createBitmap
        // throws for a zero size.
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        val bitmap =
            Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        // The white fill gives the PNG an opaque background wherever the layout draws nothing.
        c.drawColor(Color.WHITE)
        v.draw(c)
        return bitmap
    }

    private fun saveImageToGallery(bitmap: Bitmap): String {
        // Each call writes a new file named with the current time in milliseconds, so earlier
        // shares are never overwritten.
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .toString() + "/叮叮咚/share-${TimeUtils.getNowMills()}.png"
        )
        if (!file.parentFile.exists()) file.parentFile.mkdirs()
        file.createNewFile()
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            // Adds a copy to the MediaStore images collection and asks the media scanner to index
            // the file, so it appears in the gallery.
            MediaStore.Images.Media.insertImage(contentResolver, file.path, file.name, "")
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        } catch (e: Exception) {
            Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
            // After an exception the path is still returned if any bytes were written; only an
            // empty file yields "".
            if (file.length() == 0L) return ""
        } finally {
            fos?.close()
        }
        return file.path
    }

    override fun layoutId(): Int {
        return R.layout.activity_personal_info_new
    }
}
