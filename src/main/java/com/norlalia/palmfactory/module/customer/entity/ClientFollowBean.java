/*
 * Plain holder of four strings for one follow entry; not Serializable.
 */
package com.norlalia.palmfactory.module.customer.entity;

public class ClientFollowBean {

    public String createtime;
    public String headportrait;
    public String username;
    public String voicetext;
}
