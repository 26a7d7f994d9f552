package com.norlalia.palmfactory.module.data.bean;

import java.io.Serializable;

/**
 * One entry of the information centre: category "1" is a folder, "2" a file at datapath whose
 * extension is type1. It is Serializable because it is handed to ShareHelper.
 */
public class CatalogBean implements Serializable {
    public String id;
    public String name;
    public String category;
    public String type1;
    public String datalogo;
    public String datapath;
    public String updatetime;
    public int showtype;
}
