/*
 * Shows a product's main and secondary titles and its HTML description in a web view. When an
 * image in the description is tapped, it opens an image list screen. initData reads the bean from
 * the arguments and uses Jsoup to collect the src of every img element. That list goes to
 * ImageListActivity together with the URL that was tapped. The description is wrapped by
 * getHtmlData before it is loaded.
 */
package com.norlalia.palmfactory.module.product.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.product.bean.ProductDetailResultBean
import com.norlalia.palmfactory.module.tbs.activities.ImageListActivity
import com.norlalia.palmfactory.module.tbs.view.ClickImageWebView
import kotlinx.android.synthetic.main.fragment_product_introduce.*
import org.jsoup.Jsoup

class ProductIntroduceFragment : BaseFragment() {


    companion object {
        fun newInstance(bean: ProductDetailResultBean.ProductMapBean): ProductIntroduceFragment {
            var fragment = ProductIntroduceFragment()
            var bundle: Bundle = Bundle()
            bundle.putSerializable("bean", bean)
            fragment.arguments = bundle
            return fragment

        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_product_introduce
    }

    override fun initView(contentView: View) {
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (arguments == null) return
        var bean =
            arguments!!.getSerializable("bean") as ProductDetailResultBean.ProductMapBean

        tvTitle.text = bean!!.productname
        tvTitleDeputy.text = bean!!.productname2
        val imgList = ArrayList<String>()
        // Sources are gathered in document order; with Jsoup, an img without a src adds an empty
        // string.
        val content = Jsoup.parse(bean!!.productcontent)
        val elements = content.select("img")
        for (element in elements) {
            val imgPath = element.attr("src")
            imgList.add(imgPath)
        }
        // The activity gets the full list as "imgList" and the tapped image as "selUrl", so it can
        // start at that image.
        wbContent.setOnImageClickListener(object : ClickImageWebView.OnImageClickListener {
            override fun OnClickImage(s: String?) {
                startActivity(
                    Intent(
                        this@ProductIntroduceFragment.activity,
                        ImageListActivity::class.java
                    ).putExtra("imgList", imgList).putExtra("selUrl", s)
                )
            }

        })
        // The utf-8 encoding lets non-ASCII text render correctly.
        wbContent.loadDataWithBaseURL(
            null,
            getHtmlData(bean!!.productcontent),
            "text/html",
            "utf-8",
            null
        )
    }

    /**
     * 优化h5页面显示,让内容自适应屏幕
     */
    private fun getHtmlData(bodyHTML: String): String {
        // The style caps each image at the screen width while leaving smaller images at their
        // natural size. For example, a body of "<p>x</p>" becomes head, then that paragraph, then
        // tail.
        val head = "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                "</head><body>"
        val tail = "</body></html>"
        return head + bodyHTML + tail
    }

    /**
     * Left empty, because all content is loaded in initData.
     */
    override fun lazyLoad() {


    }

}
