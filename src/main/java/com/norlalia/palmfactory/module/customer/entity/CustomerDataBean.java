/*
 * Serializable holder for one record's id, creation time, time and theme strings.
 */
package com.norlalia.palmfactory.module.customer.entity;

import java.io.Serializable;

public class CustomerDataBean implements Serializable {

    public String id;
    public String createtime;
    public String time;
    public String theme;
}
