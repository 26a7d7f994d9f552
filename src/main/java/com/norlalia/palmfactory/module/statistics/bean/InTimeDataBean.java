/*
 * Wraps a PageBean of InTimeBean records in a single data field.
 */
package com.norlalia.palmfactory.module.statistics.bean;

import com.norlalia.palmfactory.data.http.response.bean.PageBean;

import java.io.Serializable;

public class InTimeDataBean implements Serializable {
    public PageBean<InTimeBean> data;
}
