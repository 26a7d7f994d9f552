/*
 * Turns a province list, whose entries hold their cities and those cities their districts as
 * children, into nested lists for a three-level selection, and maps a chosen entry back to its
 * index. getCitityList and getArearList add one outer entry per province in input order, even for
 * a province with no children, so index i at every level belongs to province i. The position
 * lookups compare areaid values and return 0 both on null input and on no match, so an unknown
 * choice falls back to the first item.
 */
package com.norlalia.palmfactory.utils;

import android.content.Context;

import com.norlalia.palmfactory.module.customer.entity.ProviceBean;

import java.util.ArrayList;
import java.util.List;

public class ProviceParseUtils {

    public static List<ProviceBean> parseProvice(Context context) {
        String jsonStr = JsonParseUtil.getJson(context, "city.json");//获取json文件数据
        jsonStr = jsonStr.replace("\t", "");
        List<ProviceBean> proviceList = new ArrayList<>();

        return proviceList;
    }

    //设置第二级 城市列表
    public static List<List<ProviceBean>> getCitityList(List<ProviceBean> proviceList) {

        List<List<ProviceBean>> lists = new ArrayList<>();

        List<ProviceBean> proviceBeanList;//每省的城市列表

        // A province whose child is null still gets an empty list here, which keeps the result
        // aligned with proviceList; for [A(children a1,a2), B(null)] the result is [[a1,a2],[]].
        for (ProviceBean bean : proviceList) {

            proviceBeanList = new ArrayList<>();//将每省包含的城市放一个集合

            if (bean.getChild() != null) {
                proviceBeanList.addAll(bean.getChild());
            }

            lists.add(proviceBeanList);

        }
        return lists;
    }

    //设置第三级 区县列表
    public static List<List<List<ProviceBean>>> getArearList(List<ProviceBean> proviceList) {

        List<ProviceBean> proviceBeanList;//每省的城市

        List<List<ProviceBean>> cityList;//城市列表（每省包含的城市）

        List<List<List<ProviceBean>>> areaList = new ArrayList<>();//区县列表 （每城市包含的区县）

        for (ProviceBean bean : proviceList) {

            proviceBeanList = new ArrayList<>();

            if (bean.getChild() != null) {
                proviceBeanList.addAll(bean.getChild());
            }

            cityList = new ArrayList<>();

            // The city list is added before the null-child check so that a childless province
            // still takes its slot and later provinces keep their indexes.
            areaList.add(cityList);

            if (bean.getChild() == null) {
                continue;
            }

            for (ProviceBean cityBean : bean.getChild()) {//遍历每省的城市

                List<ProviceBean> areas = new ArrayList<>();//放每城市的区

                // A city with null children gets an empty district list, keeping each district
                // list at the same index as its city.
                if (cityBean.getChild() != null) {
                    areas.addAll(cityBean.getChild());
                }

                cityList.add(areas);
            }
        }
        return areaList;
    }

    public static int getProvicePosition(ProviceBean proviceBea, List<ProviceBean> list) {
        if (proviceBea == null || list == null) {
            return 0;
        }

        for (int j = 0; j < list.size(); j++) {

            // The first match wins, so with duplicate areaid values the lower index is returned.
            if (proviceBea.getAreaid().equals(list.get(j).getAreaid())) {
                return j;
            }
        }

        return 0;
    }

    public static int getCityPosition(ProviceBean cityBea, List<List<ProviceBean>> list) {

        if (cityBea == null || list == null) {
            return 0;
        }

        for (int j = 0; j < list.size(); j++) {

            List<ProviceBean> childs = list.get(j);

            // The search runs across all provinces but returns k, the index inside the matching
            // province's city list; with [[a1,a2],[b1]] and b1 it returns 0, not 2.
            for (int k = 0; k < childs.size(); k++) {
                ProviceBean bean = childs.get(k);
                if (cityBea.getAreaid().equals(bean.getAreaid())) {
                    return k;
                }
            }
        }

        return 0;
    }

    public static int getAreaPosition(ProviceBean countryBea,List<List<List<ProviceBean>>> list) {

        if (countryBea == null || list == null) {
            return 0;
        }

        for (int j = 0; j < list.size(); j++) {

            List<List<ProviceBean>> cityList = list.get(j);

            for (int k = 0; k < cityList.size(); k++) {

                List<ProviceBean> countryList = cityList.get(k);

                // As with cities, l is the index inside the matching city's district list, not an
                // overall position.
                for (int l = 0; l < countryList.size(); l++) {
                    ProviceBean bean = countryList.get(l);

                    if (countryBea.getAreaid().equals(bean.getAreaid())) {
                        return l;
                    }
                }
            }
        }

        return 0;
    }

}
