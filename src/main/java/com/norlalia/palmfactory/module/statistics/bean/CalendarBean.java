/*
 * Describes one calendar cell: status, display text and date strings plus a day-of-month number,
 * all set by the constructor and left as public mutable fields.
 */
package com.norlalia.palmfactory.module.statistics.bean;

import java.io.Serializable;

public class CalendarBean implements Serializable {
    public String status;
    public String showStr;
    public String dateStr;
    public int dayOfMonth;


    public CalendarBean(String status, String showStr, String dateStr, int dayOfMonth) {
        this.status = status;
        this.showStr = showStr;
        this.dateStr = dateStr;
        this.dayOfMonth = dayOfMonth;
    }
}
