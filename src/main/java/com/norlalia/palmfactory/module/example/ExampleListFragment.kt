/*
 * Shows the examples of one type as a vertical list of logo-and-title rows, and opens a detail
 * route when a row is tapped. newInstance stores the type id in the arguments, and initView reads
 * it back. initData then builds the adapter and requests the list. The adapter, the click listener
 * and the response handler all share one ArrayList, which the handler refills in place, so row
 * positions and list indices match.
 */
package com.norlalia.palmfactory.module.example

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.example.bean.ExampleBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_example_list.*

private const val TYPE_ID = "typeId"


class ExampleListFragment : BaseFragment() {
    private lateinit var exampleAdapter: QuickAdapter<ExampleBean>
    private var typeId: String? = null
    /**
     * Backing list handed to the adapter by reference; the shown code only clears and refills it,
     * never reassigns it, so the adapter keeps seeing every change.
     */
    private var exampleList = ArrayList<ExampleBean>()

    override fun layoutId(): Int {
        return R.layout.fragment_example_list
    }

    override fun initView(contentView: View) {
        if (arguments != null) {
            // Stays null when the fragment is built without newInstance, and null is then sent as
            // the type id in getData.
            typeId = arguments!!.getString(TYPE_ID)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The adapter is built first because the response callbacks call notifyDataSetChanged on
        // the lateinit adapter.
        initCase()
        getData()
    }

    override fun lazyLoad() {

    }

    private fun initCase() {
        exampleAdapter = object : QuickAdapter<ExampleBean>(context, R.layout.item_home_example, exampleList) {

            override fun convert(helper: BaseAdapterHelper, item: ExampleBean?) {
                // A failure while binding is logged, and the row keeps whatever was bound before
                // the error.
                try {
                    Glide.with(context).load(item?.logo)
                            .centerCrop()
                            .into(helper.getImageView(R.id.imgExample))
                    helper.getTextView(com.emfg.dddsales.R.id.tvTitle).text = item?.title
                } catch (e: Exception) {
                    Log.e("ExampleListFragment", "Failed to bind example row", e)
                }

            }
        }
        exampleAdapter.setOnItemClickListener { view, i ->
            ARouter.getInstance()
                    .build("/example/examples/detail")
                    .withString("id",exampleList[i].eid)
                    .navigation()
        }
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvContent.adapter = exampleAdapter
    }

    internal fun getData() {
        emptyView.show(true)
        Retrofits.api()
                .getExampleList(typeId)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<List<ExampleBean>>() {
                    override fun onSuccess(result: ResultBean<List<ExampleBean>>?) {
                        // Clearing first makes a reload replace rows rather than append them: with
                        // 3 old rows and an empty response the list drops to 0, and the notify in
                        // the else branch removes them from the screen.
                        exampleList.clear()
                        if (result?.data != null && result.data!!.isNotEmpty()) {
                            emptyView.hide()
                            exampleList.addAll(result.data!!)
                            exampleAdapter.notifyDataSetChanged()
                        } else {
                            exampleAdapter.notifyDataSetChanged()
                            emptyView.show("暂无项目案例～", R.drawable.empty_box)
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        // The retry listener puts the empty view back into its shown state and
                        // repeats the whole request.
                        showErrorEmptyView(emptyView,e.msg,0,View.OnClickListener {
                            emptyView.show(true)
                            getData()
                        })
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    companion object {

        @JvmStatic
        fun newInstance(typeId: String): ExampleListFragment {
            val fragment = ExampleListFragment()
            val args = Bundle()
            args.putString(TYPE_ID, typeId)
            fragment.arguments = args
            return fragment
        }
    }
}
