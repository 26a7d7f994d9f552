/*
 * Shows one location on an AMap view with a marker and hands that destination to the Gaode or
 * Baidu map app for navigation. start packs address, lat and lng into the intent; initData reads
 * them, centres the camera on the point and adds the marker. The right toolbar button opens a
 * bottom sheet; each choice checks that the app is installed, then builds a deep link with the
 * coordinates and the escaped address. Baidu's coordinates go through GCJ2BD first. The activity's
 * lifecycle calls are passed on to mapView.
 */
package com.norlalia.palmfactory.module.card.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

import kotlinx.android.synthetic.main.activity_map_navigation.*

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class MapNavigationActivity : BaseActivity() {

    /**
     * Stays null if mapView.map is null, in which case initData returns before reading the extras
     * or adding the marker.
     */
    private var aMap: AMap? = null
    /**
     * Read from the "lat" extra; 0.0 when the extra is missing, as is lng.
     */
    private var lat: Double = 0.0
    private var lng: Double = 0.0
    /**
     * Used as the marker title and as the place name in both deep links.
     */
    private var address: String = ""

    override fun layoutId(): Int {
        return R.layout.activity_map_navigation
    }

    override fun initView() {
        topBar.addLeftTextButton("返回", R.id.qmui_left_text).setOnClickListener {
            onBackPressed()
        }
        topBar.addRightTextButton("导航", R.id.qmui_right_text).setOnClickListener {
            showBottomSheetList()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // mapView must get onCreate before its map is read on the next line.
        mapView.onCreate(savedInstanceState)
        aMap = mapView.map ?: return
        address = intent.getStringExtra("address")
        lat = intent.getDoubleExtra("lat", 0.0)
        lng = intent.getDoubleExtra("lng", 0.0)
        val latLng = LatLng(lat, lng)
        // Zoom 18, tilt 0 and bearing 30 around the passed point.
        aMap!!.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    latLng,
                    18f,
                    0f,
                    30f
                )
            )
        )
        val opentions = MarkerOptions()
        opentions.position(latLng)
        opentions.draggable(false)
        opentions.title(address)
        opentions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_mark))
        aMap!!.addMarker(opentions)
    }

    /**
     * Positions 0 and 1 launch a map app; position 2 ("取消") only closes the sheet.
     */
    private fun showBottomSheetList() {
        QMUIBottomSheet.BottomListSheetBuilder(this)
            .addItem("高德地图")
            .addItem("百度地图")
            .addItem("取消")
            .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                dialog.dismiss()
                if (position == 0) {
                    goToAMap()
                } else if (position == 1) {
                    goToBaiduMap()
                }
            }
            .build()
            .show()
    }

    /**
     * Scans every installed package for an exact name match; returns false when the list is null
     * or has no match.
     */
    private fun isInstalled(packageName: String): Boolean {
        var result = false

        val packageInfoList = packageManager.getInstalledPackages(0)
        if (packageInfoList != null) {
            for (i in packageInfoList.indices) {
                val pn = packageInfoList[i].packageName
                if (pn == packageName) {
                    result = true
                    break
                }
            }
        }
        return result
    }

    /** Escapes the characters that would cut or split the link's query. */
    private fun queryText(text: String) =
        text.replace("%", "%25").replace("&", "%26").replace("#", "%23").replace("+", "%2B")

    private fun goToAMap() {
        if (!isInstalled("com.autonavi.minimap")) {
            val toast = Toast.makeText(this, "请先安装高德地图客户端", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        val stringBuffer = StringBuffer()
        stringBuffer.append("androidamap://navi?sourceApplication=").append("amap")
            .append("&lat=").append(lat)
            .append("&lon=").append(lng)
            .append("&keywords=" + queryText(address))
            .append("&dev=").append(0)
        val intent = Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()))
        // Restricts the view intent to the Gaode app checked above.
        intent.setPackage("com.autonavi.minimap")
        startActivity(intent)
    }

    private fun goToBaiduMap() {
        if (!isInstalled("com.baidu.BaiduMap")) {
            val toast = Toast.makeText(this, "请先安装百度地图客户端", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        // Baidu's link takes its own coordinate system, so the stored point is converted first.
        val endPoint = GCJ2BD(LatLng(lat, lng))
        val intent = Intent()
        // The address sits after "|name:" inside the query, so queryText keeps an & or # in it
        // from ending that value.
        intent.data =
            Uri.parse("baidumap://map/direction?destination=latlng:${endPoint.latitude},${endPoint.longitude}|name:${queryText(address)}&mode=driving&src=$packageName")
        startActivity(intent)
    }

    /**
     * Converts GCJ-02 to BD-09 by nudging the radius and angle of the (lng, lat) point with small
     * sine and cosine terms, then adding 0.0065 to longitude and 0.006 to latitude. For (0, 0): z
     * = 0, theta = 0.000003, giving lat 0.006 and lng 0.0065.
     */
    fun GCJ2BD(gcj: LatLng): LatLng {
        val x = gcj.longitude
        val y = gcj.latitude
        var z = sqrt(x * x + y * y) + 0.00002 * sin(y * Math.PI * 3000.0 / 180.0)
        var theta = atan2(y, x) + 0.000003 * cos(x * Math.PI * 3000.0 / 180.0)
        val bd_lon = z * cos(theta) + 0.0065
        val bd_lat = z * sin(theta) + 0.006
        return LatLng(bd_lat, bd_lon)
    }

    companion object {
        /**
         * Fills the three extras that initData reads.
         */
        fun start(context: Context, address: String, lat: Double, lng: Double) {
            val intent = Intent(context, MapNavigationActivity::class.java)
            intent.putExtra("address", address)
                .putExtra("lat", lat)
                .putExtra("lng", lng)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    /**
     * Stores the map's state in outState so the onCreate call in initData can restore it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }
}
