/*
 * Lets a user enter a new customer or edit an existing one and save it to the server. initView
 * reads the intent extras. It may upload a card image for OCR to prefill fields, and it loads the
 * province/city/region tree. When that tree arrives and an id is present, getEditClientUserDetail
 * fetches the stored customer and matches its area ids against the tree. Saving validates the
 * form, then calls addClientUser when id is empty or updateClientUser otherwise. The area list and
 * the three selected area beans are shared state, read by the area picker, the detail loader and
 * both save methods.
 */
package com.norlalia.palmfactory.module.customer

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.SpellSubscriber
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.card.bean.CardOcrResultBean
import com.norlalia.palmfactory.module.customer.entity.EditClientUserDetailResp
import com.norlalia.palmfactory.module.customer.entity.ProviceBean
import com.norlalia.palmfactory.module.customer.entity.ProviceResp
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.AddCardEvent
import com.norlalia.palmfactory.widget.DatePickerPopWin
import com.norlalia.palmfactory.utils.ProviceParseUtils
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_add_customer.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.textColor

class AddCustomerActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_add_customer
    /**
     * Created at the start of initView, before cardIndentify can run, because cardIndentify shows
     * it and its callbacks dismiss it.
     */
    private lateinit var uploadCardDialog: QMUITipDialog
    /**
     * Overwritten from the "customerType" extra and sent as "type" only by updateClientUser;
     * addClientUser always sends "2".
     */
    private var customerType = "1"
    /**
     * Filled by getAreaList. It stays empty until that request succeeds, so the area picker shows
     * no options and the detail loader matches no area before then.
     */
    var mProviceBeans: ArrayList<ProviceBean> = arrayListOf<ProviceBean>()

    /**
     * The chosen province, city and region. They are set by the area picker or by
     * getEditClientUserDetail, and null means that level is unchosen. Their areaid values go into
     * the save request and their cname values build the area text.
     */
    var mProviceBean: ProviceBean? = null
    var mCityBean: ProviceBean? = null
    var mAreaBean: ProviceBean? = null
    /**
     * Read from the "source" extra with default 1. OCR runs only when this is 1 and a path is
     * given, and both save methods send it as "source".
     */
    var source = 1
    var path: String? = ""
    /**
     * Null or empty means add mode. Otherwise the stored customer is loaded once the area list
     * returns, and saving calls updateClientUser.
     */
    var id: String? = ""


    override fun initView() {
        uploadCardDialog = loadingDialog("图片上传中")
        path = intent.getStringExtra("path")
        customerType = intent.getStringExtra("customerType")
        id = intent.getStringExtra("id")
        source = intent.getIntExtra("source", 1)
        topBar.setTitle("手动添加客户")
        topBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        var saveView = topBar.addRightTextButton(R.string.add_customer_save, R.layout.include_right_text_button1)
        saveView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Nothing is sent unless validation passes. The value of id then picks between
                // creating and updating.
                if (checkTextValueEmpty()) {
                    if (TextUtils.isEmpty(id)) {
                        addClientUser()
                    } else {
                        updateClientUser()
                    }

                }
            }
        })
        saveView.textColor = Color.parseColor("#3D7EFF")

        // The card image is sent for OCR only when a path was passed and source is 1; the request
        // runs asynchronously.
        if (!TextUtils.isEmpty(path) && source == 1) {
            var file = File(path)
            cardIndentify(file)
        }
        // These extras are set right after the OCR request starts, so a successful OCR result that
        // arrives later replaces them.
        findViewById<EditText>(R.id.et_customer_name).setText(intent.getStringExtra("username"))
        findViewById<EditText>(R.id.et_customer_phone).setText(intent.getStringExtra("phoneNo"))
        // The area list is requested before the customer detail, because getAreaList starts the
        // detail fetch so that saved area ids can be matched against a loaded tree.
        getAreaList()

        et_follow_input_text.addTextChangedListener(object : TextWatcher { //监听

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The counter shows the current remark length; for example, 145 characters display as
            // "145". The 140-character limit is enforced only when saving, by checkTextValueEmpty.
            override fun afterTextChanged(s: Editable?) {
                var textView = findViewById<EditText>(R.id.et_follow_input_text)
                var textString = textView.text
                var count = textString.toString().length
                tv_max_limit_hint.text = ("" + count)
                if (count > 140) {
                    tv_max_limit_hint.setTextColor(Color.parseColor("#FF5840"))
                } else {
                    tv_max_limit_hint.setTextColor(Color.parseColor("#FF5840"))
                }
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        tv_customer_birthday.setOnClickListener {
            var chooseDate = ""
            var clendar = Calendar.getInstance()
            var format = SimpleDateFormat("yyyy-MM-dd")
            var currentTime = format.format(clendar.time)
            // The date picker opens on the field's current text, or on today's date formatted as
            // yyyy-MM-dd when the field is empty.
            if (TextUtils.isEmpty(tv_customer_birthday.text.toString())) {
                chooseDate = currentTime
            } else {
                chooseDate = tv_customer_birthday.text.toString()
            }
            // The picked date description replaces the field text, and that text is sent unchanged
            // as "birthday".
            var pickView = DatePickerPopWin.Builder(this, DatePickerPopWin.OnDatePickedListener { year, month, day, dateDesc -> tv_customer_birthday.text = dateDesc })
                    .textConfirm("确定")//text of confirm button
                    .textCancel("取消")//text of cancel button
                    .btnTextSize(16)// button text size
                    .viewTextSize(14) // pick view text size
                    .colorCancel(Color.parseColor("#999999"))//color of cancel button
                    .colorConfirm(Color.parseColor("#303F9F"))//color of confirm button
                    .minYear(1900) //min year in loop
                    .maxYear(2550) // max year in loop
                    .dateChose(chooseDate) // date chose when init popwindow
                    .build()
            pickView.showPopWin(this)
        }
        tv_customer_area.setOnClickListener {
            var options1Items = mProviceBeans
            // The city and region lists are built from the province list. They are indexed first
            // by province position, then by city position, so the three picker indexes address one
            // nested path.
            var options2Items = ProviceParseUtils.getCitityList(options1Items)
            var options3Items = ProviceParseUtils.getArearList(options1Items)
            // The three positions index the nested lists. For example, options1 = 2 and options2 =
            // 0 select mProviceBeans[2] and options2Items[2][0]. A level with no entries sets its
            // bean to null.
            var modelView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->    //返回的分别是三个级别的选中位置

                if (options1Items.size > 0) {
                    mProviceBean = options1Items[options1]
                } else {
                    mProviceBean = null
                }
                if (options2Items.size > 0 && options2Items[options1].size > 0) {
                    mCityBean = options2Items[options1][options2]
                } else {
                    mCityBean = null
                }
                if (options2Items.size > 0 && options3Items[options1].size > 0 && options3Items[options1][options2].size > 0) {
                    mAreaBean = options3Items[options1][options2][options3]
                } else {
                    mAreaBean = null
                }
                // Names are joined with no separator in province, city, region order, and any null
                // level is skipped.
                var areaStr = StringBuilder()
                if (mProviceBean != null) {
                    areaStr.append(mProviceBean!!.cname)
                }
                if (mCityBean != null) {
                    areaStr.append(mCityBean!!.cname)
                }
                if (mAreaBean != null) {
                    areaStr.append(mAreaBean!!.cname)
                }
                tv_customer_area.text = (areaStr.toString())
            })
                    .setTitleText("")
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                    .setContentTextSize(18)
                    .build<Any>()

            modelView.setPicker(options1Items, options2Items, options3Items)//三级选择器
            // The picker opens at the previous selection, whether it came from an earlier pick or
            // from the loaded customer detail.
            modelView.setSelectOptions(ProviceParseUtils.getProvicePosition(mProviceBean, options1Items), ProviceParseUtils.getCityPosition(mCityBean, options2Items), ProviceParseUtils.getAreaPosition(mAreaBean, options3Items))
            modelView.show()
        }
        // Either option copies its own label into the field. Saving sends "1" only when the text
        // is "男" and "2" for anything else, including an empty field.
        tv_customer_sex.setOnClickListener {
            var modelView = com.norlalia.palmfactory.widget.DialogView.getInstance().bottomDialog(this, R.layout.pickerview_single_options)
            var box = modelView.findViewById<TextView>(R.id.tv_box)
            var girl = modelView.findViewById<TextView>(R.id.tv_girl)
            box.setOnClickListener {
                com.norlalia.palmfactory.widget.DialogView.getInstance().dismissDialog()
                tv_customer_sex.text = box.text.toString()
            }
            girl.setOnClickListener {
                tv_customer_sex.text = girl.text.toString()
                com.norlalia.palmfactory.widget.DialogView.getInstance().dismissDialog()
            }
            modelView.findViewById<Button>(R.id.btnCancel).setOnClickListener { com.norlalia.palmfactory.widget.DialogView.getInstance().dismissDialog() }
        }
    }

    /**
     * Builds a form map and posts it as a new customer. realname repeats the name field, and each
     * area level with no selection is sent as an empty string.
     */
    private fun addClientUser() {
        var params = hashMapOf<String, String>()
        params.put("username", et_customer_name.text.toString())
        params.put("phone", et_customer_phone.text.toString())
        params.put("type", "2")
        params.put("source", "" + source)
        params.put("realname", et_customer_name.text.toString())
        params.put("companyname", et_customer_company_name.text.toString())
        params.put("position", et_customer_cameer.text.toString())
        params.put("sex", if (tv_customer_sex.text.toString() == "男") "1" else "2")
        params.put("birthday", tv_customer_birthday.text.toString())
        if (mProviceBean != null) {
            params.put("provinceid", mProviceBean!!.areaid)
        } else {
            params.put("provinceid", "")
        }
        if (mCityBean != null) {
            params.put("cityid", mCityBean!!.areaid)
        } else {
            params.put("cityid", "")
        }
        if (mAreaBean != null) {
            params.put("regionid", mAreaBean!!.areaid)
        } else {
            params.put("regionid", "")
        }
        params.put("address", tv_customer_address.text.toString())
        params.put("weixin", et_customer_wechat.text.toString())
        params.put("email", tv_customer_email.text.toString())
        params.put("remark", et_follow_input_text.text.toString())
        // bindToLifecycle ties the request to this activity's lifecycle. The network call runs on
        // the io scheduler and callbacks run on the main thread, with a loading dialog passed to
        // the subscriber.
        Retrofits.api().addClientUser(params).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any>(loadingDialog("加载中")) {

                    override fun onSuccess(respModel: ResultBean<Any>?) {
                        // Only status 200 counts as success; for any other status the server's msg
                        // is shown.
                        if (respModel == null || respModel.status != 200) {
                            ToastUtils.showShort(respModel?.msg)
                        } else {
                            ToastUtils.showShort("添加成功")
                            // On success the result is set to RESULT_OK and an AddCardEvent is
                            // posted on RxBus so listeners elsewhere can refresh. The screen then
                            // finishes.
                            setResult(Activity.RESULT_OK)
                            RxBus.get().post(AddCardEvent())
                            finish()
                        }
                    }

                    override fun onTokenInvalid() {
                    }

                    // On failure the exception message is toasted and the screen stays open with
                    // its input intact.
                    override fun onFailure(exception: ApiException) {
                        ToastUtils.showShort(exception.message)
                    }
                })
    }

    /**
     * Unlike addClientUser, this sends id and type from customerType and takes realname from the
     * remark-name field. It leaves an area key out entirely when that level is unselected, rather
     * than sending it empty.
     */
    private fun updateClientUser() {
        var params = hashMapOf<String, String>()
        params.put("username", et_customer_name.text.toString())
        params.put("id", "" + id)
        params.put("phone", et_customer_phone.text.toString())
        params.put("type", customerType)
        params.put("source", "" + source)
        params.put("realname", et_customer_remark_name.text.toString())
        params.put("companyname", et_customer_company_name.text.toString())
        params.put("position", et_customer_cameer.text.toString())
        params.put("sex", if (tv_customer_sex.text.toString() == "男") "1" else "2")
        params.put("birthday", tv_customer_birthday.text.toString())
        if (mProviceBean != null) {
            params.put("provinceid", mProviceBean!!.areaid)
        }

        if (mCityBean != null) {
            params.put("cityid", mCityBean!!.areaid)
        }
        if (mAreaBean != null) {
            params.put("regionid", mAreaBean!!.areaid)
        }
        params.put("address", tv_customer_address.text.toString())
        params.put("weixin", et_customer_wechat.text.toString())
        params.put("email", tv_customer_email.text.toString())
        params.put("remark", et_follow_input_text.text.toString())
        Retrofits.api().updateClientUser(params).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any>(loadingDialog("加载中")) {

                    override fun onSuccess(respModel: ResultBean<Any>?) {
                        if (respModel == null || respModel.status != 200) {
                            ToastUtils.showShort(respModel?.msg)
                        } else {
                            ToastUtils.showShort("修改成功")
                            setResult(Activity.RESULT_OK)
                            RxBus.get().post(AddCardEvent())
                            finish()
                        }
                    }

                    override fun onTokenInvalid() {
                    }

                    override fun onFailure(exception: ApiException) {
                        ToastUtils.showShort(exception.message)
                    }
                })
    }

    /**
     * Called only from getAreaList's callbacks, and only when id is set, so mProviceBeans is
     * already filled if the area request succeeded. It copies the stored customer into the form.
     */
    private fun getEditClientUserDetail() {
        Retrofits.api().getEditClientUserDetail(id).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<EditClientUserDetailResp>(loadingDialog("加载中")) {

                    override fun onSuccess(respModel: ResultBean<EditClientUserDetailResp>?) {
                        if (respModel == null || respModel.status != 200) {
                            ToastUtils.showShort(respModel?.msg)
                        } else {
                            et_customer_name.setText(respModel.data?.clientDetail?.username)
                            et_customer_phone.setText(respModel.data?.clientDetail?.phone)
                            // The real name goes into the remark-name field here; update sends it
                            // back from that field, add sends realname from the name field.
                            et_customer_remark_name.setText(respModel.data?.clientDetail?.realname)
                            et_customer_company_name.setText(respModel.data?.clientDetail?.companyname)
                            et_customer_cameer.setText(respModel.data?.clientDetail?.position)
                            // A stored sex of 1 shows "男"; any other value, including a missing
                            // one, shows "女".
                            tv_customer_sex.text = if (respModel.data?.clientDetail?.sex == 1) "男" else "女"
                            tv_customer_birthday.text = respModel.data?.clientDetail?.birthday
                            tv_customer_address.setText(respModel.data?.clientDetail?.address)
                            et_customer_wechat.setText(respModel.data?.clientDetail?.weixin)
                            tv_customer_email.setText(respModel.data?.clientDetail?.email)
                            et_follow_input_text.setText(respModel.data?.clientDetail?.remark)
                            // The beans are matched top-down: province by provinceid, then its
                            // children by cityid, then that city's children by regionid. If a
                            // level has no match, its bean keeps its earlier value. If the area
                            // list failed to load, the loop finds nothing and the area text stays
                            // empty.
                            for (bean in mProviceBeans) {
                                if (bean.areaid == respModel.data?.clientDetail?.provinceid) {
                                    mProviceBean = bean
                                    bean.child?.forEach {
                                        if (it.areaid == respModel.data?.clientDetail?.cityid) {
                                            mCityBean = it
                                            it.child?.forEach {
                                                if (it.areaid == respModel.data?.clientDetail?.regionid) {
                                                    mAreaBean = it
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            // The area text is built exactly as the picker callback builds it, so
                            // loaded and hand-picked areas look the same.
                            var areaStr = StringBuilder()
                            if (mProviceBean != null) {
                                areaStr.append(mProviceBean!!.cname)
                            }
                            if (mCityBean != null) {
                                areaStr.append(mCityBean!!.cname)
                            }
                            if (mAreaBean != null) {
                                areaStr.append(mAreaBean!!.cname)
                            }
                            tv_customer_area.setText(areaStr.toString())
                        }
                    }

                    override fun onTokenInvalid() {
                    }

                    override fun onFailure(exception: ApiException) {
                        ToastUtils.showShort(exception.message)
                    }
                })
    }


    /**
     * Checks run in order (name, then phone, then remark length) and stop at the first failure
     * with a toast. A 140-character remark passes and a 141-character one fails.
     */
    fun checkTextValueEmpty(): Boolean {
        if (TextUtils.isEmpty(et_customer_name.text.toString())) {
            ToastUtils.showShort("请输入姓名")
            return false
        }

        if (TextUtils.isEmpty(et_customer_phone.text.toString())) {
            ToastUtils.showShort("请输入手机号")
            return false
        }


        if (et_follow_input_text.text.toString().length > 140) {
            ToastUtils.showShort("备注不能超过140个字符")
            return false
        }
        return true
    }

    /**
     * Uploads the image as a multipart form. The upload dialog is shown manually here and
     * dismissed in both callbacks, which is why this subscriber gets no loading dialog.
     */
    private fun cardIndentify(file: File) {
        uploadCardDialog.show()
        var builder = MultipartBody.Builder()
        // The image is sent as the multipart part "myfiles" with the media type "image/*".
        builder.addFormDataPart("myfiles", file.name, RequestBody.create(MediaType.parse("image/*"), file))
        builder.setType(MultipartBody.FORM)
        Retrofits.api().cardIndentify(builder.build()).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<CardOcrResultBean>() {
                    override fun onSuccess(respModel: ResultBean<CardOcrResultBean>?) {
                        uploadCardDialog.dismiss()
                        // Fields are filled only when data exists and its url is non-empty.
                        // Otherwise the dialog just closes, with no tip and no change to the form.
                        if (respModel != null && respModel.data != null) {
                            if (respModel.data.url.length > 0) {
                                showTipDialog("上传成功", 2)
                                // The six OCR values overwrite name, phone, company, position,
                                // email and address, including values set from intent extras.
                                var editText1 = findViewById<EditText>(R.id.et_customer_name)
                                editText1.setText(respModel.data.username)

                                var editText2 = findViewById<EditText>(R.id.et_customer_phone)
                                editText2.setText(respModel.data.phone)

                                var editText3 = findViewById<EditText>(R.id.et_customer_company_name)
                                editText3.setText(respModel.data.company)
                                var editText4 = findViewById<EditText>(R.id.et_customer_cameer)
                                editText4.setText(respModel.data.position)

                                var editText5 = findViewById<EditText>(R.id.tv_customer_email)
                                editText5.setText(respModel.data.email)


                                var editText6 = findViewById<EditText>(R.id.tv_customer_address)
                                editText6.setText(respModel.data.address)
                            }
                        }
                    }

                    override fun onTokenInvalid() {
                    }

                    override fun onFailure(exception: ApiException) {
                        // On failure the dialog closes, a failure tip is shown, and the form keeps
                        // whatever it had.
                        uploadCardDialog.dismiss()
                        showTipDialog("上传失败", 3)

                    }

                })

    }

    /**
     * Loads the full area tree once and chains the detail fetch after it in edit mode. An error
     * still triggers the detail fetch, so the form loads without area names. A null result or null
     * list returns early and skips the detail fetch.
     */
    private fun getAreaList() {
        Retrofits.api().getAreaList().compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SpellSubscriber<ProviceResp>(loadingDialog("加载中")) {
                    override fun onRequestResult(result: ProviceResp?) {
                        if (result == null || result.dataList == null) return else {
                            // The list is appended to, not replaced; it is filled only once, from
                            // initView.
                            mProviceBeans.addAll(result.dataList)
                            if (!TextUtils.isEmpty(id)) {
                                getEditClientUserDetail()
                            }
                        }
                    }

                    override fun onRequestError(error: ApiException?) {
                        if (!TextUtils.isEmpty(id)) {
                            getEditClientUserDetail()
                        }
                    }

                })
    }

}
