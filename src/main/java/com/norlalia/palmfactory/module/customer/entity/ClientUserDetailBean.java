package com.norlalia.palmfactory.module.customer.entity;

import java.io.Serializable;

/**
 * The customer shown in the detail header. It is Serializable because it is passed on to the
 * add-follow screen in an Intent extra.
 */
public class ClientUserDetailBean implements Serializable {
    public String id;
    public String username;
    public String headportrait;
    public String source;
}
