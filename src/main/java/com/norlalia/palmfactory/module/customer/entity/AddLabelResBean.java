/*
 * Serializable holder for a label's id, name and numeric type.
 */
package com.norlalia.palmfactory.module.customer.entity;

import java.io.Serializable;

public class AddLabelResBean implements Serializable {
    public String id;
    public String name;
    //1-意向标签，2-紧急标签
    public int type;
}
