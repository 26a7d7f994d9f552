/*
 * Lets the user change which labels one customer carries, starting from the customer passed in the
 * intent and a label library fetched from the server. The current selection lives in userLabel.
 * Library chips in two flex boxes add to it or remove from it, and chips in the selected box
 * remove from it; every change rebuilds the views through showSelectLabel and showLibraryLabel. A
 * typed custom label is checked against the library, created on the server, and then the library
 * is fetched again with the new label selected. Saving compares userLabel with
 * customerExistLabelIds and sends comma-joined id lists of deletions and additions in one request.
 */
package com.norlalia.palmfactory.module.customer

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.customer.entity.AddLabelResBean
import com.norlalia.palmfactory.module.customer.entity.CustomLabelBean
import com.norlalia.palmfactory.nmodule.home.entity.CustomerBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_customer_label_manage.*
import kotlinx.android.synthetic.main.item_add_label.view.iv_label_image
import kotlinx.android.synthetic.main.item_customer_add_label.view.iv_delete

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor

class CustomerLabelManageActivity : BaseActivity(), View.OnClickListener {

    private var customer: CustomerBean? = null
    /**
     * Ids of the labels the customer had when the screen opened. They are filled only in initView
     * and serve as the baseline that save() compares the selection against.
     */
    private val customerExistLabelIds = arrayListOf<String>()

    override fun layoutId(): Int {
        return R.layout.activity_customer_label_manage
    }
    /**
     * The library from the last successful fetch. It stays null until then and is used by the
     * duplicate-name check and by the delete handler to redraw the library.
     */
    var customLabel:CustomLabelBean?=null
    override fun initView() {
        topBar.setTitle("手动标签管理")

        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        topBar.addRightTextButton("保存", 12425).apply {
            setOnClickListener {
                save()
            }
            textColor = Color.parseColor("#3D7EFF")
        }

        view_add_custom_label.setOnClickListener(this)
        et_custom_label.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Shows the typed length against the limit, e.g. five characters gives "5/16".
                tv_input_count.text = "${p0?.length}/16"
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        tv_add_input_label.setOnClickListener(this)

        customer =  intent.getSerializableExtra("data") as CustomerBean
        customer?.let {
            showCustomerInfo(it)

            // likeList entries get labelType 2 and customList entries get 1. showLibraryLabel uses
            // the same mapping, so the styling in showSelectLabel matches wherever a label came
            // from.
            it.likeList?.forEach { item->
                CustomLabelBean.LabelBean(item.id, item.name).apply {
                    clickable = true
                    labelType = 2
                    userLabel.add(this)
                    customerExistLabelIds.add(item.id)
                }
            }

            it.customList?.forEach {item->
                CustomLabelBean.LabelBean(item.id, item.name).apply {
                    clickable = true
                    labelType = 1
                    userLabel.add(this)
                    customerExistLabelIds.add(item.id)
                }
            }
            // Draws the customer's current labels right away, before the library request returns.
            showSelectLabel()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The first fetch passes null, so no label is auto-selected.
        clientLabelList(null)
    }

    /**
     * Fetches the library and redraws it. When addLabel is given, the library's own customList
     * entry with the same id is appended to userLabel, so a label just created shows as selected
     * and its chip toggles the same object. Only customList is searched, so the new label is
     * selected only if the server returns it there.
     */
    fun clientLabelList(addLabel: CustomLabelBean.LabelBean?){
        Retrofits.api().clientLabelList
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<CustomLabelBean>() {
                override fun onSuccess(result: ResultBean<CustomLabelBean>?) {
                    val data = result?.data
                    if (data != null) {

                        addLabel?.let {
                            data.customList.forEach {   listItem ->
                                if (listItem.id == addLabel.id){
                                    userLabel.add(listItem)
                                }
                            }
                        }

                        showLibraryLabel(data)
                    } else {
                        ToastUtils.showShort("暂无标签库数据")
                    }
                }

                override fun onFailure(e: ApiException) {
                    ToastUtils.showShort("获取标签库数据失败")
                }

                override fun onTokenInvalid() {
                }
            })
    }

    private fun showCustomerInfo(customerBean: CustomerBean){
        // The avatar loads only when a URL is present; otherwise iv_head keeps whatever the layout
        // shows.
        if (!TextUtils.isEmpty(customerBean.headportrait)){
            Glide.with(this)
                .load(customerBean.headportrait)
                .into(iv_head)
        }

        tv_user_name.text = customerBean.username
        tv_source.text = customerBean.source
        tv_position.text = customerBean.position

    }

    /**
     * The labels currently chosen, in the order they were added. Entries may be objects built from
     * the customer's lists or taken from the library. Library drawing matches them by name, and
     * save() matches them by id.
     */
    val userLabel = arrayListOf<CustomLabelBean.LabelBean>()
    /**
     * Rebuilds both library boxes from scratch. Each chip's labelType and clickable are reset and
     * then set to false if any selected label has the same name. clickable true means the label is
     * available; false means it is already chosen.
     */
    fun showLibraryLabel(labels: CustomLabelBean){
        customLabel = labels
        val mInflater = LayoutInflater.from(this)

        if (labels.likeList.isNotEmpty()) {
            flex_box_layout_mine.removeAllViews()
            labels.likeList.forEach {
                it.labelType = 2
                it.clickable = true
                userLabel.forEach { userLabel->
                    if (userLabel.name == it.name){
                        it.clickable = false
                        // return@forEach only skips the rest of this lambda for one element and
                        // acts as continue. The result is unchanged, because later matches would
                        // set false again.
                        return@forEach
                    }
                }
                val pointLayout = mInflater.inflate(R.layout.item_add_label, null) as LinearLayout

                pointLayout.findViewById<TextView>(R.id.tv_label_name).text = it.name

                changeStyle(it.clickable, pointLayout)

                // A tap flips the state. Going to false appends this object to the selection, and
                // going to true removes it. The selected box is then redrawn.
                pointLayout.setOnClickListener { _ ->
                    it.clickable = !it.clickable
                    changeStyle(it.clickable, pointLayout)
                    if (!it.clickable){
                        userLabel.add(it)
                    } else {
                        // Removal is by name, not identity, because the selected entry may be a
                        // separate object built from the customer's lists. Every entry with that
                        // name is dropped.
                        userLabel.removeAll { label -> label.name == it.name }
                    }
                    showSelectLabel()
                }
                flex_box_layout_mine.addView(pointLayout)
            }
        } else {
            // With no entries, both the heading and the box are hidden.
            tv_mine.visibility = View.GONE
            flex_box_layout_mine.visibility = View.GONE
        }

        if (labels.customList.isNotEmpty()) {
            flex_box_layout_like.removeAllViews()
            labels.customList.forEach {

                it.labelType = 1
                it.clickable = true
                userLabel.forEach { userLabel->
                    if (userLabel.name == it.name){
                        it.clickable = false
                        return@forEach
                    }
                }

                val pointLayout = mInflater.inflate(R.layout.item_add_label, null) as LinearLayout

                pointLayout.findViewById<TextView>(R.id.tv_label_name).text = it.name

                changeStyle(it.clickable, pointLayout)

                pointLayout.setOnClickListener { _ ->
                    it.clickable = !it.clickable
                    changeStyle(it.clickable, pointLayout)
                    if (!it.clickable){
                        userLabel.add(it)
                    } else {
                        userLabel.removeAll { label -> label.name == it.name }
                    }
                    showSelectLabel()
                }
                flex_box_layout_like.addView(pointLayout)
            }

        } else {
            tv_like.visibility = View.GONE
            flex_box_layout_like.visibility = View.GONE
        }
        // Redraws the selected box so it matches the library state just computed.
        showSelectLabel()
    }

    /**
     * clicked true means available: the add icon with grey text. false means already chosen: a
     * lighter icon, with the text in the same grey at alpha 0x90 (#AARRGGBB form).
     */
    fun changeStyle(clicked: Boolean, rootView: View){
        if (clicked) {
            rootView.iv_label_image.setImageResource(R.drawable.add_grey_icon)
            rootView.findViewById<TextView>(R.id.tv_label_name).textColor = Color.parseColor("#919398")
        } else {
            rootView.iv_label_image.setImageResource(R.drawable.add_light_grey_icon)
            rootView.findViewById<TextView>(R.id.tv_label_name).textColor = Color.parseColor("#90919398")
        }
    }

    /**
     * Rebuilds the selected box from scratch on each call, so every change to userLabel must be
     * followed by a call here. An empty selection hides the box.
     */
    fun showSelectLabel(){
        if (userLabel.isNotEmpty()) {
            flex_box_layout_user.visibility = View.VISIBLE
            flex_box_layout_user.removeAllViews()
            userLabel.forEach {
                val labelView = layoutInflater.inflate(R.layout.item_customer_add_label, null) as ViewGroup
                labelView.findViewById<TextView>(R.id.tv_label_name).text = it.name
                // The delete button removes this exact entry and redraws. It then redraws the
                // library from customLabel so the matching chip becomes available again. If the
                // library has not loaded, only the selected box changes.
                labelView.iv_delete.setOnClickListener { _ ->
                    it.clickable = true
                    userLabel.remove(it)
                    showSelectLabel()
                    customLabel?.apply {
                        showLibraryLabel(this)
                    }

                }

                // Type-1 labels get blue text on a rounded light background. The others keep the
                // layout's default style.
                if (it.labelType == 1) {
                    labelView.findViewById<TextView>(R.id.tv_label_name).textColor = Color.parseColor("#3D7EFF")
                    labelView.findViewById<TextView>(R.id.tv_label_name).backgroundResource = R.drawable.shape_light_blue_15_corner
                }

                flex_box_layout_user.addView(labelView)
            }
        } else {
            flex_box_layout_user.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {

        when(v?.id) {

            R.id.view_add_custom_label -> {
                // Opens the input panel and focuses the field with the keyboard up.
                view_input.visibility = View.VISIBLE
                showKeyboard()
                et_custom_label.requestFocus()
            }

            R.id.tv_add_input_label -> {
                if (et_custom_label.text.isEmpty()) {
                    ToastUtils.showShort("输入内容为空！")
                } else {
                    // The name must match exactly, including case. For example, typing "VIP" while
                    // either library list holds "VIP" shows a toast and sends no request.
                    var exist = false
                    customLabel?.likeList?.forEach {
                        if (it.name == et_custom_label.text.toString()) {
                            exist = true
                        }
                    }

                    // The second list is scanned only if the first had no match.
                    if (!exist) {
                        customLabel?.customList?.forEach {
                            if (it.name == et_custom_label.text.toString()) {
                                exist = true
                            }
                        }
                    }

                    if (exist) {
                        ToastUtils.showShort("添加的标签已经存在！")
                    } else {
                        // The panel and keyboard close before the request, and the text field is
                        // not cleared.
                        view_input.visibility = View.GONE
                        hideKeyboard()
                        addClientLabel(et_custom_label.text.toString())
                    }
                }
            }
        }
    }

    /**
     * Creates the label on the server. On success it builds a LabelBean from the response,
     * including its type, and hands it to clientLabelList, which fetches the library again and
     * selects the new label.
     */
    private fun addClientLabel(labelName: String){
        Retrofits.api().addClientLabel(labelName)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<AddLabelResBean>() {
                override fun onSuccess(result: ResultBean<AddLabelResBean>?) {
                    val data = result?.data
                    if (data != null) {
                        ToastUtils.showShort("添加成功")
                        CustomLabelBean.LabelBean().apply {
                            id = data.id
                            name = data.name
                            labelType = data.type
                            clickable = true
                            clientLabelList(this)
                        }

                    } else {
                        ToastUtils.showShort("添加失败")
                    }
                }

                override fun onFailure(e: ApiException) {
                    ToastUtils.showShort("添加失败")
                }

                override fun onTokenInvalid() {
                }
            })
    }

    private fun save(){
        // At least one label must be selected, so a customer cannot be saved with every label
        // removed.
        if (userLabel.isEmpty()){
            ToastUtils.showShort("请选择标签！")
            return
        }

        val params = hashMapOf<String, String>()
        if (customer != null) {
            params["id"] = customer!!.id
        }

        // Labels the customer already had that are no longer selected
        val delCustomJson = StringBuilder()
        // Any baseline id that no selected label carries is marked for deletion. Example: baseline
        // [a, b] and selected ids [b, c] give delCustomJson "a" and addJson "c".
        customerExistLabelIds.forEach {

            var needAdd = true
            userLabel.forEach { label ->
                if (it == label.id) {
                    needAdd = false
                }
            }
            if (needAdd){
                delCustomJson.append(it).append(",")
            }
        }
        if (delCustomJson.isNotEmpty()){
            // Drops the trailing comma. The key is left out when nothing is deleted.
            params["delCustomJson"] = delCustomJson.substring(0, delCustomJson.length - 1).toString()
        }

        val addJson = StringBuilder()

        // Any selected id not in the baseline is sent as an addition.
        userLabel.forEach {
            if (!customerExistLabelIds.contains(it.id)){
                addJson.append(it.id).append(",")
            }
        }
        if (addJson.isNotEmpty()){
            params["addJson"] = addJson.substring(0, addJson.length - 1).toString()
        }

        // Sends one request. If nothing changed, params holds at most the customer id.
        Retrofits.api().editClientUserLabel(params)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>() {
                override fun onSuccess(result: ResultBean<Any>?) {
                    // Any non-null result counts as success. It sets RESULT_OK for the calling
                    // screen and closes this one.
                    if (result != null) {
                        ToastUtils.showShort("保存成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        ToastUtils.showShort("保存失败")
                    }
                }

                override fun onFailure(e: ApiException) {
                    ToastUtils.showShort("添加失败")
                }

                override fun onTokenInvalid() {
                }
            })

    }
}
