/*
 * Shows the user's card holders fetched from the API, with a server-side username search and
 * swipe-to-delete on each row. Two lists are kept: cardHolderList holds the last full (non-search)
 * result, while searchCardHolderList is what the adapter displays. getData fills one or both of
 * them depending on isSearch, and stateChange then updates the header count. The IME search action
 * enters search mode. Clearing the text or tapping the delete icon leaves it and copies the cached
 * full list back for display. An AddCardEvent on the RxBus and each successful delete trigger a
 * refresh, which runs getData again.
 */
package com.norlalia.palmfactory.module.card.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeQuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.card.activities.AddCardActivity
import com.norlalia.palmfactory.module.card.activities.CardDetailActivity
import com.norlalia.palmfactory.module.card.bean.CardHolderBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.AddCardEvent
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_card_list.*
import java.util.ArrayList
import java.util.LinkedHashMap

class CardListFragment  : BaseFragment() {
    /**
     * Decides whether getData sends a username filter, which list receives its results, and which
     * label stateChange shows.
     */
    internal var isSearch = false

    /**
     * Assigned in initAdapter, called from initView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit internal var cardHolderAdapter: SwipeQuickAdapter<CardHolderBean>
    /**
     * Full list from the last non-search load, kept so the display can be restored when a search
     * is cleared without another request.
     */
    internal var cardHolderList = ArrayList<CardHolderBean>()
    /**
     * The list handed to the adapter; every update here is done in place with clear and addAll,
     * followed by notifyDataSetChanged.
     */
    internal var searchCardHolderList = ArrayList<CardHolderBean>()

    override fun layoutId(): Int {
        return R.layout.fragment_card_list
    }

    override fun initView(contentView: View) {
        // Leaves search mode and shows the cached full list at once, then autoRefresh reloads it
        // from the server through the refresh listener, now with isSearch false.
        imgDelete.setOnClickListener {
            edtSearch.setText("")
            isSearch = false
            searchCardHolderList.clear()
            searchCardHolderList.addAll(cardHolderList)
            cardHolderAdapter.notifyDataSetChanged()
            stateChange()
            refreshLayout.autoRefresh()
        }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // When the box becomes empty, search mode ends and the cached full list is shown with
            // no request; typing text only reveals the clear icon, since searching waits for the
            // IME search action.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (edtSearch.text == null || edtSearch.text.isEmpty()) {
                    isSearch = false
                    imgDelete.visibility = View.INVISIBLE
                    searchCardHolderList.clear()
                    searchCardHolderList.addAll(cardHolderList)
                    cardHolderAdapter.notifyDataSetChanged()
                    // An empty cached list shows the search-empty message instead of a blank list.
                    if (searchCardHolderList.isEmpty()) {
                        emptyView.show("未搜索到相关名片", R.drawable.empty_search_card)
                    } else {
                        emptyView.hide()
                    }
                    stateChange()
                } else {
                    imgDelete.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Returning true consumes the search action; other actions return false and keep their
        // default handling.
        edtSearch.setOnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Input that is blank after trimming shows a toast and sends no request.
                if (edtSearch.text.toString().trim().isEmpty()) {
                    ToastUtils.showShort("请输入需要检索内容")
                } else {
                    edtSearch.clearFocus()
                    KeyboardUtils.hideSoftInput(edtSearch)
                    // Set before getData so the username filter is added; for example, input "  Li
                    // " sends username "Li".
                    isSearch = true
                    getData()
                }
                return@setOnEditorActionListener true
            }
            false
        }

        // Listeners above only use cardHolderAdapter when they fire later, so creating it here is
        // early enough.
        initAdapter()

        // Pull-to-refresh reloads in the current mode; load-more is off because getData sends no
        // paging parameters and takes the whole list at once.
        refreshLayout.setOnRefreshListener { getData() }
        refreshLayout.setEnableLoadMore(false)


        llAddCardCarmen.setOnClickListener { startActivity(AddCardActivity::class.java) }
    }

    private fun initAdapter() {
        cardHolderAdapter = object : SwipeQuickAdapter<CardHolderBean>(context, R.layout.item_card_holder, searchCardHolderList) {
            override fun convert(helper: SwipeAdapterHelper, item: CardHolderBean) {
                // Without a photo the avatar is the first character of the username, e.g. "Zhang"
                // shows "Z"; an empty or null username leaves the text unchanged; otherwise Glide
                // loads the photo URL.
                if (item.photo.isNullOrEmpty()) {
                    helper.getTextView(R.id.tvAvatar).visibility = View.VISIBLE
                    helper.getImageView(R.id.imgAvatar).visibility = View.GONE
                    if (item.username != null && item.username.length > 0) {
                        helper.getTextView(R.id.tvAvatar).text = item.username.substring(0, 1)
                    }
                } else {
                    helper.getTextView(R.id.tvAvatar).visibility = View.GONE
                    helper.getImageView(R.id.imgAvatar).visibility = View.VISIBLE
                    Glide.with(context).load(item.photo).into(helper.getImageView(R.id.imgAvatar))
                }

                helper.getTextView(R.id.tvUserName).text = item.username
                helper.getTextView(R.id.tvPosition).text = item.position
                helper.getTextView(R.id.tvCompany).text = item.companyname
                (helper.swipeRevealLayout.findViewById<View>(R.id.flDelete) as FrameLayout).setOnClickListener {
                    helper.swipeRevealLayout.close(true)
                    showSimpleDialog("确认删除" + item.username + "的名片？", object : BaseFragment.OnDialogPositive {
                        override fun onPositive() {
                            deleteCardHolderById(item.cardholderid)
                        }
                    })
                }

                // Tapping the row content opens the detail screen with the card holder id as the
                // "cid" extra.
                helper.getLinearLayout(R.id.llLayout).setOnClickListener { startActivity(Intent(activity, CardDetailActivity::class.java).putExtra("cid", item.cardholderid)) }
            }
        }
        cardHolderAdapter.setOnItemClickListener { view, i ->

        }
        rvContent.isNestedScrollingEnabled = false
        rvContent.addItemDecoration(SpaceItemDecoration(1))
        rvContent.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvContent.adapter = cardHolderAdapter
    }

    /**
     * Subscribes to add events before the first load; emptyView.show(true) covers the list until
     * getData's first answer hides it.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initRxBus()

        emptyView.show(true)
        getData()
    }

    private fun initRxBus() {
        // Bound to the fragment lifecycle; the null check skips the refresh when the synthetic
        // view reference is already gone.
        RxBus.get().toObservable(AddCardEvent::class.java).compose(this.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<AddCardEvent> {
            override fun accept(aVoid: AddCardEvent?) {
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh()
                }
            }
        })
    }

    /**
     * An empty map requests the full list; search mode adds the trimmed username. A loading dialog
     * appears only for searches, since refreshes show their own indicator.
     */
    internal fun getData() {
        val map = LinkedHashMap<String, Any>()
        if (isSearch) {
            map.put("username", edtSearch.text.toString().trim())
        }
        Retrofits.api().getCardHolderListPage(map).compose(this.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : TokenSubscriber<List<CardHolderBean>>(if (isSearch) loadingDialog("正在搜索") else null) {
            override fun onSuccess(result: ResultBean<List<CardHolderBean>>?) {

                // Stops if the view was torn down before the response arrived.
                if (refreshLayout == null) {
                    return
                }
                emptyView.hide()
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()


                // Search results replace only the displayed list, so cardHolderList keeps the full
                // list for restoring; a normal load replaces both, with the displayed list
                // refilled from the full one.
                if (result?.data != null) {
                    if (isSearch) {
                        searchCardHolderList.clear()
                        searchCardHolderList.addAll(result.data)
                    } else {
                        cardHolderList.clear()
                        searchCardHolderList.clear()
                        cardHolderList.addAll(result.data)
                        searchCardHolderList.addAll(cardHolderList)
                    }
                    // The empty message depends on mode: no cards at all versus no search hits.
                    if (searchCardHolderList.isEmpty()) {
                        emptyView.show(if (!isSearch) "暂无相关名片" else "未搜索到相关名片", R.drawable.empty_search_card)
                    }
                    cardHolderAdapter.notifyDataSetChanged()
                } else {
                    emptyView.show(if (!isSearch) "暂无相关名片" else "未搜索到相关名片", R.drawable.empty_search_card)
                }
                // Updates the header count after every successful response, including a null
                // payload.
                stateChange()

            }

            // With nothing on screen, an error view is shown whose retry shows the loading state
            // and calls getData again; otherwise the current rows stay and only a toast appears.
            override fun onFailure(e: ApiException) {

                if (refreshLayout == null) {
                    return
                }

                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (searchCardHolderList.isEmpty()) {
                    showErrorEmptyView(emptyView, e.msg, R.drawable.empty_search_card, View.OnClickListener { emptyView.show(true); getData() })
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
     * Hides the add-card entry while searching; both labels count the displayed list, so 3 search
     * hits show 3 in the search label.
     */
    internal fun stateChange() {
        if (isSearch) {
            llAddCardCarmen.visibility = View.GONE
            tvCount.text = "搜索结果(" + searchCardHolderList.size + ")"
        } else {
            llAddCardCarmen.visibility = View.VISIBLE
            tvCount.text = "名片(" + searchCardHolderList.size + ")"
        }
    }

    override fun lazyLoad() {

    }

    /**
     * After the server accepts the delete, the entry is dropped from the full list and autoRefresh
     * reloads; the displayed list changes only when that refresh completes.
     */
    internal fun deleteCardHolderById(cId: String) {
        Retrofits.api().deleteCardHolderById(cId).compose(this.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : TokenSubscriber<Any>(loadingDialog("正在删除")) {
            override fun onSuccess(result: ResultBean<Any>?) {
                if (result != null) {
                    // Removes every cached entry with the deleted id, not just the first match.
                    cardHolderList.removeAll { it.cardholderid == cId }
                    refreshLayout.autoRefresh()
                    showTipDialog("删除成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                }
            }

            override fun onFailure(e: ApiException) {
                // A failed delete only shows a failure tip; both lists stay unchanged.
                showTipDialog("删除失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
            }

            override fun onTokenInvalid() {
                logout()
            }
        })
    }
}
