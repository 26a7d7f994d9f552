/*
 * Holds one viewing record as public string fields, including its creation time and viewing
 * duration, and is Serializable so the record can be passed whole.
 */
package com.norlalia.palmfactory.module.statistics.bean;

import java.io.Serializable;

public class InTimeBean implements Serializable {
    public String vheadportrait;
    public String createtime; //创建时间
    public String id;
    public String vname;
    public String isuser;
    public String businessid;
    public String businesstype;
    public String theme;
    public String clientuserid;
    public String username;
    public String time; //查看时长

}
