/*
 * Lists a product's companion videos in a two-column grid and opens one when it is tapped.
 * newInstance stores the product bean and the video list in the fragment arguments. initData reads
 * them back, binds each video's two titles and cover image through a QuickAdapter, and attaches
 * that adapter to the RecyclerView. On a tap, a local path is built from the product name, the
 * directory part of the video URL and a file name, and that file is opened if it exists. Otherwise
 * the remote video path is opened.
 */
package com.norlalia.palmfactory.module.product.fragments

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseQuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.product.bean.ProductDetailResultBean
import com.norlalia.palmfactory.utils.BrowseTools
import com.norlalia.palmfactory.utils.FileTools
import java.net.URL

/**
 * 配套视频
 */
class ProductVideoFragment : BaseFragment() {

    /**
     * Created in initData, so it must not be read before initData has run.
     */
    private lateinit var videoAdapter: QuickAdapter<ProductDetailResultBean.VideoListBean>

    override fun layoutId(): Int = R.layout.fragment_product_video
    override fun initView(contentView: View) {
    }

    override fun initData(savedInstanceState: Bundle?) {
        val bundle = arguments ?: return
        val bean = bundle.getSerializable("bean") as ProductDetailResultBean.ProductMapBean
        val list = bundle.getSerializable("list") as ArrayList<ProductDetailResultBean.VideoListBean>
        videoAdapter = object : QuickAdapter<ProductDetailResultBean.VideoListBean>(
            context, R.layout.item_product_video, list
        ) {

            override fun convert(
                helper: BaseAdapterHelper,
                item: ProductDetailResultBean.VideoListBean?
            ) {
                // A null item is skipped, and the row keeps whatever its views already held.
                if (item != null) {
                    helper.getTextView(R.id.tvTitle).text = item.videotitle
                    helper.getTextView(R.id.tvTitleDeputy).text = item.videotitle2

                    var imgVideoImg = helper.getImageView(R.id.imgVideo)
                    Glide.with(context).load(item.videologo).centerCrop().into(imgVideoImg)
                }
            }

        }
        videoAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, i: Int) {
                // The click position indexes the same list the adapter was built from.
                val videoBean = list[i]
                val dirName = getFileNameDirectoryName(videoBean.videopath)
                // Takes the base of videoname and the extension of videopath. For example,
                // "intro.mov" with a path ending in "clip.mp4" gives "intro.mp4".
                val fileName = "${videoBean.videoname.substring(
                    0,
                    videoBean.videoname.lastIndexOf(".")
                )}${videoBean.videopath.substring(videoBean.videopath.lastIndexOf("."))}"
                val filepath = FileTools.getProductFilePath(
                    bean.productname,
                    dirName,
                    fileName
                )
                // A local copy is preferred. If it is missing, the branch below opens the remote
                // videopath with the same title.
                if (FileUtils.isFileExists(filepath)) {
                    context?.let {
                        BrowseTools.openFile(
                            it,
                            filepath,
                            videoBean.videotitle
                        )
                    }
                } else {
                    context?.let {
                        BrowseTools.openFile(
                            it,
                            list[i].videopath,
                            list[i].videotitle
                        )
                    }
                }
            }

        })
        // Nested scrolling is turned off, so the grid does not join nested scrolling with an
        // enclosing scroll container.
        view!!.findViewById<RecyclerView>(R.id.rvContent).isNestedScrollingEnabled = false
        view!!.findViewById<RecyclerView>(R.id.rvContent).layoutManager =
            GridLayoutManager(context, 2)
        view!!.findViewById<RecyclerView>(R.id.rvContent).adapter = videoAdapter

    }

    private fun getFileNameDirectoryName(urlStr: String): String {
        val url = URL(urlStr)
        val path = url.path
        return path.substring(1, path.lastIndexOf("/"))
    }

    override fun lazyLoad() {
    }

    companion object {
        /**
         * The "bean" and "list" keys must match the ones initData reads.
         */
        fun newInstance(bean: ProductDetailResultBean.ProductMapBean , list:ArrayList<ProductDetailResultBean.VideoListBean>): ProductVideoFragment {
            val fragment = ProductVideoFragment()
            val bundle = Bundle()
            bundle.putSerializable("bean", bean)
            bundle.putSerializable("list", list)
            fragment.arguments = bundle
            return fragment
        }
    }

}
