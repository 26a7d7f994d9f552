/*
 * Describes one library entry whose values, counts included, are all public strings, so any
 * numeric use needs parsing by the caller.
 */
package com.norlalia.palmfactory.module.marketing.bean;

import java.io.Serializable;

public class CompanyLibraryBean implements Serializable {

    public String id;

    public String title;

    public String createtime;

    public String sharenum;

    public String customernum;

    public String img;

    public String image;
}
