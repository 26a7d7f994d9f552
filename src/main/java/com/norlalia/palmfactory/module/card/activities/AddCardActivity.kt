/*
 * Lets the user record a business card by picking or capturing one image, cropping it into a file
 * made beforehand, uploading it for recognition, filling the form from the reply and saving the
 * form to the server. Control runs from carmen to the picker, then onActivityResult hands the
 * chosen path to cardIndentify, whose reply goes to showData. initData can also call showData with
 * a result passed in the intent. Address edits call getLngLat, which writes longitude and
 * latitude. insertCardHolder sends those with cardImgUrl once isCheck passes.
 */
package com.norlalia.palmfactory.module.card.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.card.bean.AddCardResultBean
import com.norlalia.palmfactory.module.card.bean.CardOcrResultBean
import com.norlalia.palmfactory.module.card.bean.LngLatBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.AddCardEvent
import com.norlalia.palmfactory.utils.RegexUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_add_card_new.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AddCardActivity : BaseActivity() {
    /**
     * Marks the picker's result in onActivityResult, so it must differ from any other request code
     * this activity uses.
     */
    private val CARD_REQUEST_CODE_CHOOSE = 512

    /**
     * Built in initView and reused by every upload, so initView must run before cardIndentify
     * shows it.
     */
    private lateinit var uploadCardDialog: QMUITipDialog

    /**
     * Image URL from the last recognition reply, sent as "backimg"; it stays empty until showData
     * runs.
     */
    private var cardImgUrl = ""
    /**
     * Kept as the server's strings; empty means no coordinates for the current address, and both
     * are sent as they are.
     */
    private var longitude = ""
    private var latitude = ""
    /**
     * Crop target from the latest carmen call; each call replaces it, so only the newest unused
     * file is cleaned up.
     */
    private var cropFile: File? = null

    override fun initView() {
        topBar.setTitle("添加名片")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }

        // One dialog object serves every upload; cardIndentify dismisses it on success and on
        // failure.
        uploadCardDialog = loadingDialog("图片上传中")

        // Placeholder and edit label start the same pick flow; showData hides the first and shows
        // the second.
        llAddCardCarmen.setOnClickListener { carmen() }
        tvEditBackImg.setOnClickListener { carmen() }

        btnSave.setOnClickListener { insertCardHolder() }

        edtAddress.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Fires one geocoding request per text change, including the setText from showData, so
            // OCR-filled addresses are geocoded too. Coordinates follow only the reply for the
            // address currently in the field.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (edtAddress.text.isNotEmpty()) {
                    getLngLat(edtAddress.text.toString().trim())
                }
            }
        })
    }

    private fun carmen() {
        //裁剪图片文件路径
        val file =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/叮叮咚/cardImg-" + TimeUtils.getNowMills() + ".png")
        //先创建文件所在的目录
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        // The file starts empty, so a length of zero later shows that no crop was written into it.
        file.createNewFile()
        cropFile = file
        val uri = Uri.fromFile(file)
        // With a 25:14 ratio, a crop 1000 px wide comes out 560 px tall (1000 × 14 / 25).
        val options = UCrop.Options()
        //设置名片裁剪比例 25:14
        options.withAspectRatio(25F, 14F)
        //设置各标签页允许的手势
        options.setAllowedGestures(1, 1, 1)
        options.setToolbarColor(ContextCompat.getColor(this, R.color.zhihu_primary))
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.zhihu_primary_dark))
        //开始 添加图片的给知乎选框
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .capture(true)
            .crop(true)
            .cropOptions(options)
            .cropUri(uri)
            .captureStrategy(
                CaptureStrategy(true, "com.emfg.dddsales.fileprovider"))
            .countable(true)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .imageEngine(GlideEngine())
            .forResult(CARD_REQUEST_CODE_CHOOSE)
    }

    override fun layoutId(): Int {
        return R.layout.activity_add_card_new
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Pre-fills the form when the activity is opened with a recognition result; the address
        // setText in showData also starts geocoding.
        if (null != intent.getSerializableExtra("cardOcrResultBean")) {
            showData(intent.getSerializableExtra("cardOcrResultBean") as CardOcrResultBean)
        }


    }

    /**
     * The picker allows one image, so only the first path is used; an empty result list or a
     * cancelled pick only removes the unused empty crop file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs before the result-code check, so the empty crop file is also removed when the pick
        // is cancelled.
        if (CARD_REQUEST_CODE_CHOOSE == requestCode) cropFile?.takeIf { it.length() == 0L }?.delete()
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                CARD_REQUEST_CODE_CHOOSE -> {
                    val strings: List<String> = Matisse.obtainPathResult(data)
                    // An empty path list leaves the form and cardImgUrl unchanged.
                    if (strings.isNotEmpty()) {
                        val file = File(strings[0])
                        cardIndentify(file)
                    }
                }

                else -> {
                }
            }
        }

    }

    /**
     * Nothing is sent unless isCheck passes; text fields are trimmed, "photo" is always empty, and
     * lng or lat stay empty when no lookup succeeded.
     */
    private fun insertCardHolder() {
        if (!isCheck()) return
        Retrofits.api().insertCardHolder(
            mapOf(
                "username" to edtUserName.text.toString().trim(),
                "photo" to "",
                "backimg" to cardImgUrl,
                "phone" to edtPhone.text.toString().trim(),
                "companyname" to edtCompany.text.toString().trim(),
                "position" to edtPosition.text.toString().trim(),
                "department" to edtDepartment.text.toString().trim(),
                "fixphone" to edtFixedPhone.text.toString().trim(),
                "weixin" to edtWechat.text.toString().trim(),
                "email" to edtEmail.text.toString().trim(),
                "address" to edtAddress.text.toString().trim(),
                "lng" to longitude,
                "lat" to latitude
            )
        )
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<AddCardResultBean>(loadingDialog("正在保存")) {
                // A null result counts as a failure; otherwise the success toast is shown first,
                // and the next screen opens one second later.
                override fun onSuccess(result: ResultBean<AddCardResultBean>?) {
                    if (null == result) {
                        Toast.makeText(this@AddCardActivity, "保存失败", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@AddCardActivity, "保存成功", Toast.LENGTH_SHORT).show()
                        // Handler() binds to the current looper, which is the main one because
                        // observeOn switched the callbacks to the main thread.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                startActivity(
                                    Intent(
                                        this@AddCardActivity,
                                        CardDetailActivity::class.java
                                    ).putExtra(
                                        "cid", result.data.cid
                                    )
                                )

                                // The event is posted after the detail screen is started and
                                // before this screen finishes, so subscribers can react to the new
                                // card.
                                RxBus.get().post(AddCardEvent())
                                finish()
                            }
                        }, 1000)

                    }
                }

                // Each request in this activity handles an invalid token by logging out.
                override fun onTokenInvalid() {
                    logout()
                }

                override fun onFailure(e: ApiException?) {
                    Toast.makeText(this@AddCardActivity, "保存失败", Toast.LENGTH_SHORT).show()
                }

            })
    }


    private fun cardIndentify(file: File) {
        uploadCardDialog.show()
        val builder = MultipartBody.Builder()
        builder.addFormDataPart(
            "myfiles",
            file.name,
            RequestBody.create(MediaType.parse("image/*"), file)
        )
        builder.setType(MultipartBody.FORM)
        Retrofits.api().cardIndentify(builder.build()).compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<CardOcrResultBean>() {
                override fun onSuccess(result: ResultBean<CardOcrResultBean>?) {
                    uploadCardDialog.dismiss()
                    if (null == result) {
                        return
                    } else if (result.data == null) {
                        return
                    } else {
                        // The form is filled only when the reply carries a non-empty url;
                        // otherwise the dialog just closes without any message.
                        if (result.data.url.isNotEmpty()) {
                            showTipDialog("上传成功", 2)
                            showData(result.data)
                        }
                    }

                }

                override fun onFailure(e: ApiException) {
                    uploadCardDialog.dismiss()
                    showTipDialog("上传失败", 3)
                }

                override fun onTokenInvalid() {
                    logout()
                }

            })
    }


    /**
     * The address argument is captured by the callbacks and compared with the field when the reply
     * arrives, so stale replies can be told apart.
     */
    private fun getLngLat(address: String) {
        Retrofits.api().parseLngLat(address)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<LngLatBean>() {
                override fun onTokenInvalid() {
                    logout()
                }

                // A failed lookup for the current address clears coordinates from earlier replies.
                override fun onFailure(e: ApiException?) {
                    if (address == edtAddress.text.toString().trim()) {
                        longitude = ""
                        latitude = ""
                    }
                }

                override fun onSuccess(result: ResultBean<LngLatBean>?) {
                    if (null == result) {
                        return
                    } else if (result.data == null) {
                        return
                    }
                    // Example: typing "A" then "AB" sends two requests; if the reply for "A"
                    // arrives last, this check drops it and the coordinates for "AB" are kept.
                    if (address != edtAddress.text.toString().trim()) return
                    longitude = result.data.lng
                    latitude = result.data.lat
                }

            })
    }

    /**
     * Hides the pick placeholder, stores and shows the image, and copies the recognised fields
     * into the form; the WeChat field is not filled from the reply.
     */
    private fun showData(data: CardOcrResultBean) {
        llAddCardCarmen.visibility = View.GONE
        tvEditBackImg.visibility = View.VISIBLE
        cardImgUrl = data.url
        Glide.with(this@AddCardActivity).load(data.url).centerCrop().into(imgBackImage)
        edtUserName.setText(data.username)
        edtPhone.setText(data.phone)
        edtCompany.setText(data.company)
        edtPosition.setText(data.position)
        edtDepartment.setText(data.department)
        edtFixedPhone.setText(data.fixphone)
        edtEmail.setText(data.email)
        // Setting the address last still fires the text watcher, so the recognised address is
        // geocoded like a typed one.
        edtAddress.setText(data.address)
    }

    /**
     * Name, phone, company and position are required, and email is checked only when present; the
     * first failed check shows its own toast and stops.
     */
    private fun isCheck(): Boolean {
        if (edtUserName.text.toString().trim().isEmpty()) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show()
            return false
        }
        if (edtPhone.text.toString().trim().isEmpty()) {
            Toast.makeText(this, "请输入手机", Toast.LENGTH_SHORT).show()
            return false
        }
        if (edtCompany.text.toString().trim().isEmpty()) {
            Toast.makeText(this, "请输入公司", Toast.LENGTH_SHORT).show()
            return false
        }
        if (edtPosition.text.toString().trim().isEmpty()) {
            Toast.makeText(this, "请输入职位", Toast.LENGTH_SHORT).show()
            return false
        }
        // An empty email passes, and a non-empty one must pass RegexUtils.checkEmail.
        if (edtEmail.text.toString().trim().isNotEmpty() && !RegexUtils.checkEmail(edtEmail.text.toString().trim())) {
            Toast.makeText(this, "邮箱格式错误", Toast.LENGTH_SHORT).show()
            return false
        }
        return true

    }

    /**
     * The top bar's back button calls this too, so every exit path asks for confirmation; the
     * dialog cannot be cancelled, so the user must pick an action.
     */
    override fun onBackPressed() {
        QMUIDialog.MessageDialogBuilder(this)
            .setTitle(R.string.dialog_title)
            .setMessage("您要放弃编辑吗？")
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .addAction("放弃编辑") { dialog, _ ->
                dialog.dismiss()
                // Calls the superclass's back handling, which leaves the screen; calling this
                // class's onBackPressed here would open the dialog again.
                super.onBackPressed()

            }
            .addAction("继续添加") { dialog, _ ->
                dialog.dismiss()
            }
            .create(R.style.QMUI_Dialog).show()
    }
}
