/*
 * Shows one product's overview. newInstance stores a product bean and its image list in the
 * fragment arguments, and initData reads them back to fill an auto-scrolling banner and the title,
 * subtitle, price and introduction text views. initData returns early when no arguments are set,
 * and because it reaches the views through view!!, it needs the fragment's layout to be inflated
 * first.
 */
package com.norlalia.palmfactory.module.product.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.product.bean.ProductDetailResultBean
import com.norlalia.palmfactory.widget.banner.GlideImageLoader
import com.youth.banner.Banner
import com.youth.banner.BannerConfig

/**
 * 产品概述
 */
class ProductOverviewFragment: BaseFragment() {

    /**
     * Banner image paths. The list is cleared and refilled on each initData call, so a repeated
     * call replaces the images instead of appending duplicates.
     */
    private val bannerImgList = ArrayList<String>()

    override fun layoutId(): Int = R.layout.fragment_product_overview
    override fun initView(contentView: View) {
    }

    override fun initData(savedInstanceState: Bundle?) {
        val bundle = arguments?:return
        val bean = bundle.getSerializable("bean") as ProductDetailResultBean.ProductMapBean
        val imgs = bundle.getSerializable("imgs") as ArrayList<ProductDetailResultBean.ImgListBean>
        // The banner is released before its images are rebuilt and it is started again below.
        view!!.findViewById<Banner>(R.id.banner).releaseBanner()
        bannerImgList.clear()
        for (imgs in imgs) {
            bannerImgList.add(imgs.filepath)
        }
        // When the image list is empty, the product logo becomes the only banner image, so the
        // banner never starts with nothing to show.
        if (bannerImgList.isEmpty()) {
            bannerImgList.add(bean.productlogo)
        }

        view!!.findViewById<Banner>(R.id.banner).setDelayTime(3000)
        view!!.findViewById<Banner>(R.id.banner).setBannerStyle(BannerConfig.NUM_INDICATOR)
        view!!.findViewById<Banner>(R.id.banner).setImageLoader(GlideImageLoader())
        view!!.findViewById<Banner>(R.id.banner).setImages(bannerImgList);
        view!!.findViewById<Banner>(R.id.banner).start()

        view!!.findViewById<TextView>(R.id.tvTitle).text = bean.productname
        view!!.findViewById<TextView>(R.id.tvTitleDeputy).text = bean.productname2
        // A price of "12.5" shows as "¥12.5". A null or empty price leaves the view blank instead
        // of showing a lone "¥".
        view!!.findViewById<TextView>(R.id.tvPrice).text = if(bean.price.isNullOrEmpty()) "" else "¥${bean.price}"
        view!!.findViewById<TextView>(R.id.tvDetail).text = bean.introduction

    }
    override fun lazyLoad() {
    }

    companion object {
        /**
         * The "bean" and "imgs" keys must match the ones initData reads.
         */
        fun newInstance(bean: ProductDetailResultBean.ProductMapBean , imgs: ArrayList<ProductDetailResultBean.ImgListBean>): ProductOverviewFragment{
            val fragment = ProductOverviewFragment()
            val bundle = Bundle()
            bundle.putSerializable("bean",bean)
            bundle.putSerializable("imgs",imgs)
            fragment.arguments = bundle
            return fragment
        }
    }
}
