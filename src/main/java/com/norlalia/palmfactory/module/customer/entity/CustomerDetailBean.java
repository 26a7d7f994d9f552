/*
 * List-item model whose type is fixed at construction; isEnd starts false and the four string
 * fields start null.
 */
package com.norlalia.palmfactory.module.customer.entity;

public class CustomerDetailBean {
    public boolean isEnd = false;//是否是列表的最后一个列表项
    public int type;

    public String id;
    public String createtime;
    public String time;//日期
    public String theme;//主题

    public CustomerDetailBean(int type) {
        this.type = type;
    }
}
