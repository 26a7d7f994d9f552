/*
 * Shows paged product search results for either typed text or a set of selected tags, and lets the
 * user refine and run the search again. initData reads the launch extras, fills either the text
 * box or the tag strip, and fires getData. The search button, the keyboard search action,
 * pull-to-refresh and load-more all lead to getData after adjusting currentPage. getData queries
 * by selTagList when it has entries and by the text otherwise, and its subscriber fills
 * searchList, which the QuickAdapter renders. Server text wraps matches in span markers, which are
 * stripped and shown as highlight colours.
 */
package com.norlalia.palmfactory.module.product.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.Stores
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseQuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.product.bean.ProductSearchBean
import com.norlalia.palmfactory.module.product.bean.ProductTagHistoryBean
import com.norlalia.palmfactory.module.search.bean.HotTagResultBean.TypeListBean
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.WhereBuilder
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_global_search_result.*
import org.jetbrains.anko.textColor

class ProductSearchResultActivity : BaseActivity() {
    private lateinit var searchAdapter: QuickAdapter<ProductSearchBean>
    /**
     * Page count from the last successful response; load-more only requests another page while
     * currentPage is below it.
     */
    var totalPage = 0
    /**
     * 1-based page. It is reset to 1 for a new search or refresh, replaced by the server's page on
     * success, and stepped back when a later page fails.
     */
    var currentPage = 1
    /**
     * Backing list shared with searchAdapter. It is cleared only when a page-1 response arrives,
     * so old rows stay visible until new ones replace them.
     */
    val searchList = mutableListOf<ProductSearchBean>()
    //1 搜索框 2 标签
    private var type = 1
    /**
     * Selected tags. While this list has entries, getData sends a tag search (searchType 2) and
     * ignores the text box.
     */
    private var selTagList = mutableListOf<TypeListBean.LabelListBean>()
    /**
     * Initial search text from the launch intent; only shown when type is 1.
     */
    private var value = ""

    companion object {
        /**
         * Extra keys must match those read in initData; tags goes in as an ArrayList so it can
         * travel in the Intent.
         */
        fun start(activity: Activity, type: Int, tags: ArrayList<TypeListBean.LabelListBean>, value: String) {
            activity.startActivity(Intent(activity, ProductSearchResultActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("tags", tags)
                    .putExtra("value", value))
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_global_search_result
    }

    override fun initView() {


        flBack.setOnClickListener { onBackPressed() }
        tvSearch.setOnClickListener {
            // Runs only when there is search text or at least one selected tag; otherwise the tap
            // does nothing.
            if (!(selTagList.isEmpty() && edtContent.text.toString().trim().isEmpty())) {
                //删除本地数据库中的历史保留20条,数据够了就删除旧才数据
                val oldHistory = Stores.db.query(ProductTagHistoryBean::class.java)
                val oldHistorySize = oldHistory.size
                // Sorted newest id first, this skips the 19 newest rows and deletes the rest, so
                // after the insert below at most 20 history rows remain.
                Stores.db.delete(Stores.db.query(QueryBuilder(ProductTagHistoryBean::class.java)
                        .appendOrderDescBy("id")
                        .limit(19, oldHistorySize)))
                if (edtContent.text.toString().trim().isNotEmpty()) {
                    //先删除数据库中重复的
                    Stores.db.delete(WhereBuilder(ProductTagHistoryBean::class.java).where("value = ?", edtContent.text.toString().trim()))
                    Stores.db.insert(ProductTagHistoryBean(edtContent.text.toString().trim()))
                }
                // Resetting to page 1 makes the response replace searchList instead of appending
                // to it.
                currentPage = 1
                emptyView.show(true)
                getData()
            }
        }
        flDel.setOnClickListener {
            edtContent.setText("")
        }
        edtContent.addTextChangedListener(object : TextWatcher {
            // Any edit, including the programmatic clear in a tag chip's click handler, hides the
            // tag strip, shows the text input and updates the search button.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                svTagContent.visibility = View.GONE
                llInputContent.visibility = View.VISIBLE
                refreshSearchBtn()
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        edtContent.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // On the keyboard search action with text or tag chips present, the keyboard is
                // hidden and the search button's click handler runs. The action is consumed even
                // when there is nothing to search.
                if (actionId.equals(EditorInfo.IME_ACTION_SEARCH)) {
                    if (edtContent.text.toString().length > 0 || llTagContent.childCount > 0) {
                        edtContent.clearFocus()
                        KeyboardUtils.hideSoftInput(edtContent)
                        tvSearch.performClick()
                    }
                    return true
                }
                return false
            }
        })

        refreshLayout.setOnRefreshListener {
            currentPage = 1
            getData()
        }

        refreshLayout.setOnLoadMoreListener {
            // Advances the page only while more pages exist; getData appends the result because
            // currentPage is then above 1.
            if (currentPage < totalPage) {
                refreshLayout.setEnableLoadMore(true)
                currentPage++
                getData()
            } else {
                // No more pages: the load-more indicator is closed after a 1000 ms delay with no
                // request.
                refreshLayout.finishLoadMore(1000)
            }
        }
        searchAdapter = object : QuickAdapter<ProductSearchBean>(this, R.layout.item_global_search, searchList) {
            override fun convert(helper: BaseAdapterHelper, item: ProductSearchBean) {
                Glide.with(context).load(item.productlogo).error(R.color.color_F7F7F7).into(helper.getImageView(R.id.imgPhoto));

                val textView = helper.getTextView(R.id.tvTitle)
                // The non-null assertion throws if the server sends a product without a name.
                val productname = item.productname!!
                // Only the first span pair is used. For "Red <span>Palm</span> Oil", startIndex is
                // 4, endIndex is 14, titleContent is "Red Palm Oil" and substring(10, 14) is
                // "Palm". generateSp then highlights every "Palm" in the stripped title.
                val startIndex = productname.indexOf("<span>")
                val endIndex = productname.indexOf("</span>")
                val titleContent = productname.replace("<span>", "").replace("</span>", "")
                if (startIndex > -1 && endIndex > -1) {
                    val spanStr = item.productname!!.substring(startIndex + 6, endIndex)
                    textView.setText(generateSp(titleContent, spanStr))
                } else {
                    textView.setText(titleContent)
                }

                // Prefixes the price with ¥; a null or empty price shows nothing.
                helper.getTextView(R.id.tvAmount).text = if (item.price.isNullOrEmpty()) "" else "¥${item.price}"

                val llTag = helper.getLinearLayout(R.id.llTag)
                // Rows are recycled, so tag views from the previous item must be removed before
                // adding this item's tags.
                llTag.removeAllViews()
                //item 标签
                val tagList = item.labelList
                tagList.forEach { tag ->
                    llTag.addView(createItemTagView(tag))
                }
            }
        }

        searchAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                // Opens the detail route with the product id taken from searchList at the clicked
                // position.
                ARouter.getInstance().build("/product/products/detail").withString("id", searchList[position].pid).navigation()
            }
        })

        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.adapter = searchAdapter

    }

    private fun refreshSearchBtn() {
        // Reset state means no text and no tags. The clear button is then hidden but still takes
        // up space, and the search text turns grey.
        val reset = edtContent.text.toString().length == 0 && selTagList.isEmpty()
        if (reset) {
            flDel.visibility = View.INVISIBLE
            tvSearch.textColor = resources.getColor(R.color.color_C4C5CC)
        } else {
            flDel.visibility = View.VISIBLE
            tvSearch.textColor = resources.getColor(R.color.colorAccent)
        }
    }

    //搜索内容页面标签
    private fun createItemTagView(tag: ProductSearchBean.LabelListBean): TextView {
        // Builds a non-clickable tag for a result row. A name containing "span" marks a tag that
        // matched the search and gets the selected colours; the markers are stripped from the
        // shown text.
        val tvTag = TextView(this)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.setMargins(0, 0, QMUIDisplayHelper.dpToPx(8), 0)
        if (tag.name.contains("span")) {
            tvTag.textColor = resources.getColor(R.color.colorAccent)
            tvTag.setBackground(resources.getDrawable(R.drawable.shape_tag_bg_sel))
        } else {
            tvTag.textColor = resources.getColor(R.color.color_494A4D)
            tvTag.setBackground(resources.getDrawable(R.drawable.shape_tag_bg_unsel))
        }
        tvTag.text = tag.name.replace("<span>", "").replace("</span>", "")

        tvTag.gravity = Gravity.CENTER
        tvTag.layoutParams = params
        tvTag.setPadding(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)

        return tvTag;

    }

    //筛选搜索页面标签
    private fun createTagView(tag: TypeListBean.LabelListBean): TextView {
        // Builds a removable chip for the tag strip, with a delete icon on the right. Tapping it
        // removes both the chip and its tag from selTagList, so the next search uses the remaining
        // tags.
        val tvTag = TextView(this)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.setMargins(0, 0, QMUIDisplayHelper.dpToPx(4), 0)
        tvTag.textColor = resources.getColor(R.color.color_494A4D)
        tvTag.setBackground(resources.getDrawable(R.drawable.shape_search_tag_bg))
        tvTag.text = tag.name

        tvTag.gravity = Gravity.CENTER
        tvTag.layoutParams = params
        tvTag.setPadding(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        val drawable = resources.getDrawable(R.drawable.ic_tag_del)
        // Compound drawables need explicit bounds when set with setCompoundDrawables; here they
        // come from the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
        tvTag.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
        tvTag.setCompoundDrawables(null, null, drawable, null);
        tvTag.setOnClickListener {
            llTagContent.removeView(tvTag)
            llTagContent.requestLayout()
            if (llTagContent.childCount <= 0) {
                // Clearing the text after the last chip fires onTextChanged, which swaps the tag
                // strip back to the text input.
                edtContent.setText("")
            }

            selTagList.remove(tag)
            refreshSearchBtn()
        }
        return tvTag;
    }

    /**
     * Rebuilds the tag strip from selTagList and hides the text input; used for tag-mode launches.
     */
    private fun showSearchTag() {
        svTagContent.visibility = View.VISIBLE
        llInputContent.visibility = View.GONE
        llTagContent.removeAllViews()
        selTagList.forEach { tag ->
            llTagContent.addView(createTagView(tag))
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A missing type defaults to text mode.
        type = intent.getIntExtra("type", 1)
        // The cast assumes the tags extra is present and holds the tag beans passed by start.
        selTagList = intent.getCharSequenceArrayListExtra("tags") as MutableList<TypeListBean.LabelListBean>
        value = intent.getStringExtra("value")

        if (type == 1) {
            edtContent.setText(value)
        } else {
            showSearchTag()
        }
        refreshSearchBtn()
        emptyView.show(true)
        getData()
    }

    fun getData() {

        // Builds the query string: the text as typed, or the tag ids joined by commas, e.g. ids 3
        // and 7 give "3,7".
        val searchStr= StringBuilder()
        if (selTagList.isEmpty()){
            searchStr.append(edtContent.text.toString())
        }else{
            selTagList.forEachIndexed { index, selBean ->
                searchStr.append(selBean.id)
                if (index<selTagList.size - 1){
                    searchStr.append(",")
                }
            }
        }
        val params = mutableMapOf<String, Any>()
        params["searchType"] = if (selTagList.isEmpty()) 1 else 2
        params["search"] = searchStr
        params["currentPage"] = currentPage
        // Ten results per page; totalPage from the server is based on this size.
        params["pageSize"] = 10

        Retrofits.api().getProductListPage(params)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<PageBean<ProductSearchBean>>() {
                    override fun onSuccess(result: ResultBean<PageBean<ProductSearchBean>>?) {
                        // The callback can arrive after the views are gone, so it returns early
                        // when refreshLayout is null.
                        if (refreshLayout == null) {
                            return
                        }
                        emptyView.hide()
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                        // A response without data shows the not-found view and leaves the list and
                        // paging unchanged.
                        if (result?.data != null) {
                            // Page 1 replaces earlier results, later pages append. The empty view
                            // shows only when the combined list ends up empty.
                            if (currentPage == 1) {
                                searchList.clear()
                            }
                            searchList.addAll(result.data.list)
                            if (searchList.isEmpty()) {
                                emptyView.show("产品不存在～", R.drawable.empty_search_result)
                            }
                            searchAdapter.notifyDataSetChanged()
                            // Adopts the page number the server reports, so the next load-more
                            // continues from it.
                            currentPage = result?.data!!.currentPage
                            totalPage = result.data.totalPage

                        } else {
                            emptyView.show("产品不存在～", R.drawable.empty_search_result)
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        if (refreshLayout == null) {
                            return
                        }
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                        // A failed later page is requested again on the next load-more.
                        if (currentPage > 1) {
                            currentPage--
                        }
                        // With no rows on screen the error view offers a retry that reloads the
                        // current page; otherwise the rows stay and only a toast is shown.
                        if (searchList.isEmpty()) {
                            showErrorEmptyView(emptyView, e.msg, 0, View.OnClickListener {
                                emptyView.show(true)
                                getData()
                            })
                        } else {
                            ToastUtils.showShort(e.msg)
                        }
                    }

                    override fun onTokenInvalid() {
                        // An invalid token ends the session through logout instead of showing an
                        // error.
                        logout()
                    }
                })
    }

    /**
     * Gives every occurrence of each value in text a touchable span in the accent colour, and
     * returns text unchanged when nothing matches.
     */
    private fun generateSp(text: String, vararg value: String): SpannableString {
        val spanText = SpannableString(text)
        value.forEach {
            // An empty value is skipped; indexOf("") would keep returning the same index and the
            // loop below would never end.
            if (it.isEmpty()) return@forEach
            var startIndex = 0
            do {
                // Each search starts after the last match, so for text "Palm Palm" and value
                // "Palm" spans cover 0..4 and 5..9, then indexOf returns -1 and the loop ends.
                startIndex = text.indexOf(it, startIndex)
                if (startIndex > -1) {
                    //将需要点击的字符串位置传过去
                    val qmuiTouchableSpan = object : QMUITouchableSpan(resources.getColor(R.color.colorAccent),
                            resources.getColor(R.color.colorAccent),
                            resources.getColor(R.color.color_FFFFFF),
                            resources.getColor(R.color.color_FFFFFF)) {

                        override fun onSpanClick(widget: View?) {

                        }
                    }
                    // The end index is exclusive, so the span covers exactly the matched
                    // characters.
                    spanText.setSpan(qmuiTouchableSpan, startIndex, (startIndex + it.length), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    startIndex += it.length
                }
            } while (startIndex > -1)
        }


        return spanText
    }
}
