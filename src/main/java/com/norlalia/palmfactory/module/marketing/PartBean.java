/*
 * Holds a sort value, parid and type that are fixed by the constructor; the class offers no
 * getters or setters.
 */
package com.norlalia.palmfactory.module.marketing;

public class PartBean {

    private int sort;
    private String parid;
    private int type;

    public PartBean(int sort, String parid, int type) {
        this.sort = sort;
        this.parid = parid;
        this.type = type;
    }
}
