/*
 * Holds a user id, head portrait and businessid as public strings, with no behaviour.
 */
package com.norlalia.palmfactory.module.marketing.bean;

import java.io.Serializable;

public class HeadBean implements Serializable {
    public String userid;
    public String headportrait;
    public String businessid;
}
