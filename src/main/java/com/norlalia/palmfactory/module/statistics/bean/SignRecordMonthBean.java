/*
 * Pairs a date string with a list of status strings for that date.
 */
package com.norlalia.palmfactory.module.statistics.bean;

import java.io.Serializable;
import java.util.List;

public class SignRecordMonthBean implements Serializable {
    public String fdate;
    public List<String> fstatus;
}
