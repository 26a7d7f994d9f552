/*
 * Hosts a tabbed pager of example lists, one page per example type fetched from the server.
 * initData starts the type request, and on a non-empty result initTab builds one
 * ExampleListFragment per type. It then sets the pager adapter and links the tab bar and the pager
 * in both directions. The top bar shows the title field, which is set from the launching intent,
 * and offers back and search buttons.
 */
package com.norlalia.palmfactory.module.example.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.flyco.tablayout.listener.OnTabSelectListener
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.example.ExampleListFragment
import com.norlalia.palmfactory.module.example.bean.ExampleTypeBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_example_list.*

class ExampleListActivity : BaseActivity() {

    // A public field without accessors, so the injector can assign it directly; initView hands it
    // to the top bar, and a missing extra leaves it null.
    @JvmField var title:String? = ""

    // Parallel with fragments: the same index holds a type's name and that type's page.
    private val titles:MutableList<String> = arrayListOf()
    private val fragments:MutableList<Fragment> = arrayListOf()

    override fun initView() {
        topBar.setTitle(title)
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        topBar.addRightImageButton(R.drawable.ic_search,R.id.qmui_right_img_search).setOnClickListener {
            startActivity(ExampleSearchActivity::class.java)
        }
    }

    internal fun initTab(list:List<ExampleTypeBean>){
        // Only a guard; getExampleType calls this only with a non-empty list.
        if (list.isEmpty()) return
        for (bean in list){
            titles.add(bean.typename)
            fragments.add(ExampleListFragment.newInstance(bean.id))
        }
        vpContent.adapter = ViewPagerAdapter(supportFragmentManager)
        // Keeps every page alive: with 4 types the limit is 3, so no list fragment is destroyed
        // and refetched while swiping. With 1 type the limit is 0, which ViewPager raises to its
        // minimum of 1.
        vpContent.offscreenPageLimit = list.size-1
        vpContent.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Swipes move the selected tab; the tab listener below handles the opposite
                // direction.
                tabLayout.currentTab=position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        tabLayout.setViewPager(vpContent)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                vpContent.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    override fun layoutId(): Int {
        return R.layout.activity_example_list
    }

    override fun initData(bundle: Bundle?) {
        getExampleType()
    }

    internal fun getExampleType() {
        emptyView.show(true)
        Retrofits.api()
                .getExampleType()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<List<ExampleTypeBean>>() {
                    override fun onSuccess(result: ResultBean<List<ExampleTypeBean>>?) {
                        if (result?.data != null && result.data!!.isNotEmpty()) {
                            emptyView.hide()
                            initTab(result.data!!)
                        } else {
                            emptyView.show("暂无项目案例～", "")
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        // Retry reruns the type request; the lists are only filled on success, so
                        // a retry after a failure starts from empty lists.
                        showErrorEmptyView(emptyView,e.msg, View.OnClickListener { getExampleType() })
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    private inner class ViewPagerAdapter (fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            // Reads the outer lists, which is why this is an inner class; initTab fills them
            // before it sets the adapter.
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        override fun getItem(position: Int): Fragment {
            // Returns the stored instance, so each page keeps the type id it was given in initTab.
            return fragments[position]
        }
    }
}
