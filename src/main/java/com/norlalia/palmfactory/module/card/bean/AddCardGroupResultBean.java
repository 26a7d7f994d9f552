/*
 * Holds a single cgid string, which stays null until set.
 */
package com.norlalia.palmfactory.module.card.bean;

public class AddCardGroupResultBean {

    private String cgid;

    public String getCgid() {
        return cgid;
    }

    public void setCgid(String cgid) {
        this.cgid = cgid;
    }
}
