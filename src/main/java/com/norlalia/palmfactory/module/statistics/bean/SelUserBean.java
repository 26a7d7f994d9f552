package com.norlalia.palmfactory.module.statistics.bean;

/**
 * A user who can be picked to view his statistics or check-ins.
 */
public class SelUserBean {
    public String userid;
    public String username;
    public String headportrait;
}
