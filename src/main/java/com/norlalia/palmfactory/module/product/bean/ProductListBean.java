/*
 * Wraps a public List of ProductBean items, null until assigned.
 */
package com.norlalia.palmfactory.module.product.bean;

import java.util.List;

public class ProductListBean {

    public List<ProductBean> productList;

}
