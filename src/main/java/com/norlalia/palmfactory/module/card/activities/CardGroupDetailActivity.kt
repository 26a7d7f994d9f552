/*
 * Shows one card group: it loads the group's detail and a paged list of member cards, filters
 * members by name through a server-side search, and shares the group to WeChat moments or friends
 * as an image. The detail and member requests run independently and may finish in either order.
 * Each success path ends in stateChange, which picks the visible panels from the stored detail,
 * the displayed list and the search flag. groupMemberList holds the unfiltered pages, and
 * searchGroupMemberList backs the adapter with either a copy of those pages or the search results.
 * currentPage/totalPage follow whichever list is displayed, while listCurrentPage/listTotalPage
 * keep the unfiltered paging.
 */
package com.norlalia.palmfactory.module.card.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.card.bean.CardGroupDetailResultBean
import com.norlalia.palmfactory.module.card.bean.CardGroupMemberBean
import com.norlalia.palmfactory.module.card.bean.CardGroupShareImgBean
import com.norlalia.palmfactory.module.card.bean.WXMiniProgramBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.AddCardGroupEvent
import com.norlalia.palmfactory.rxbus.event.DeleteGroupMemberEvent
import com.norlalia.palmfactory.widget.dialog.ShareImgDialog
import com.norlalia.palmfactory.widget.head.SynthesizedImageView
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.XEmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import cn.sharesdk.framework.Platform
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import java.io.File
import java.io.FileOutputStream

class CardGroupDetailActivity : BaseActivity() {

    /**
     * Group id read from the "id" extra in initData and sent with every request here; it stays
     * empty until initData runs.
     */
    private var cardGroupId: String = ""

    override fun layoutId() = R.layout.activity_card_group_detail

    /**
     * Wires the toolbar, search box, refresh and load-more, and the share buttons. initAdapter is
     * called here so groupMemberAdapter is assigned before any request callback uses it.
     */
    override fun initView() {
        QMUIStatusBarHelper.translucent(this)
        findViewById<FrameLayout>(R.id.flBack).setOnClickListener {
            onBackPressed()
        }
        // Clearing the text fires onTextChanged below with an empty box, and that is what leaves
        // search mode.
        findViewById<ImageView>(R.id.imgDelete).setOnClickListener {
            findViewById<EditText>(R.id.edtSearch).setText("")
        }
        findViewById<EditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Typing never searches by itself; only an emptied box acts. It copies groupMemberList
            // back into the displayed list and restores the unfiltered paging from
            // listCurrentPage/listTotalPage, so load-more carries on with the normal list where it
            // stopped. Non-empty text only shows the delete icon.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (findViewById<EditText>(R.id.edtSearch).text.isNullOrEmpty()) {
                    findViewById<ImageView>(R.id.imgDelete).visibility = View.INVISIBLE
                    searchGroupMemberList.clear()
                    searchGroupMemberList.addAll(groupMemberList)
                    groupMemberAdapter.notifyDataSetChanged()
                    // After the restore, an empty list means no members were loaded, so the
                    // no-results view is shown; stateChange, called just after, may change it
                    // again.
                    if (searchGroupMemberList.isEmpty()) {
                        findViewById<XEmptyView>(R.id.emptyView).show("未搜索到相关名片", R.drawable.empty_search_card)
                    } else {
                        findViewById<XEmptyView>(R.id.emptyView).hide()
                    }
                    isSearch = false
                    currentPage = listCurrentPage
                    totalPage = listTotalPage
                    stateChange()
                } else {
                    findViewById<ImageView>(R.id.imgDelete).visibility = View.VISIBLE
                }
            }
        })
        // A search runs only on the IME search action. Blank or whitespace-only input shows a
        // toast and sends no request. Returning true consumes the search action; any other action
        // returns false so default handling continues.
        findViewById<EditText>(R.id.edtSearch).setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (findViewById<EditText>(R.id.edtSearch).text.toString().trim().isEmpty()) {
                    ToastUtils.showShort("请输入需要检索内容")
                } else {
                    findViewById<EditText>(R.id.edtSearch).clearFocus()
                    KeyboardUtils.hideSoftInput(findViewById(R.id.edtSearch))
                    // Starting at page 1 makes getGroupMemberList clear the displayed list instead
                    // of appending to it.
                    isSearch = true
                    currentPage = 1
                    getGroupMemberList()
                }
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })
        initAdapter()
        // Pull-to-refresh resets to page 1 and reloads both the detail and the members. If search
        // mode is still on, the member reload reruns the search with the current text.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            currentPage = 1
            getData()
            getGroupMemberList()
        }
        // Load-more requests currentPage + 1 only while pages remain. For example, page 2 of 3
        // requests page 3, but at 3 of 3 it only ends the load-more animation after 1000 ms.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            if (currentPage < totalPage) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                currentPage += 1
                getGroupMemberList()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(1000)
            }
        }
        // Type 1 (moments) and type 0 (friends) pick the two branches in getShareImg; two pairs of
        // views trigger the same two actions.
        findViewById<TextView>(R.id.btnSharePengYouQuan).setOnClickListener {
            getShareImg(cardGroupId, 1)
        }
        findViewById<TextView>(R.id.btnShareHaoYou).setOnClickListener {
            getShareImg(cardGroupId, 0)
        }
        findViewById<TextView>(R.id.tvShareGroup).setOnClickListener {
            getShareImg(cardGroupId, 1)
        }
        findViewById<TextView>(R.id.tvShareFriend).setOnClickListener {
            getShareImg(cardGroupId, 0)
        }
    }
    /**
     * Last detail that showDetail rendered without throwing. It is null until the first such
     * success, and while it is null stateChange changes only the search bar. The share-image
     * builders also read it.
     */
    var groupDetailResultBean: CardGroupDetailResultBean? = null

    /**
     * Every member page loaded outside search mode, in arrival order. It restores the display when
     * the search box is emptied and decides whether the search bar shows.
     */
    private var groupMemberList = arrayListOf<CardGroupMemberBean>()
    /**
     * The adapter renders this list, so it must be updated in place rather than reassigned. In
     * normal mode it mirrors groupMemberList; in search mode it holds the search results.
     */
    private var searchGroupMemberList = arrayListOf<CardGroupMemberBean>()
    private lateinit var groupMemberAdapter: QuickAdapter<CardGroupMemberBean>
    /**
     * Builds the member adapter over searchGroupMemberList, opens a member's detail screen on
     * click, and configures the RecyclerView as a vertical list with 1-unit spacing.
     */
    private fun initAdapter() {
        groupMemberAdapter = object : QuickAdapter<CardGroupMemberBean>(this, R.layout.item_card_group_member, searchGroupMemberList) {
            override fun convert(helper: BaseAdapterHelper, item: CardGroupMemberBean) {
                // With no portrait URL, the first character of realname stands in for the avatar,
                // so realname needs at least one character here.
                if (item.headportrait.isNullOrEmpty()) {
                    helper.getTextView(R.id.tvAvatar).visibility = View.VISIBLE
                    helper.getImageView(R.id.imgAvatar).visibility = View.INVISIBLE
                    helper.getTextView(R.id.tvAvatar).text = item.realname.substring(0, 1)
                } else {
                    helper.getTextView(R.id.tvAvatar).visibility = View.GONE
                    helper.getImageView(R.id.imgAvatar).visibility = View.VISIBLE
                    Glide.with(context)
                            .load(item.headportrait)
                            .error(R.drawable.default_touxiang)
                            .into(helper.getImageView(R.id.imgAvatar))
                }
                // Only isgroupowner == 1 shows the owner badge; any other value hides it.
                helper.getTextView(R.id.tvHostMark).visibility = if (item.isgroupowner == 1) View.VISIBLE else View.GONE
                helper.getTextView(R.id.tvUserName).text = item.realname
                helper.getTextView(R.id.tvPosition).text = item.position
                helper.getTextView(R.id.tvCompany).text = item.name
            }
        }
        // The position indexes searchGroupMemberList, the adapter's own list, so clicks map to the
        // right member in both normal and search mode.
        groupMemberAdapter.setOnItemClickListener { _, position ->
            startActivity(
                    Intent(this, CardGroupMemberDetailActivity::class.java)
                            .putExtra("cid", searchGroupMemberList[position].cgid)
                            .putExtra("uid", searchGroupMemberList[position].userid)
                            .putExtra("isHost", searchGroupMemberList[position].isgroupowner)
            )
        }
        // Nested scrolling is turned off, so this RecyclerView does not dispatch nested-scroll
        // events to its parents.
        findViewById<RecyclerView>(R.id.rvContent).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvContent).addItemDecoration(SpaceItemDecoration(1))
        findViewById<RecyclerView>(R.id.rvContent).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvContent).adapter = groupMemberAdapter
    }

    /**
     * Subscribes to member-deletion events before the first loads, then fires the detail and
     * member requests without waiting on either.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initRxBus()
        // A null extra assigned to this non-null String throws, so the launching intent must carry
        // "id".
        cardGroupId = intent.getStringExtra("id")
        getData()
        getGroupMemberList()
    }

    /**
     * A deletion event triggers autoRefresh, which runs the refresh listener and so reloads the
     * detail and the members from page 1. bindToLifecycle ends the subscription together with the
     * activity.
     */
    private fun initRxBus() {
        RxBus.get().toObservable(DeleteGroupMemberEvent::class.java)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // findViewById can return null once the view tree is gone; the refresh is
                    // skipped then.
                    if (findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                    }
                }
    }

    /**
     * True from a search action until the box is emptied. It decides whether a realname filter is
     * sent and whether pages go only to the search list.
     */
    var isSearch: Boolean = false
    var currentPage: Int = 1
    var totalPage: Int = 0
    /**
     * Unfiltered paging, written only by non-search responses and read back when a search is
     * cleared.
     */
    private var listCurrentPage: Int = 1
    private var listTotalPage: Int = 0
    /**
     * Loads the group detail behind the loading view. On success it renders through showDetail,
     * stores the bean and hides the loading view. A rendering exception shows a retry view
     * instead. stateChange runs after every success, even when data is null.
     */
    fun getData() {
        findViewById<XEmptyView>(R.id.emptyView).show(true)
        Retrofits.api().getCardGroupDetail(cardGroupId)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<CardGroupDetailResultBean>() {
                    override fun onSuccess(result: ResultBean<CardGroupDetailResultBean>?) {
                        result?.data?.let {
                            try {
                                // showDetail runs before the assignment, so if it throws,
                                // groupDetailResultBean keeps its previous value and stateChange
                                // works from the older detail.
                                showDetail(it)
                                groupDetailResultBean = it
                                findViewById<XEmptyView>(R.id.emptyView).hide()
                            } catch (e: Exception) {
                                showErrorEmptyView(findViewById(R.id.emptyView), "数据错误", 0, View.OnClickListener {
                                    getData()
                                })
                            }
                        }
                        stateChange()
                    }

                    // Failure shows a retry view that calls only getData again. The members are
                    // not reloaded, and stateChange is not called.
                    override fun onFailure(e: ApiException) {
                        showErrorEmptyView(findViewById(R.id.emptyView), "数据错误", 0, View.OnClickListener {
                            getData()
                        })
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    /**
     * Fills the header only when cardGroupDetail is non-null; memberCardGroup is then read without
     * a check, so it must be present too. The host row and settings listeners capture this data
     * and are replaced each time the detail reloads.
     */
    fun showDetail(data: CardGroupDetailResultBean) {
        if (data.cardGroupDetail != null) {
            // headportrait is a comma-separated list, e.g. "a.png,b.png" yields two URLs that are
            // combined into one avatar.
            val headportraits = data.cardGroupDetail.headportrait.split(",")
            findViewById<SynthesizedImageView>(R.id.imgAvatar).displayImage(headportraits).load()
            findViewById<TextView>(R.id.tvGroupName).text = data.cardGroupDetail.cgname
            findViewById<TextView>(R.id.tvRemark).text = data.cardGroupDetail.remark
            if (data.memberCardGroup.headportrait.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvAvatarHost).visibility = View.VISIBLE
                findViewById<QMUIRadiusImageView>(R.id.imgAvatarHost).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvAvatarHost).text = data.memberCardGroup.realname.substring(0, 1)
            } else {
                findViewById<TextView>(R.id.tvAvatarHost).visibility = View.GONE
                findViewById<QMUIRadiusImageView>(R.id.imgAvatarHost).visibility = View.VISIBLE
                Glide.with(this)
                        .load(data.memberCardGroup.headportrait)
                        .error(R.drawable.default_touxiang)
                        .into(findViewById<QMUIRadiusImageView>(R.id.imgAvatarHost))
            }
            findViewById<TextView>(R.id.tvUserNameHost).text = data.memberCardGroup.realname
            findViewById<TextView>(R.id.tvPositionHost).text = data.memberCardGroup.position
            findViewById<TextView>(R.id.tvCompanyHost).text = data.memberCardGroup.name
            // Uses the same cardGroupDetail.isgroupowner flag that picks the settings screen
            // below.
            findViewById<TextView>(R.id.tvHostMark).visibility = if (data.cardGroupDetail.isgroupowner == 1) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.llHostInfo).setOnClickListener {
                startActivity(
                        Intent(this, CardGroupMemberDetailActivity::class.java)
                                .putExtra("cid", data.cardGroupDetail.cgid)
                                .putExtra("uid", data.memberCardGroup.userid.toString())
                                .putExtra("isHost", 1)
                )
            }
            // isgroupowner == 1 opens the edit screen and any other value opens the settings
            // screen. Both use request code 512, which onActivityResult handles.
            findViewById<FrameLayout>(R.id.flSetting).setOnClickListener {
                if (data.cardGroupDetail.isgroupowner == 1) {
                    startActivityForResult(Intent(this, AddUpdateCardGroupActivity::class.java)
                            .putExtra("cardGroupDetail", data), 512)
                } else {
                    startActivityForResult(Intent(this, SettingCardGroupActivity::class.java)
                            .putExtra("cardGroupDetail", data), 512)
                }
            }
        }
    }

    /**
     * Requests page currentPage with 10 members per page for this group.
     */
    private fun getGroupMemberList() {
        val params = mutableMapOf<String, Any>()
        params["cgid"] = cardGroupId
        params["currentPage"] = currentPage
        params["pageSize"] = 10
        // Only a search shows the full loading view and adds the trimmed box text as realname;
        // normal paging keeps the list visible while loading.
        if (isSearch) {
            findViewById<XEmptyView>(R.id.emptyView).show(true)
            params["realname"] = findViewById<EditText>(R.id.edtSearch).text.toString().trim()
        }
        Retrofits.api().getGroupMemberList(params)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<PageBean<CardGroupMemberBean>>() {
                    // Both indicators are finished because either refresh or load-more may have
                    // started this request.
                    override fun onSuccess(result: ResultBean<PageBean<CardGroupMemberBean>>?) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        try {
                            result?.data?.let {
                                // Search results replace the display on page 1 and are appended
                                // after that. Normal pages go to both lists so the display mirrors
                                // groupMemberList; page 1 clears both, and page 2 appends to both.
                                if (isSearch) {
                                    if (currentPage == 1) {
                                        searchGroupMemberList.clear()
                                    }
                                    searchGroupMemberList.addAll(it.list)
                                } else {
                                    if (currentPage == 1) {
                                        groupMemberList.clear()
                                        searchGroupMemberList.clear()
                                    }
                                    groupMemberList.addAll(it.list)
                                    searchGroupMemberList.addAll(it.list)
                                }
                                groupMemberAdapter.notifyDataSetChanged()
                                // Server-reported page numbers replace the local ones. Only normal
                                // responses copy them into listCurrentPage/listTotalPage, so a
                                // search never disturbs the paging that is restored when the box
                                // empties.
                                currentPage = it.currentPage
                                totalPage = it.totalPage
                                if (!isSearch) {
                                    listCurrentPage = currentPage
                                    listTotalPage = totalPage
                                }
                                // The count label shows the size of the list in this response.
                                findViewById<TextView>(R.id.tvCardNum).text = "其他成员名片(${it.list.size})"
                            }
                        } catch (e: Exception) {
                            // An exception while applying data keeps whatever was already applied,
                            // shows a toast, and still lets stateChange run.
                            ToastUtils.showShort("数据错误")
                        }
                        stateChange()
                    }

                    override fun onFailure(e: ApiException) {
                        // Steps back the page that load-more advanced, so the next attempt asks
                        // for the same page. For example, a failure on page 3 returns currentPage
                        // to 2; a page-1 failure stays at 1.
                        if (currentPage > 1) currentPage--
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        // With nothing displayed, the error covers the screen with a retry that
                        // reloads both the detail and the members. Otherwise the existing rows
                        // stay and only a toast appears.
                        if (searchGroupMemberList.isEmpty()) {
                            showErrorEmptyView(findViewById(R.id.emptyView), e.msg, R.drawable.empty_search_card, View.OnClickListener {
                                findViewById<XEmptyView>(R.id.emptyView).show(true)
                                getData()
                                getGroupMemberList()
                            })
                        } else {
                            ToastUtils.showShort(e.msg)
                        }
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    /**
     * Sets the empty-group panel, bottom share bar, host row and empty view from four inputs:
     * onlyleadersee, isgroupowner, whether the displayed list is empty, and isSearch. It must run
     * after any change to these, which is why every load path ends here.
     */
    fun stateChange() {
        groupDetailResultBean?.let {
            // With onlyleadersee == 1 and a non-owner, llEmpty and the bottom bar are hidden in
            // every case. Owners, and every viewer when that flag is not 1, get the same layout.
            // An empty search shows no-results and makes the host row invisible. An empty normal
            // list shows llEmpty. A non-empty list shows the bottom bar and hides the host row
            // only while searching.
            if (it.cardGroupDetail.onlyleadersee == 1) {
                if (it.cardGroupDetail.isgroupowner == 1) {
                    findViewById<XEmptyView>(R.id.emptyView).hide()
                    if (searchGroupMemberList.isEmpty()) {
                        if (isSearch) {
                            findViewById<XEmptyView>(R.id.emptyView).show("未搜索到相关名片", R.drawable.empty_search_card)
                            findViewById<LinearLayout>(R.id.llEmpty).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.llBottomBar).visibility = View.GONE
                            // INVISIBLE keeps the host row's space above the no-results view,
                            // while GONE, used for non-empty search results, removes it.
                            findViewById<LinearLayout>(R.id.llHostInfo).visibility = View.INVISIBLE
                        } else {
                            findViewById<XEmptyView>(R.id.emptyView).hide()
                            findViewById<LinearLayout>(R.id.llEmpty).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.llBottomBar).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.llHostInfo).visibility = View.VISIBLE
                        }
                    } else {
                        findViewById<XEmptyView>(R.id.emptyView).hide()
                        findViewById<LinearLayout>(R.id.llEmpty).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llBottomBar).visibility = View.VISIBLE
                        if (isSearch) {
                            findViewById<LinearLayout>(R.id.llHostInfo).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.llHostInfo).visibility = View.VISIBLE
                        }
                    }
                } else {
                    findViewById<LinearLayout>(R.id.llEmpty).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llBottomBar).visibility = View.GONE
                    if (searchGroupMemberList.isEmpty()) {
                        if (isSearch) {
                            findViewById<LinearLayout>(R.id.llHostInfo).visibility = View.INVISIBLE
                            findViewById<XEmptyView>(R.id.emptyView).show("未搜索到相关名片", R.drawable.empty_search_card)
                        } else {
                            findViewById<XEmptyView>(R.id.emptyView).hide()
                            findViewById<LinearLayout>(R.id.llHostInfo).visibility = View.VISIBLE
                        }
                    } else {
                        findViewById<XEmptyView>(R.id.emptyView).hide()
                        if (isSearch) {
                            findViewById<LinearLayout>(R.id.llHostInfo).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.llHostInfo).visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                findViewById<XEmptyView>(R.id.emptyView).hide()
                if (searchGroupMemberList.isEmpty()) {
                    if (isSearch) {
                        findViewById<XEmptyView>(R.id.emptyView).show("未搜索到相关名片", R.drawable.empty_search_card)
                        findViewById<LinearLayout>(R.id.llEmpty).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llBottomBar).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llHostInfo).visibility = View.INVISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.llEmpty).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llBottomBar).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llHostInfo).visibility = View.VISIBLE
                    }
                } else {
                    findViewById<LinearLayout>(R.id.llEmpty).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llBottomBar).visibility = View.VISIBLE
                    if (isSearch) {
                        findViewById<LinearLayout>(R.id.llHostInfo).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.llHostInfo).visibility = View.VISIBLE
                    }
                }
            }
        }
        // Runs even without detail. The search bar follows the unfiltered list only; a search
        // never changes groupMemberList, so the bar stays while searching.
        findViewById<FrameLayout>(R.id.flSearch).visibility = if (groupMemberList.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Shows a loading dialog and asks the server for the group's share image URL. A missing or
     * empty URL ends with a failure toast. Type 1 passes the URL to the moments dialog; any other
     * type downloads the file through Glide and composes a local picture for friends. Every path
     * dismisses the loading dialog.
     */
    private fun getShareImg(cid: String, type: Int) {
        val loading = loadingDialog()
        loading.show()
        Retrofits.api().shareCardGroup(cid)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<CardGroupShareImgBean>() {
                    override fun onSuccess(result: ResultBean<CardGroupShareImgBean>?) {
                        if (result?.data?.img.isNullOrEmpty()) {
                            loading.dismiss()
                            Toast.makeText(this@CardGroupDetailActivity, "分享失败", Toast.LENGTH_SHORT).show()
                        } else if (type == 1) {
                            loading.dismiss()
                            // result cannot be null here, because a null result makes img null and
                            // takes the first branch.
                            showShareDialog(result!!.data.img)
                        } else {
                            // downloadOnly fetches the image as a file in Glide's cache, and its
                            // path is passed on to createShareImg.
                            Glide.with(this@CardGroupDetailActivity).downloadOnly().load(result!!.data.img).into(object : SimpleTarget<File>() {
                                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                    loading.dismiss()
                                    createShareImg(resource.path)
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    loading.dismiss()
                                    Toast.makeText(this@CardGroupDetailActivity, "分享失败", Toast.LENGTH_SHORT).show()
                                }
                            })
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        loading.dismiss()
                        Toast.makeText(this@CardGroupDetailActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    }

                    override fun onTokenInvalid() {
                        loading.dismiss()
                        logout()
                    }
                })
    }

    /**
     * Inflates the share layout without attaching it, sets the downloaded image, and fills in the
     * title, introduction and initiator.
     */
    private fun createShareImg(path: String) {
        val view: View = LayoutInflater.from(this).inflate(R.layout.layout_share_group_img, null, false)
        view.findViewById<ImageView>(R.id.imgShare).setImageBitmap(BitmapFactory.decodeFile(path))
        // The 100 ms delay means the text assignments below, which run right after this post, are
        // already in place when the view is measured, drawn and saved.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                val croppedBitmap = createBitmap(view.findViewById<View>(R.id.llShareImg))
                val saveImagePath = saveImageToGallery(croppedBitmap)
                // An empty path means the save wrote nothing, so no share is attempted.
                if (saveImagePath.isNotEmpty()) {
                    shareGroupToWx(cardGroupId, saveImagePath)
                }
            }
        }, 100)
        (view.findViewById<View>(R.id.tvTitle) as TextView).text = groupDetailResultBean?.cardGroupDetail?.cgname
        (view.findViewById<View>(R.id.tvRemark) as TextView).text = String.format("介绍：%s", groupDetailResultBean?.cardGroupDetail?.remark)
        (view.findViewById<View>(R.id.tvUserName) as TextView).text = String.format("发起人：%s", groupDetailResultBean?.memberCardGroup?.realname)
    }

    /**
     * Renders a view that was never attached to a window. It measures the view at exactly the
     * screen size minus 63 dp on each side, lays it out at the origin, and draws it over white.
     * For example, a 1080×1920 px screen at density 3 (63 dp = 189 px) gives a 702×1542 bitmap,
     * about 4.3 MB as ARGB_8888.
     */
    private fun createBitmap(v: View): Bitmap {
        v.measure(View.MeasureSpec.makeMeasureSpec(QMUIDisplayHelper.getScreenWidth(this) - QMUIDisplayHelper.dpToPx(63) * 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(QMUIDisplayHelper.getScreenHeight(this) - QMUIDisplayHelper.dpToPx(63) * 2, View.MeasureSpec.EXACTLY))
        // Without layout, width and height stay 0 and Bitmap.createBitmap would reject the size.
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        val bitmap = Bitmap.createBitmap(
                v.width,
                v.height,
                Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        v.draw(canvas)
        return bitmap
    }

    /**
     * Builds the non-cancelable moments dialog. When the dialog reports its image view is ready,
     * the callback snapshots that view through the drawing cache after 100 ms and saves it.
     * onShare later shares that saved file to moments.
     */
    private fun showShareDialog(url: String) {
        val shareImgDialog = ShareImgDialog.Builder(this)
        shareImgDialog.setImgUrl(url)
        shareImgDialog.setBean(groupDetailResultBean)
        shareImgDialog.setCallBack(object : ShareImgDialog.Builder.CallBack {
            // Saved snapshot path, shared by the two callbacks of this one dialog. It stays empty
            // if onShare runs before the delayed save completes.
            private var path = ""
            override fun onLoadImgComplete(view: View) {
                try {
                    // Destroying the old cache first makes buildDrawingCache capture the view's
                    // current content, not an earlier draw.
                    view.destroyDrawingCache()
                    view.isDrawingCacheEnabled = true
                    view.buildDrawingCache()
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            val bitmap = view.drawingCache
                            path = saveImageToGallery(bitmap)
                        }
                    }, 100)
                } catch (e: Exception) {

                }
            }

            override fun onShare() {
                val oks = OnekeyShare()
                oks.setPlatform(WechatMoments.NAME)
                oks.setTitle(findViewById<TextView>(R.id.tvGroupName).text.toString())
                oks.setImagePath(path)
                oks.show(this@CardGroupDetailActivity)
            }
        })
        val dialog = shareImgDialog.create()
        // Neither the back key nor an outside touch dismisses this dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Saves the bitmap as a PNG (the quality of 100 does not affect PNG) under a folder in the
     * public DCIM directory, creating the folder when absent. It then inserts the image into
     * MediaStore and broadcasts a media scan. An exception shows its message as a toast. Bytes
     * written before a later failure still count as a saved file, so the path is returned.
     */
    fun saveImageToGallery(bmp: Bitmap): String {
// 首先保存图片
        val appDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/叮叮咚/share-" + TimeUtils.getNowMills() + ".png")
        if (!appDir.parentFile.exists()) {
            appDir.parentFile.mkdirs()
        }
        var fos: FileOutputStream? = null
        try {
            // createNewFile returns false for an existing file, and the stream then overwrites
            // that file.
            appDir.createNewFile()
            fos = FileOutputStream(appDir)
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            // 把文件插入到系统图库
            MediaStore.Images.Media.insertImage(getContentResolver(), appDir.path, appDir.name, "")
            // 最后通知图库更新
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(appDir)))
        } catch (e: Exception) {
            Toast.makeText(this@CardGroupDetailActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
            // Returns "" only when the file holds no bytes; otherwise control falls through to
            // return the path.
            if (appDir.length() == 0L) return ""
        } finally {
            // The stream is closed even when writing fails. An empty path is returned when
            // nothing was written.
            fos?.close()
        }
        return appDir.path
    }

    /**
     * Requests mini-program share data with the fixed type "2" and the group id. On success it
     * opens one-key sharing to WeChat friends, with the saved image and the returned page URL.
     */
    private fun shareGroupToWx(groupId: String, imgUrl: String) {
        Retrofits.api()
                .getWXMiniProgramObject("2", groupId)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<WXMiniProgramBean>(loadingDialog()) {
                    override fun onSuccess(result: ResultBean<WXMiniProgramBean>?) {
                        result?.data?.let {
                            val oks = OnekeyShare()
                            oks.setPlatform(Wechat.NAME)
                            oks.setTitle("${findViewById<TextView>(R.id.tvGroupName).text}-叮叮咚名片")
                            oks.setImagePath(imgUrl)
                            oks.setUrl(it.webpageUrl)
                            // Only the platform named "Wechat" turns the share into a mini-program
                            // card, using userName and path from the response; other platforms
                            // keep the plain image and URL.
                            oks.setShareContentCustomizeCallback(object : ShareContentCustomizeCallback {
                                override fun onShare(platform: Platform, params: Platform.ShareParams) {
                                    if (platform.name == "Wechat") {
                                        params.shareType = Platform.SHARE_WXMINIPROGRAM
                                        params.wxUserName = it.userName
                                        params.wxPath = it.path
                                        params.url = it.webpageUrl
                                    }
                                }
                            })
                            oks.show(this@CardGroupDetailActivity)
                        }
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }

                    override fun onFailure(e: ApiException) {
                        Toast.makeText(this@CardGroupDetailActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Acts only on request 512 with RESULT_OK and isFinish set to true: it posts AddCardGroupEvent
     * and closes this screen. Any other result leaves the screen as it is, without reloading.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 512) {
                data?.let {
                    if (it.getBooleanExtra("isFinish", false)) {
                        RxBus.get().post(AddCardGroupEvent())
                        finish()
                    }
                }
            }
        }
    }

}
