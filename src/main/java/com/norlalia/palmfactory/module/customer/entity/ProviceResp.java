package com.norlalia.palmfactory.module.customer.entity;

import java.util.List;

/**
 * The area tree. It is the whole response body, not wrapped in ResultBean.
 */
public class ProviceResp {
    public List<ProviceBean> dataList;
}
