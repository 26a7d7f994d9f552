/*
 * Shows a paged list of customers or prospects with sort and filter popups, and offers ways to
 * search, add a customer, scan a card image or import a phone contact. Every list query goes
 * through loadData, which builds its parameters from the userType, showType, showPhone, sourceIdS
 * and userIdS fields and the currentPage counter. The tab, sort and filter handlers change those
 * fields and then call autoRefresh on the refresh layout, whose refresh listener resets the page
 * to 1 and reloads. Results land in the shared datas list, which the adapter created in initView
 * renders, so initView must run before any load completes. onActivityResult passes image, photo
 * and contact results on to AddCustomerActivity and reloads the list when a child screen returns.
 */
package com.norlalia.palmfactory.nmodule.home.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import com.bumptech.glide.Glide
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.flexbox.FlexboxLayout
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ClientListResultBean
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.customer.AddCustomerActivity
import com.norlalia.palmfactory.module.customer.CustomerDetailActivity2
import com.norlalia.palmfactory.module.customer.CustomerLabelManageActivity
import com.norlalia.palmfactory.module.customer.SearchCustomerActivity
import com.norlalia.palmfactory.module.marketing.bean.FilterBean
import com.norlalia.palmfactory.module.marketing.pop.PopupWindowFactory
import com.norlalia.palmfactory.nmodule.home.entity.CustomerBean
import com.norlalia.palmfactory.nmodule.home.entity.CustomerFilterBean
import com.norlalia.palmfactory.utils.DataUtil
import com.norlalia.palmfactory.utils.DateUtil
import com.norlalia.palmfactory.utils.DialogHelper
import com.norlalia.palmfactory.utils.GetPathFromUri
import com.norlalia.palmfactory.utils.MediaUtil
import com.norlalia.palmfactory.widget.DialogView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

class CustomerFragment : BaseFragment(), View.OnClickListener {


    /**
     * Phone number of the row whose dial dialog was confirmed. It is kept here so
     * onRequestPermissionsResult can still dial it after the CALL_PHONE permission is granted.
     */
    private var selectPhone: String? = null
    /**
     * Page counter starting at 1. The refresh listener resets it to 1, load more increments it,
     * and a failed load more steps it back so the same page is asked for again.
     */
    private var currentPage = 1
    private var showType = "1" //（1：创建时间 2：最后访问时间 3：最后跟进时间）
    private var userType = "2"//（1：我的客户 2：我的潜客）默认传2
    private var showPhone = ""//	手机号筛选（1：有手机号 2：没有手机号）为空则不传
    private var sourceIdS = "" //来源ID（多个用英文逗号“,”分隔，为空则不传）
    /**
     * Computed once when the fragment is constructed. After that, the filter popup's checked users
     * overwrite it. The source-list callback in initData marks the matching users checked, so the
     * popup opens with this preselection.
     */
    private var userIdS = if (!UserManager.ins.userInfo.isLeader) UserManager.ins.userInfo.userid else "" //	用户ID（多个用英文逗号“,”分隔）组长默认传空，组员默认传自己ID
    /**
     * Stays null until getClientSourceList succeeds. While it is null, the filter button only
     * shows a toast.
     */
    private var customerFilterBean: CustomerFilterBean? = null
    /**
     * Holds the two fixed phone options added in initData. Their ids "1" and "2" are the values
     * loadData sends as showPhone. The checked flags set in the popup stay on these objects
     * between openings.
     */
    private val filterPhone = ArrayList<CustomerFilterBean.FilterPhone>()
    /**
     * Created in initView. The load success handler dereferences it with !!, so initView must have
     * run before a list response arrives.
     */
    private var commonAdapter: CommonAdapter<CustomerBean>? = null

    /**
     * Wires the header buttons, builds the row adapter over datas, and hooks up row clicks and the
     * refresh/load-more listeners. The other handlers rely on these listeners, because autoRefresh
     * reaches loadData only through the onRefresh listener set here.
     */
    override fun initView(contentView: View) {
        requireView().findViewById<TextView>(R.id.tv_customer).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_sneak_guest).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_add).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.view_sort).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.view_filter).setOnClickListener(this)
        // Views are recycled, so convert must reset every piece of row state it sets: the
        // visibility of position and labels, the label chips, and both click listeners.
        commonAdapter = object : CommonAdapter<CustomerBean>(context, R.layout.item_customer, datas) {
            override fun convert(holder: ViewHolder?, item: CustomerBean?, position: Int) {
                context?.let {
                    Glide.with(it).load(item?.headportrait)
                            .placeholder(R.drawable.ic_mine_default_head)
                            .error(R.drawable.ic_mine_default_head)
                            .into(holder?.getView<ImageView>(R.id.iv_head)!!)
                }
                holder?.setText(R.id.tv_user_name, item?.username)
                holder?.setText(R.id.tv_position, item?.position)
                // An empty or null position hides the view, so no blank space is left for it.
                if (TextUtils.isEmpty(item?.position)) {
                    holder?.getView<View>(R.id.tv_position)?.visibility = View.GONE
                } else {
                    holder?.getView<View>(R.id.tv_position)?.visibility = View.VISIBLE
                }
                holder?.setText(R.id.tv_source, "来自" + item?.source)
                holder?.setText(R.id.tv_create_time, "创建时间" + DateUtil.formatDateToDisplay(item?.createtime))
                // Both label lists are dereferenced with !!, so the code expects the server to
                // send empty lists rather than omit them. The chip area is hidden only when both
                // lists are empty.
                if (item?.customList!!.isEmpty() && item?.likeList!!.isEmpty()) {
                    holder?.setVisible(R.id.flex_box_layout, false)
                } else {
                    holder?.setVisible(R.id.flex_box_layout, true)
                    val flexBoxLayout = holder?.getView<FlexboxLayout>(R.id.flex_box_layout)
                    // Clears the chips left by the previous item bound to this recycled row before
                    // adding this item's chips.
                    flexBoxLayout?.removeAllViews()
                    // Merges interest labels (type 2) ahead of custom labels (type 1). Setting
                    // labelType changes the beans stored in datas, so the type stays on them after
                    // binding.
                    val labelList = ArrayList<CustomerBean.CustomerLabelBean>()
                    for (likeBean in item?.likeList!!) {
                        likeBean.labelType = 2
                        labelList.add(likeBean)
                    }
                    for (customerLabelBean in item?.customList!!) {
                        customerLabelBean.labelType = 1
                        labelList.add(customerLabelBean)
                    }
                    for (labelBean in labelList) {
                        val customerLabel = LayoutInflater.from(this@CustomerFragment.context).inflate(R.layout.item_customer_label, null) as LinearLayout
                        val tvLabelName = customerLabel.findViewById<TextView>(R.id.tv_label_name)
                        tvLabelName.text = labelBean.name
                        // Only custom labels (type 1) are recolored blue with a light-blue
                        // background. Interest labels keep the defaults from item_customer_label.
                        if ((labelBean.labelType == 1)) {
                            val textView = customerLabel.findViewById<TextView>(R.id.tv_label_name)
                            textView.setTextColor(Color.parseColor("#3D7EFF"))
                            customerLabel.setBackgroundResource(R.drawable.shape_light_blue_15_corner)
                        }
                        flexBoxLayout?.addView(customerLabel)
                    }
                    // Appends a trailing count chip. For example, 2 interest labels and 1 custom
                    // label give labelList.size 3 and the text "共3个标签".
                    if (DataUtil.isNotEmpty(labelList)) {
                        val temp = TextView(this@CustomerFragment.context)
                        temp.text = "共" + labelList.size + "个标签"
                        temp.textSize = 12f
                        temp.setTextColor(Color.parseColor("#919398"))
                        val padding = DensityUtil.dp2px(4f)
                        temp.setPadding(padding, padding, padding, padding)
                        temp.gravity = Gravity.CENTER_VERTICAL
                        flexBoxLayout?.addView(temp)
                    }
                }
                // Dialing needs two steps: the confirm dialog first, then the CALL_PHONE check. If
                // the permission is missing, checkReadPermission returns false and starts a
                // request with code 101, and the call is placed later from
                // onRequestPermissionsResult using selectPhone.
                holder?.getView<View>(R.id.tv_dial_phone)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val dialogView = DialogView.getInstance()
                        dialogView.commonDialog(activity, item?.phone, object : DialogView.IDialogListener {
                            override fun confirm() {
                                selectPhone = item?.phone
                                if (checkReadPermission(Manifest.permission.CALL_PHONE, 101)) {
                                    PhoneUtils.call(item?.phone)
                                }
                            }
                        })
                    }
                })
                // Opens label management for this customer. On return, REQUEST_MANAGE_LABEL makes
                // onActivityResult reload page 1 so the new labels appear.
                holder?.setOnClickListener(R.id.tv_add_label, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(this@CustomerFragment.context, CustomerLabelManageActivity::class.java)
                        intent.putExtra("data", item as Serializable?)
                        startActivityForResult(intent, REQUEST_MANAGE_LABEL)
                    }
                })
            }
        }
        requireView().findViewById<ListView>(R.id.lv_customer).adapter = commonAdapter
        // The list has no header views, so the position maps straight into datas. The current
        // tab's userType is passed along, and request code 1005 makes the return reload page 1.
        requireView().findViewById<ListView>(R.id.lv_customer).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val intent = Intent(this@CustomerFragment.context, CustomerDetailActivity2::class.java)
                intent.putExtra("data", datas[position] as Serializable?)
                intent.putExtra("customerType", userType)
                startActivityForResult(intent, 1005)
            }
        }
        // This is the only route from autoRefresh to loadData. It starts again from page 1 and
        // replaces the list contents.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                currentPage = 1
                loadData()
            }
        })
        // The page is incremented before the request. loadData(true) appends the results and steps
        // the page back if the request fails.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                currentPage++
                loadData(true)
            }
        })

    }

    override fun layoutId(): Int {
        return R.layout.fragment_customer
    }

    /**
     * Left empty, so no loading is deferred to a visibility-driven hook. The first load starts
     * from initData's autoRefresh.
     */
    override fun lazyLoad() {
    }

    /**
     * Starts the first list load by calling autoRefresh, then seeds the phone filter options and
     * fetches the source and user lists that the filter popup needs.
     */
    override fun initData(savedInstanceState: Bundle?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        //获取筛选数据
        filterPhone.add(CustomerFilterBean.FilterPhone("1", "有手机号"))
        filterPhone.add(CustomerFilterBean.FilterPhone("2", "没有手机号"))
        Retrofits.api().getClientSourceList()
                .compose(bindToLifecycle<ResultBean<CustomerFilterBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<CustomerFilterBean>() {
                    // Prepares the user list for the filter popup. Users whose id appears in the
                    // comma-separated userIdS are pre-checked, and the logged-in user's own entry
                    // is removed unless its username is "我的".
                    override fun onSuccess(result: ResultBean<CustomerFilterBean>?) {
                        val data = result?.data
                        if (data != null) {
                            if (DataUtil.isNotEmpty(data.userList)) {
                                val size = data.userList.size
                                for (i in 0 until size) {
                                    // Runs for every row: an entry whose id is one of userIdS is
                                    // marked checked.
                                    if (!TextUtils.isEmpty(userIdS) && userIdS.split(",").contains(data.userList[i].userid)) {
                                        data.userList[i].checked = true
                                    }
                                    // After the first removal the break ends the scan, because
                                    // indices past i have shifted. Entries after that point are
                                    // not checked against userIdS.
                                    if (UserManager.ins.userInfo.userid == data.userList[i].userid &&
                                            "我的" != data.userList[i].username) {
                                        data.userList.removeAt(i)
                                        break
                                    }
                                }
                            }
                            customerFilterBean = data
                        } else {
                            ToastUtils.showShort("暂无筛选数据")
                        }
                    }

                    // Also ends any refresh animation, since initData started one with
                    // autoRefresh.
                    override fun onFailure(e: ApiException) {
                        refreshOrLoadMoreEnd()
                        ToastUtils.showShort("获取筛选数据失败")
                    }

                    override fun onTokenInvalid() {

                    }

                })
    }

    /**
     * This is a val. The adapter is built over this list, and loadData changes it in place and
     * then notifies the adapter.
     */
    private val datas = ArrayList<CustomerBean>()

    /**
     * Builds the query from the current filter fields and asks for one page of 5 rows. With
     * loadMore false the results replace datas; with loadMore true they are appended. Optional
     * filters are sent only when they are non-empty. For example, a group member with no other
     * filters sends userType, showType, currentPage, pageSize and userIdS set to their own id.
     */
    private fun loadData(loadMore: Boolean = false) {

        val param = HashMap<String, String>()
        param["userType"] = userType//（1：我的客户 2：我的潜客）默认传2
        param["showType"] = showType //（1：创建时间 2：最后访问时间 3：最后跟进时间）
        param["currentPage"] = currentPage.toString() // 当前页数  默认第一页
        param["pageSize"] = "5" // 每页显示条数
        if (showPhone.isNotEmpty()) {
            param["showPhone"] = showPhone //手机号筛选（1：有手机号 2：没有手机号）
        }
        if (sourceIdS.isNotEmpty()) {
            param["sourceIdS"] = sourceIdS //来源ID（多个用英文逗号“,”分隔）
        }
        if (userIdS.isNotEmpty()) {
            param["userIdS"] = userIdS //用户ID（多个用英文逗号“,”分隔）组员默认传登录用户ID
        }

        Retrofits.api().getClientList(param)
                .compose(bindToLifecycle<ResultBean<ClientListResultBean<PageBean<CustomerBean>>>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<ClientListResultBean<PageBean<CustomerBean>>>() {
                    override fun onSuccess(result: ResultBean<ClientListResultBean<PageBean<CustomerBean>>>?) {
                        // The response can arrive after the fragment is detached. Returning early
                        // here avoids calling requireView on a fragment with no view.
                        if (!isAdded) return
                        // A fresh load drops the old rows before adding the new ones. This also
                        // happens when the response is empty, so an empty refresh leaves an empty
                        // list.
                        if (!loadMore) {
                            datas.clear()
                        }
                        val pageBean = result?.data?.clientList
                        if (pageBean != null && DataUtil.isNotEmpty(pageBean.list)) {
                            datas.addAll(pageBean.list)
                            // The count shows the server's totalCount, not datas.size. For
                            // example, after loading two pages of 5 rows it may still read
                            // "共23位客户".
                            requireView().findViewById<TextView>(R.id.tv_customer_count).text = "共" + pageBean.totalCount + "位客户"
                        } else {
                            // An empty load-more page keeps the existing count and rows and only
                            // shows the "no data" toast.
                            if (!loadMore) {
                                requireView().findViewById<TextView>(R.id.tv_customer_count).text = "共0位客户"
                            }
                            ToastUtils.showShort("暂无顾客列表数据")
                        }
                        refreshOrLoadMoreEnd()
                        commonAdapter!!.notifyDataSetChanged()
                    }

                    override fun onFailure(e: ApiException) {
                        // Undoes the increment made in onLoadMore. For example, if page 3 fails
                        // the counter returns to 2, and the next pull asks for page 3 again.
                        if (loadMore) currentPage--
                        refreshOrLoadMoreEnd()
                        ToastUtils.showShort("获取顾客列表数据失败")
                    }

                    override fun onTokenInvalid() {
                        if (loadMore) currentPage--
                        refreshOrLoadMoreEnd()
                    }
                })
    }

    /**
     * Handles the header buttons and the ids view_scan, view_add and view_import, which initView
     * does not register. This fragment is passed as a listener to the popups opened below.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_customer -> {
                // Switching tabs only acts when the other tab is active. Tapping the tab that is
                // already selected does not reload.
                if ("2" == userType) {
                    this.userType = "1"
                    requireView().findViewById<TextView>(R.id.tv_customer).setTextColor(Color.parseColor("#ffffffff"))
                    requireView().findViewById<TextView>(R.id.tv_sneak_guest).setTextColor(Color.parseColor("#90ffffff"))
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                }
            }
            R.id.tv_sneak_guest -> {
                if ("1" == userType) {
                    this.userType = "2"
                    requireView().findViewById<TextView>(R.id.tv_customer).setTextColor(Color.parseColor("#90ffffff"))
                    requireView().findViewById<TextView>(R.id.tv_sneak_guest).setTextColor(Color.parseColor("#ffffffff"))
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                }
            }
            R.id.iv_search -> {
                startActivity(SearchCustomerActivity::class.java)
            }
            R.id.iv_add -> {
                //弹出气泡
                PopupWindowFactory.showAddPopupWindow(activity, requireView().findViewById<ImageView>(R.id.iv_add), this).setOnDismissListener(
                        object : PopupWindow.OnDismissListener {
                            override fun onDismiss() {
                                PopupWindowFactory.setScreenAlpha(activity, 1.0f)
                            }
                        })
            }
            R.id.view_scan -> {
                // Requests the camera and storage permission groups. The rationale always asks
                // again. On denial the app-settings dialog is shown; on grant the
                // camera-or-gallery sheet opens.
                PermissionUtils.permission("android.permission-group.CAMERA", "android.permission-group.STORAGE")
                        .rationale(object : PermissionUtils.OnRationaleListener {
                            override fun rationale(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
                                shouldRequest.again(true)
                            }
                        })
                        .callback(object : PermissionUtils.FullCallback {
                            override fun onGranted(permissionsGranted: List<String>) {
                                openCodeDialog()
                            }

                            override fun onDenied(permissionsDeniedForever: List<String>, permissionsDenied: List<String>) {
                                DialogHelper.showOpenAppSettingDialog()
                            }

                        })
                        .request()
            }
            R.id.view_add -> {
                val intent = Intent(activity, AddCustomerActivity::class.java)
                intent.putExtra("source", 2)//1:手动拍照扫描 2：新增顾客 3：导入联系人
                intent.putExtra("customerType", userType)
                // Request code 1000 falls into the last branch of onActivityResult, which
                // refreshes the list with autoRefresh.
                startActivityForResult(intent, 1000)
            }
            R.id.view_import -> {
                PermissionUtils.permission("android.permission-group.CONTACTS")
                        .rationale(object : PermissionUtils.OnRationaleListener {
                            override fun rationale(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
                                shouldRequest.again(true)
                            }
                        })
                        .callback(object : PermissionUtils.FullCallback {
                            override fun onGranted(permissionsGranted: List<String>) {
                                val intent = Intent()
                                intent.action = Intent.ACTION_PICK
                                intent.addCategory(Intent.CATEGORY_DEFAULT)
                                // Picks from the phone-number directory, so the result URI points
                                // to a phone row. onActivityResult reads the name and id from that
                                // row.
                                intent.type = "vnd.android.cursor.dir/phone_v2"
                                startActivityForResult(intent, REQUEST_SELECT_CONTACT)
                            }

                            override fun onDenied(permissionsDeniedForever: List<String>, permissionsDenied: List<String>) {
                                DialogHelper.showOpenAppSettingDialog()
                            }

                        })
                        .request()
            }
            R.id.view_sort -> {//排序
                // The popup changes the checked flags in sortList. The dismiss handler then reads
                // them back to choose showType.
                val popupWindow = PopupWindowFactory.genFilterPopupWindow(activity, sortList, requireView().findViewById<View>(R.id.view_second_title) as LinearLayout)
                popupWindow.showAsDropDown(requireView().findViewById<View>(R.id.view_second_title) as LinearLayout)
                popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        for (bean in sortList) {
                            // A choice applies only when the popup's content view carries a tag.
                            // Without a tag, showType and the list stay as they were.
                            if (popupWindow.contentView.tag != null && bean.checked) {
                                val index = sortList.indexOf(bean)
                                // The list position maps to the server code. For example, index 0
                                // ("最后访问时间") sends showType 2, index 1 sends 3, and index 2 (the
                                // default "创建时间") sends 1.
                                when (index) {
                                    0 ->//（1：创建时间 2：最后访问时间 3：最后跟进时间）
                                        showType = "2"
                                    1 ->
                                        showType = "3"
                                    2 ->
                                        showType = "1"
                                }
                                requireView().findViewById<TextView>(R.id.tv_sort_name).text = bean.filterName
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                            }
                        }
                    }
                })
            }
            R.id.view_filter -> {//筛选
                // If customerFilterBean is null, the safe calls here do nothing and the next check
                // shows the toast. Otherwise a missing source list is replaced with an empty one
                // before the popup gets it.
                if (customerFilterBean?.sourceList == null) {
                    customerFilterBean?.sourceList = ArrayList<CustomerFilterBean.FilterSource>()
                }
                if (customerFilterBean == null) {
                    ToastUtils.showShort("没有筛选数据")
                    return
                }
                //弹出气泡
                val filterPop = PopupWindowFactory.showCustomerFilterPopupWindow(activity, requireView().findViewById<ImageView>(R.id.iv_add), filterPhone,
                        customerFilterBean?.sourceList, customerFilterBean?.userList, this)
                filterPop.setOnDismissListener(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        PopupWindowFactory.setScreenAlpha(activity, 1.0f)
                        // Filters are rebuilt only when the popup closed with the "ClickOk" tag.
                        // Any other dismissal leaves the current filters as they were.
                        if (filterPop.contentView.tag != null) {
                            if (filterPop.contentView.tag == "ClickOk") {
                                //改变顾客数据
                                showPhone = ""
                                // Only one phone option is kept. If both are checked, the later
                                // one in filterPhone ("2") wins.
                                for (filterPhone in filterPhone) {
                                    if (filterPhone.checked) {
                                        showPhone = filterPhone.id
                                    }
                                }
                                sourceIdS = ""
                                // Builds a comma-joined list of the checked ids. For example,
                                // checked sources 3 and 7 give "3,7,", and the trim below turns
                                // that into "3,7".
                                customerFilterBean?.sourceList?.forEach {
                                    if (it.checked) {
                                        sourceIdS += it.id + ","
                                    }
                                }
                                // Unchecking every user leaves userIdS empty, so loadData then
                                // leaves out the userIdS parameter entirely.
                                userIdS = ""
                                customerFilterBean?.userList?.forEach {
                                    if (it.checked) {
                                        userIdS += it.userid + ","
                                    }
                                }
                                if (sourceIdS.isNotEmpty()) {
                                    sourceIdS = sourceIdS.substring(0, sourceIdS.length - 1)
                                }
                                if (userIdS.isNotEmpty()) {
                                    userIdS = userIdS.substring(0, userIdS.length - 1)
                                }
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Every response path calls this, and the caller does not track which gesture started the
     * request, so both the refresh and the load-more indicators are finished.
     */
    private fun refreshOrLoadMoreEnd() {
        if (!isAdded || requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout) == null) {
            return
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    /**
     * Acts only on RESULT_OK. Image, photo and contact results open AddCustomerActivity with
     * source 1 or 3. Returns from that screen (request 1000) and from other screens reload the
     * list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // The picked image's URI is turned into a file path for AddCustomerActivity. Any
            // exception while opening that screen is printed and the result is dropped. This path
            // always sends customerType "2", whatever the current tab is.
            if (requestCode == REQUEST_IMAGE) {
                if (data != null) {
                    val uri = data.data
                    try {
                        val intent = Intent(activity, AddCustomerActivity::class.java)
                        intent.putExtra("source", 1)//1:手动拍照扫描 2：新增顾客 3：导入联系人
                        intent.putExtra("customerType", "2")
                        intent.putExtra("path", GetPathFromUri.getPath(activity, uri))
                        startActivityForResult(intent, 1000)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else if (requestCode == REQUEST_CAMERA_PERM) {
                //拍照回来
                val intent = Intent(activity, AddCustomerActivity::class.java)
                intent.putExtra("source", 1)//1:手动拍照扫描 2：新增顾客 3：导入联系人
                intent.putExtra("customerType", "2")
                intent.putExtra("path", currentPicPath)
                startActivityForResult(intent, 1000)
            } else if (requestCode == REQUEST_SELECT_CONTACT) {
                val resolver = activity?.contentResolver
                // The contact URI is expected here, so data is dereferenced with !!. The first row
                // gives the display name and the _id that is used in the phone query below.
                val contactData = data!!.data
                val cursor = activity?.contentResolver?.query(contactData, null, null, null, null)
                cursor?.moveToFirst()
                val username = cursor?.getString(cursor.getColumnIndex("display_name"))
                val contactId = cursor?.getString(cursor.getColumnIndex("_id"))
                cursor?.close()
                //获取联系人手机号
                var contactPhone: String? = null
                val phones: Cursor? = resolver?.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        "_id = " + contactId, null, null, null)
                // Every matching row overwrites contactPhone, so the last number returned wins.
                while (phones!!.moveToNext()) {
                    contactPhone = phones.getString(phones.getColumnIndex("data1"))
                }
                if (contactPhone != null) {
                    // Normalizes the number. For example, " 12 34-56 " becomes "123456" after
                    // trimming and removing spaces and dashes.
                    contactPhone = contactPhone.trim { it <= ' ' }.replace(" ", "").replace("-", "")
                }
                phones.close()
                val intent = Intent(activity, AddCustomerActivity::class.java)
                intent.putExtra("source", 3)//1:手动拍照扫描 2：新增顾客 3：导入联系人
                intent.putExtra("phoneNo", contactPhone)
                intent.putExtra("customerType", userType)
                intent.putExtra("username", username)
                startActivityForResult(intent, 1000)

            } else {
                // Returning from detail (1005) or label management reloads through loadData()
                // without the refresh animation. Here currentPage is reset to 1 first.
                if (requestCode == 1005) {
                    currentPage = 1
                    loadData()//从详情页返回后刷新
                } else if (requestCode == REQUEST_MANAGE_LABEL) {
                    currentPage = 1
                    loadData()//刷新标签数据
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                }
            }
        }
    }

    /**
     * Set in openCodeDialog just before the camera starts and read when REQUEST_CAMERA_PERM
     * returns. It must survive between those two calls.
     */
    private var currentPicPath: String? = null

    val REQUEST_IMAGE = 112
    /**
     * The value 101 is also passed as the CALL_PHONE permission request code, which
     * onRequestPermissionsResult handles separately from activity results.
     */
    val REQUEST_CAMERA_PERM = 101
    val REQUEST_SELECT_CONTACT = 1119
    val REQUEST_MANAGE_LABEL = 102

    /**
     * 检测权限，未授予时发起申请
     */
    fun checkReadPermission(string_permission: String, request_code: Int): Boolean {
        var isHasPermission = false
        if (context != null && ContextCompat.checkSelfPermission(context!!, string_permission) == PackageManager.PERMISSION_GRANTED) {
            isHasPermission = true
        } else {
            if (activity != null) {
                requestPermissions(arrayOf(string_permission), request_code) //自定义的code
            }
        }
        return isHasPermission
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        when (requestCode) {
            101 -> {
                // Checks only the first result, because the request at checkReadPermission asks
                // for a single permission. An empty array, which can mean the request was
                // interrupted, counts as a denial.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showShort("请允许拨号权限后再试")
                } else {
                    PhoneUtils.call(selectPhone)
                }
            }
            else -> {
            }
        }
    }


    /**
     * Opens a bottom sheet with two choices. One takes a photo into a new file path and returns
     * with REQUEST_CAMERA_PERM; the other picks an image and returns with REQUEST_IMAGE.
     * onActivityResult then opens AddCustomerActivity with source 1.
     */
    private fun openCodeDialog() {
        val dialogView = (DialogView.getInstance()).bottomDialog(
                activity, R.layout.dialog_select_camera_or_photo)

        val baiduCode = dialogView.findViewById<View>(R.id.baidu_code)
        val otherCode = dialogView.findViewById<View>(R.id.other_code)
        val cancelBtn = dialogView.findViewById<View>(R.id.cancel_btn)
        baiduCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                currentPicPath = MediaUtil.getImgFilePath(); // 为了在函数外使用
                MediaUtil.takePhoto(activity, REQUEST_CAMERA_PERM, currentPicPath);
                DialogView.getInstance().dismissDialog()
            }
        })
        otherCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                // Below API 19, ACTION_GET_CONTENT is used, because ACTION_OPEN_DOCUMENT exists
                // only from API 19.
                if (Build.VERSION.SDK_INT < 19) {
                    intent.action = Intent.ACTION_GET_CONTENT
                } else {
                    intent.action = Intent.ACTION_OPEN_DOCUMENT
                }
                startActivityForResult(intent, REQUEST_IMAGE)
                DialogView.getInstance().dismissDialog()
                DialogView.getInstance().dismissDialog()
            }
        })
        cancelBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DialogView.getInstance().dismissDialog()
            }
        })
    }


    /**
     * The order is fixed, because the sort dismiss handler maps index 0, 1 and 2 to showType 2, 3
     * and 1. The third entry starts checked to match the default showType "1".
     */
    private val sortList = listOf<FilterBean>(FilterBean("最后访问时间", false), FilterBean("最后跟进时间", false), FilterBean("创建时间", true))

}
