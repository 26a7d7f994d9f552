package com.norlalia.palmfactory.module.card.bean;

/**
 * Id of the card holder entry just saved; the detail screen is opened with it.
 */
public class AddCardResultBean {

    private String cid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
