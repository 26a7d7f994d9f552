/*
 * Shows a two-pane category screen. The parent category id from the launching intent goes to
 * getProductType2, whose reply fills the header (ad image, type logo, titles) and the left list of
 * sub-categories, then loads products for the first sub-category. Tapping a left row makes it the
 * highlighted row, redraws the left list and requests that sub-category's products into the right
 * list. Each adapter is built on one of the activity's ArrayLists, so those lists are changed in
 * place and the adapter is then notified. A request counter lets only the newest product reply
 * update the right pane.
 */
package com.norlalia.palmfactory.module.product.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.product.bean.ProductBean
import com.norlalia.palmfactory.module.product.bean.ProductClassifyDetailBean
import com.norlalia.palmfactory.module.product.bean.ProductListBean
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_product_classify_detail.*

class ProductClassifyDetailActivity : BaseActivity() {
    // Adapter position of the highlighted sub-category. It starts at 0, so the first row is shown
    // selected, matching the products getData loads first.
    private var classifyIndex = 0
    // Each getProductList call increments this. A reply whose captured number no longer equals it
    // is dropped. For example, tapping A then B gives seq 1 and 2; if A's reply arrives last, 1 !=
    // 2 and it is ignored.
    private var productRequestSeq = 0
    // The same instance is handed to classifyAdapter, and getData only appends to it.
    var classifyList = arrayListOf<ProductClassifyDetailBean.ProductType2Bean>()
    var productList = arrayListOf<ProductBean>()
    // Assigned in initProductClassify and initProductList, which initData runs before getData.
    // Reading these before that throws UninitializedPropertyAccessException.
    lateinit var classifyAdapter: QuickAdapter<ProductClassifyDetailBean.ProductType2Bean>
    lateinit var productAdapter: QuickAdapter<ProductBean>
    // Holds the empty string until getData parses advertpath; the ad click passes whatever value
    // it holds at that moment.
    var adId = ""

    override fun layoutId(): Int = R.layout.activity_product_classify_detail
    override fun initView() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUIStatusBarHelper.translucent(this)
        findViewById<View>(R.id.flBack).setOnClickListener {
            this.onBackPressed()
        }
        findViewById<View>(R.id.llSearch).setOnClickListener {
            startActivity(ProductSearchActivity::class.java)
        }
        findViewById<View>(R.id.imgAd).setOnClickListener {
            // Opens the product detail route with the id taken from the advert path.
            ARouter.getInstance().build("/product/products/detail").withString("id",adId).navigation()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        initProductClassify()
        initProductList()
        // The extra is passed straight to getData, whose parameter is a non-null String.
        val parentid = intent.getStringExtra("parentid")
        getData(parentid)
    }

    private fun initProductClassify() {
        classifyAdapter = object : QuickAdapter<ProductClassifyDetailBean.ProductType2Bean>(this, R.layout.item_product_left, classifyList) {
            override fun convert(helper: BaseAdapterHelper, item: ProductClassifyDetailBean.ProductType2Bean) {
                val tvClassify = helper.getTextView(R.id.tvClassify)
                // Every styling attribute is set in both branches, so a recycled row view never
                // keeps the other state's background, color, weight or marker.
                if (helper.adapterPosition == classifyIndex) {
                    helper.getConstraintLayout(R.id.clProductLeft).setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
                    tvClassify.setTextColor(resources.getColor(R.color.colorAccent))
                    val paint = tvClassify.paint
                    paint.isFakeBoldText = true
                    //修改字体左边标识
                    val drawable = resources.getDrawable(R.drawable.shape_classify_name_prefix_sel)
                    // setCompoundDrawables uses the drawable's bounds as given, so they are set
                    // here from its minimum size.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight) // 设置边界

                    tvClassify.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(10)
                    tvClassify.setCompoundDrawables(drawable, null, null, null)
                } else {
                    helper.getConstraintLayout(R.id.clProductLeft).setBackgroundColor(resources.getColor(R.color.color_F8F8F8))
                    tvClassify.setTextColor(resources.getColor(R.color.primaryText))
                    val paint = tvClassify.paint
                    paint.isFakeBoldText = false
                    //修改字体左边标识
                    val drawable = resources.getDrawable(R.drawable.shape_classify_name_prefix_unsel)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight) // 设置边界

                    tvClassify.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(10)
                    tvClassify.setCompoundDrawables(drawable, null, null, null)
                }
                tvClassify.text = item.typename
            }
        }
        classifyAdapter.setOnItemClickListener { view, position ->
            classifyIndex = position
            // A full redraw is needed because both the previously selected row and the new one
            // change appearance.
            classifyAdapter.notifyDataSetChanged()
            val id = this.classifyList[position].id
            getProductList(id)
        }
        // Nested scrolling is turned off on the list.
        rvProductLeft.isNestedScrollingEnabled = false
        rvProductLeft.layoutManager = LinearLayoutManager(this)
        rvProductLeft.adapter = classifyAdapter

    }


    fun getData(parentid: String) {
        // Shown before the request. onSuccess hides it, and onFailure replaces it with an error
        // view whose retry repeats this call.
        emptyView.show(true)
        // bindToLifecycle ties the subscription to the activity lifecycle. The request runs on the
        // io scheduler and its callbacks run on the main thread, where views may be touched.
        Retrofits.api().getProductType2(parentid)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<ProductClassifyDetailBean>() {
                    override fun onSuccess(result: ResultBean<ProductClassifyDetailBean>?) {
                        emptyView.hide()
                        // With no data, only the loading view is hidden, and header and lists stay
                        // unchanged.
                        if (result?.data == null) return
                        if (null != result.data.parentInfo) {
                            flType.visibility = View.VISIBLE
                            Glide.with(this@ProductClassifyDetailActivity).load(result.data.parentInfo.advertlogo).into(imgAd)
                            Glide.with(this@ProductClassifyDetailActivity).load(result.data.parentInfo.typelogo2).centerCrop().into(imgType)

                            tvTitle.text = result.data.parentInfo.typename
                            tvTitleDeputy.text = result.data.parentInfo.typename2

                            // the ad id is the value after the last "=" in the advert path
                            val substring = result.data.parentInfo.advertpath
                            // For "a/b?id=42", "=" is at index 6, so substring(7) gives "42". With
                            // no "=", lastIndexOf gives -1, +1 gives 0, and the whole path becomes
                            // adId.
                            val lastIndexOf = substring.lastIndexOf("=")+1
                            adId = substring.substring(lastIndexOf)
                        }

                        if (null == result.data.productType2 || result.data.productType2.isEmpty()) {
                            // With no sub-categories, no product request is made, so the right
                            // pane is left as laid out.
                            return
                        } else {
                            classifyList.addAll(result.data.productType2)
                            classifyAdapter.notifyDataSetChanged()
                            // Loads the first sub-category, which classifyIndex 0 already
                            // highlights.
                            getProductList(result.data.productType2[0].id)
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        // The retry lambda re-runs getData with the same parent id.
                        showErrorEmptyView(emptyView, e.msg) { getData(parentid) }
                    }

                    override fun onTokenInvalid() {
                        // logout is called when the token is reported invalid.
                        logout()
                    }
                })
    }


    private fun initProductList() {
        productAdapter = object : QuickAdapter<ProductBean>(this, R.layout.item_product_classify_detail_product, productList) {
            override fun convert(helper: BaseAdapterHelper, item: ProductBean) {
                // Any exception while binding a row is caught and ignored, so that row stays as
                // far as it was filled.
                try {
                    Glide.with(context).load(item.productlogo).into(helper.getImageView(R.id.imgProduct))
                    helper.getTextView(R.id.tvTitle).text = item.productname
                    helper.getTextView(R.id.tvTitleDeputy).text = item.productname2
                    helper.getTextView(R.id.tvDetail).text = item.introduction
                    // For example, "12.5" shows as "¥12.5", and a null or empty price shows as
                    // blank.
                    helper.getTextView(R.id.tvPrice).text = if (item.price.isNullOrEmpty()) "" else "¥" + item.price
                } catch (e: Exception) {
                }

            }
        }
        productAdapter.setOnItemClickListener { view, position ->
            ARouter.getInstance().build("/product/products/detail").withString("id", productList[position].pid).navigation()
        }
        rvProductRight.isNestedScrollingEnabled = false
        // rvProductRight uses FullLinearLayoutManager, while rvProductLeft uses a plain
        // LinearLayoutManager.
        rvProductRight.layoutManager = FullLinearLayoutManager(this)
        rvProductRight.adapter = productAdapter
    }

    fun getProductList(tid: String) {
        // Captured per call and compared in both callbacks against the latest value.
        val seq = ++productRequestSeq
        emptyView2.show(true)
        Retrofits.api().getPushProductList(tid)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<ProductListBean>() {
                    override fun onSuccess(result: ResultBean<ProductListBean>?) {
                        if (seq != productRequestSeq) return
                        if (result?.data == null || result.data.productList == null || result.data.productList.isEmpty()) {
                            // productList is not cleared on this path, so the adapter still holds
                            // the previous sub-category's rows.
                            emptyView2.show("暂无产品", R.drawable.empty_not_search)
                            return
                        }
                        emptyView2.hide()
                        // The list is refilled in place because productAdapter keeps a reference
                        // to this same list object.
                        productList.clear()
                        productList.addAll(result.data.productList)
                        productAdapter.notifyDataSetChanged()
                    }

                    override fun onFailure(e: ApiException) {
                        if (seq != productRequestSeq) return
                        showErrorEmptyView(emptyView2, e.msg, 0) {
                            // The retry shows loading again, then calls getProductList, which
                            // takes a new sequence number.
                            emptyView2.show(true)
                            getProductList(tid)
                        }
                    }

                    override fun onTokenInvalid() {
                        // logout is called when the token is reported invalid, the same as in
                        // getData.
                        logout()
                    }
                })
    }

}
