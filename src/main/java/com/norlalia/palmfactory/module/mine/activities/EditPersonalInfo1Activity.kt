/*
 * Lets the user edit their business card and sends the changes to the server. It fills the form
 * and both images from the profile held in UserManager. Tapping edit avatar or edit background
 * opens Matisse to pick or capture one image and crop it with UCrop. Each result is uploaded at
 * once, and the returned URL is kept in headImgUrl or backImgUrl. Save checks the required fields,
 * then posts everything to updateMyInfo. A new image is only included if its upload has finished
 * before the user taps save.
 */
package com.norlalia.palmfactory.module.mine.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.widget.Toast

import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.FileBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.UserInfoUpdateEvent
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_edit_personal_info1.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class EditPersonalInfo1Activity : BaseActivity(){

    /**
     * Set only by a successful avatar upload, and each later upload overwrites it; while it stays
     * empty, updateUserInfo sends the stored avatar instead.
     */
    private var headImgUrl: String = ""
    private var backImgUrl: String = ""
    /**
     * Tells onActivityResult which picker returned: 0x200 (512) for the avatar and 0x201 (513) for
     * the background, so the two values must stay distinct.
     */
    private val HEAD_REQUEST_CODE_CHOOSE = 0x200
    private val BACK_REQUEST_CODE_CHOOSE = 0x201
    override fun layoutId(): Int = R.layout.activity_edit_personal_info1

    override fun initView() {
        topBar.setTitle("编辑名片")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        // Nothing is sent unless both required fields pass; checkInput shows its own message when
        // one fails.
        btnSave.setOnClickListener {
            if (checkInput()) {
                updateUserInfo()
            }
        }
        tvEditAvatar.setOnClickListener { updateAvatar() }
        tvEditBackImg.setOnClickListener { updateBackImg() }
    }

    private fun updateAvatar() {
        // The current time in milliseconds goes into the file name, so each pick gets a new file
        // instead of overwriting an earlier crop.
        val file = File("${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)}/叮叮咚/avatar-${TimeUtils.getNowMills()}.png")
        // The folder is created on first use, and createNewFile leaves an empty file for the
        // cropper to write into; createNewFile throws IOException if the file cannot be created.
        if (!File(file.parent).exists())
            file.parentFile.mkdirs()
        file.createNewFile()
        val cropUri = Uri.fromFile(file)
        val options = UCrop.Options()
        // The circular dimmed overlay with a 1:1 ratio shows the user a round avatar preview while
        // they crop.
        options.setCircleDimmedLayer(true)
        options.withAspectRatio(1f, 1f)
        options.setAllowedGestures(1, 1, 1)
        options.setToolbarColor(ContextCompat.getColor(this, R.color.zhihu_primary))
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.zhihu_primary_dark))
        // Matisse lets the user choose or capture a single image and crops it into cropUri; the
        // result comes back to onActivityResult under HEAD_REQUEST_CODE_CHOOSE.
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .capture(true)
            .crop(true)
            .cropOptions(options)
            .cropUri(cropUri)
            .captureStrategy(CaptureStrategy(true, "com.emfg.dddsales.fileprovider"))
            .countable(true)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .imageEngine(GlideEngine())
            .forResult(HEAD_REQUEST_CODE_CHOOSE)
    }

    private fun updateBackImg() {
        val file = File("${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)}/叮叮咚/backgroundImage-${TimeUtils.getNowMills()}.png")
        if (!File(file.parent).exists())
            file.parentFile.mkdirs()
        file.createNewFile()
        val cropUri = Uri.fromFile(file)
        val options = UCrop.Options()
        // The background differs from the avatar only in its 25:14 crop ratio and the missing
        // circular overlay; the other picker settings are the same.
        options.withAspectRatio(25f, 14f)
        options.setAllowedGestures(1, 1, 1)
        options.setToolbarColor(ContextCompat.getColor(this, R.color.zhihu_primary))
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.zhihu_primary_dark))
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .capture(true)
            .crop(true)
            .cropOptions(options)
            .cropUri(cropUri)
            .captureStrategy(CaptureStrategy(true, "com.emfg.dddsales.fileprovider"))
            .countable(true)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .imageEngine(GlideEngine())
            .forResult(BACK_REQUEST_CODE_CHOOSE)
    }

    /**
     * Shows the stored profile. Only the avatar falls back to a default drawable when it fails to
     * load; a failed background load has no placeholder.
     */
    override fun initData(bundle: Bundle?) {
        Glide.with(this)
            .load(UserManager.ins.userInfo.headportrait)
            .error(R.drawable.default_touxiang)
            .into(imgAvatar)

        Glide.with(this)
            .load(UserManager.ins.userInfo.backimg)
            .centerCrop()
            .into(imgBackImage)

        edtUserName.setText(UserManager.ins.userInfo.username)
        edtPosition.setText(UserManager.ins.userInfo.position)
        edtDepartment.setText(UserManager.ins.userInfo.deptname)
        edtWechat.setText(UserManager.ins.userInfo.weixin)
        edtEmail.setText(UserManager.ins.userInfo.email)
        edtFixedPhone.setText(UserManager.ins.userInfo.fixphone)
        edtEmail.setText(UserManager.ins.userInfo.email)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns a code other than RESULT_OK and is ignored. Only the first
        // reported path is used, because maxSelectable is 1.
        if (resultCode == RESULT_OK) {
            if (requestCode == HEAD_REQUEST_CODE_CHOOSE) {
                val result = Matisse.obtainPathResult(data)
                if (result.isNotEmpty()) {
                    uploadHeadImg(File(result[0]))
                }
            } else if (requestCode == BACK_REQUEST_CODE_CHOOSE) {
                val result = Matisse.obtainPathResult(data)
                if (result.isNotEmpty()) {
                    uploadBackImg(File(result[0]))
                }
            }
        }
    }

    /**
     * Trims the text only for the check, so a name of "  " is rejected. It stops at the first
     * empty field, so at most one message appears.
     */
    private fun checkInput(): Boolean {
        var value = edtUserName.text.toString()
        if (value.trim().isEmpty()) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show()
            return false
        }
        value = edtPosition.text.toString()
        if (value.trim().isEmpty()) {
            Toast.makeText(this, "请填写职位", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun updateUserInfo() {
        // headportrait and backimg fall back to the stored value when nothing was uploaded here.
        // Only fixphone is trimmed; the other fields go as typed.
        val param = mapOf(
            "headportrait" to if (headImgUrl.isEmpty()) UserManager.ins.userInfo.headportrait else headImgUrl,
            "backimg" to if (backImgUrl.isEmpty()) UserManager.ins.userInfo.backimg else backImgUrl,
            "username" to edtUserName.text.toString(),
            "position" to edtPosition.text.toString(),
            "weixin" to edtWechat.text.toString(),
            "email" to edtEmail.text.toString(),
            "fixphone" to edtFixedPhone.text.toString().trim()
        )
        // bindToLifecycle ties the request to this activity's lifecycle. The network call runs on
        // the io scheduler, and callbacks run on the main thread because they show toasts and
        // finish the screen.
        Retrofits.api().updateMyInfo(param).compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(loadingDialog("提交中")) {
                // The RxBus event lets other screens that listen for UserInfoUpdateEvent refresh
                // the profile; the activity then closes.
                override fun onSuccess(result: ResultBean<Any>?) {
                    RxBus.get().post(UserInfoUpdateEvent())
                    Toast.makeText(this@EditPersonalInfo1Activity, "更新成功", Toast.LENGTH_SHORT).show()
                    finish()
                }

                // On failure the screen stays open with the form as typed, so the user can retry.
                override fun onFailure(e: ApiException) {
                    Toast.makeText(this@EditPersonalInfo1Activity, e.msg, Toast.LENGTH_SHORT).show()
                }

                // An expired or invalid token ends the session through the base activity's logout
                // rather than showing an error.
                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    private fun uploadHeadImg(file: File) {
        val builder = MultipartBody.Builder()
        builder.addFormDataPart("myfiles", file.name,
            RequestBody.create(MediaType.parse("image/*"), file))
        builder.setType(MultipartBody.FORM)
        Retrofits.api().uploadImg(builder.build()).compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<FileBean>(loadingDialog("头像上传中")) {
                override fun onSuccess(result: ResultBean<FileBean>?) {
                    // The URL is kept and the preview updated only when the response has data with
                    // a non-empty url; otherwise nothing changes and no message appears.
                    if (result?.data != null && result.data.url.isNotEmpty()) {
                        headImgUrl = result.data.url
                        Glide.with(this@EditPersonalInfo1Activity)
                            .load(headImgUrl)
                            .error(R.drawable.default_touxiang)
                            .into(imgAvatar)
                        Toast.makeText(this@EditPersonalInfo1Activity, "头像上传成功", Toast.LENGTH_SHORT).show()
                    }
                }

                // After a failed upload, headImgUrl keeps its earlier value, so save sends either
                // a previous upload or the stored avatar.
                override fun onFailure(e: ApiException) {
                    Toast.makeText(this@EditPersonalInfo1Activity, e.msg, Toast.LENGTH_SHORT).show()
                }

                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    /**
     * Same flow as uploadHeadImg, except that success writes backImgUrl and reloads the
     * center-cropped background view.
     */
    private fun uploadBackImg(file: File) {
        val builder = MultipartBody.Builder()
        builder.addFormDataPart("myfiles", file.name,
            RequestBody.create(MediaType.parse("image/*"), file))
        builder.setType(MultipartBody.FORM)
        Retrofits.api().uploadImg(builder.build()).compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<FileBean>(loadingDialog("背景图上传中")) {
                override fun onSuccess(result: ResultBean<FileBean>?) {
                    // A missing or empty URL leaves backImgUrl unchanged, so save falls back to
                    // the stored background.
                    if (result?.data != null && result.data.url.isNotEmpty()) {
                        backImgUrl = result.data.url
                        Glide.with(this@EditPersonalInfo1Activity)
                            .load(result.data.url)
                            .centerCrop()
                            .into(imgBackImage)
                        Toast.makeText(this@EditPersonalInfo1Activity, "背景图上传成功", Toast.LENGTH_SHORT).show()
                    }
                }

                // The failed file stays in the picture folder; only the server message is shown.
                override fun onFailure(e: ApiException) {
                    Toast.makeText(this@EditPersonalInfo1Activity, e.msg, Toast.LENGTH_SHORT).show()
                }

                override fun onTokenInvalid() {
                    logout()
                }
            })
    }
}
