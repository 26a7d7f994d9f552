package com.norlalia.palmfactory.module.example.bean;

/**
 * One example in a list; eid opens its detail.
 */
public class ExampleBean {
    public String eid;
    public String title;
    public String logo;
}
