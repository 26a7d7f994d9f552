package com.norlalia.palmfactory.module.integral.bean;

/**
 * Points of one kind this month, a slice of the pie chart.
 */
public class IntegralRecordPieChartBean {

    private String id;
    private String name;
    private double intecount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getIntecount() {
        return intecount;
    }

    public void setIntecount(double intecount) {
        this.intecount = intecount;
    }
}
