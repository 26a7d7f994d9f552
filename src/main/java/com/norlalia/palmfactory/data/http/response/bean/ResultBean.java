/*
 * Shared response envelope: subscribers branch on status and msg, while the payload arrives in
 * data, dataList, url or slList.
 */
package com.norlalia.palmfactory.data.http.response.bean;

import com.norlalia.palmfactory.module.example.bean.ExampleDetailBean;

import java.util.List;

public class ResultBean<T> {
    public int status;
    public String msg = "";
    public String token = "";
    public T data;
    public List<T> dataList;
    public String url;
    public List<ExampleDetailBean.SlListBean> slList;
}
