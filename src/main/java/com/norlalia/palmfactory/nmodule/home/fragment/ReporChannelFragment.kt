/*
 * Shows a pie chart of five fixed channel shares. initData calls setPieChartData, which builds a
 * list of MapData label and value pairs. It then passes the channel_piechart view to
 * MPChartManager twice: first to set the chart up, then to load the list into it.
 */
package com.norlalia.palmfactory.nmodule.home.fragment

import android.os.Bundle
import android.view.View

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.nmodule.home.entity.MapData
import com.norlalia.palmfactory.utils.MPChartManager

import java.util.ArrayList

class ReporChannelFragment :BaseFragment(){
    override fun layoutId(): Int {
        return R.layout.fragment_report_statistics_channel
    }

    override fun initView(contentView: View) {

    }

    override fun initData(savedInstanceState: Bundle?) {
        setPieChartData()
    }

    override fun lazyLoad() {
    }
    fun setPieChartData() {
        // Entries are appended in the order they should appear, and each pairs one label with one
        // value.
        val mapList = ArrayList<MapData>()
        val mapData = MapData()
        mapData.name = "微信好友"
        mapData.value = 25f
        mapList.add(mapData)

         val mapData1 = MapData()
        mapData1.name = "朋友圈"
        mapData1.value = 28f
        mapList.add(mapData1)

         val mapData2 = MapData()
        mapData2.name = "QQ"
        mapData2.value = 15f
        mapList.add(mapData2)

        val mapData3 = MapData()
        mapData3.name = "Email"
        mapData3.value = 7f
        mapList.add(mapData3)


        val mapData4 = MapData()
        mapData4.name = "二维码"
        mapData4.value = 22f
        mapList.add(mapData4)


       // view!! throws if the fragment has no view yet, so the layout must be inflated before
       // initData runs. initPieChart is called before setPieChartData so the chart is configured
       // before the values arrive.
       MPChartManager.initPieChart(activity, view!!.findViewById(R.id.channel_piechart))
        MPChartManager.setPieChartData(
            activity,
            view!!.findViewById(R.id.channel_piechart),
            mapList
        )
    }
}
