/*
 * Holds one leave record's detail as a single LeaveMapBean plus a list of SpMemberListBean
 * entries. Both are plain mutable fields with paired getters and setters that can be called in any
 * order. Nothing here validates, copies or fills them, so the fields stay null until set.
 */
package com.norlalia.palmfactory.module.approval.bean;

import java.util.List;

public class ApprovalLeaveDetailBean {
    /**
     * Stays null until setLeaveMap runs, so anything reading getLeaveMap before that must handle
     * null.
     */
    private LeaveMapBean leaveMap;
    /**
     * The setter keeps the very list it is given, not a copy, so later changes through either
     * reference are seen by both.
     */
    private List<SpMemberListBean> spMemberList;

    public LeaveMapBean getLeaveMap() {
        return leaveMap;
    }

    public void setLeaveMap(LeaveMapBean leaveMap) {
        this.leaveMap = leaveMap;
    }

    public List<SpMemberListBean> getSpMemberList() {
        return spMemberList;
    }

    public void setSpMemberList(List<SpMemberListBean> spMemberList) {
        this.spMemberList = spMemberList;
    }

    /**
     * The class is static, so a LeaveMapBean can be created on its own without an enclosing
     * ApprovalLeaveDetailBean.
     */
    public static class LeaveMapBean {
        private String auditname;
        private String leaveid;
        private String auditorid;
        private String headportrait;
        /**
         * Reads 0 when never set; this class defines no meaning for its int values.
         */
        private int leavestatus;
        /**
         * Held as a double, so fractional counts such as 0.5 are kept exactly; reads 0.0 when
         * unset.
         */
        private double daycount;
        private String starttime;
        private String reason;
        private String squserid;
        private String realname;
        /**
         * Unlike starttime and endtime, which are Strings, sqtime is a long, so the two kinds of
         * time need different handling when compared or shown.
         */
        private long sqtime;
        private String endtime;
        private String assessor;

        public String getSquserid() {
            return squserid;
        }

        public void setSquserid(String squserid) {
            this.squserid = squserid;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getAssessor() {
            return assessor;
        }

        public void setAssessor(String assessor) {
            this.assessor = assessor;
        }

        public int getLeavestatus() {
            return leavestatus;
        }

        public void setLeavestatus(int leavestatus) {
            this.leavestatus = leavestatus;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getLeaveid() {
            return leaveid;
        }

        public void setLeaveid(String leaveid) {
            this.leaveid = leaveid;
        }

        public String getAuditorid() {
            return auditorid;
        }

        public void setAuditorid(String auditorid) {
            this.auditorid = auditorid;
        }

        public String getHeadportrait() {
            return headportrait;
        }

        public void setHeadportrait(String headportrait) {
            this.headportrait = headportrait;
        }

        public String getAuditname() {
            return auditname;
        }

        public void setAuditname(String auditname) {
            this.auditname = auditname;
        }

        public double getDaycount() {
            return daycount;
        }

        public void setDaycount(double daycount) {
            this.daycount = daycount;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public long getSqtime() {
            return sqtime;
        }

        public void setSqtime(long sqtime) {
            this.sqtime = sqtime;
        }
    }
}
