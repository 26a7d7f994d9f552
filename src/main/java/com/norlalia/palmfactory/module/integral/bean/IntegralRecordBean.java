/*
 * Holds one month of the points record: the month label, the month's two totals, and the entries
 * behind them. The totals are stored values rather than sums computed from inteList, so they only
 * match the entries when they are set to match.
 */
package com.norlalia.palmfactory.module.integral.bean;

import java.util.List;

/**
 * Points gained and used in one month, with that month's entries.
 */
public class IntegralRecordBean {

    private String month;
    /**
     * The totals are doubles, so fractional points are kept rather than rounded.
     */
    private double gaincount;
    private double consumecount;
    /**
     * Null when never set, and it can be empty for a month that has totals but no entries.
     */
    private List<InteListBean> inteList;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public double getGaincount() {
        return gaincount;
    }

    public void setGaincount(double gaincount) {
        this.gaincount = gaincount;
    }

    public double getConsumecount() {
        return consumecount;
    }

    public void setConsumecount(double consumecount) {
        this.consumecount = consumecount;
    }

    public List<InteListBean> getInteList() {
        return inteList;
    }

    public void setInteList(List<InteListBean> inteList) {
        this.inteList = inteList;
    }

    /**
     * One entry; intecount is negative for points used.
     */
    public static class InteListBean {

        private String remark;
        private String gaintime;
        /**
         * Under the sign rule above, an entry that gained 20 points reads 20.0 and one that used
         * 15 reads -15.0.
         */
        private double intecount;

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getGaintime() {
            return gaintime;
        }

        public void setGaintime(String gaintime) {
            this.gaintime = gaintime;
        }

        public double getIntecount() {
            return intecount;
        }

        public void setIntecount(double intecount) {
            this.intecount = intecount;
        }
    }
}
