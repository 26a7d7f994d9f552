/*
 * Holds an attachment's name, time and logo strings as public fields that the constructor sets
 * without checking for null.
 */
package com.norlalia.palmfactory.module.share.bean;

public class AnnexBean {
    public String name;
    public String time;
    public String logo;

    public AnnexBean(String name, String time, String logo) {
        this.name = name;
        this.time = time;
        this.logo = logo;
    }
}
