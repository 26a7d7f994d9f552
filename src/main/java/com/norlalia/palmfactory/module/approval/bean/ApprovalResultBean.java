/*
 * Carries one flat result row whose fields cover both leave data, such as leaveid, starttime and
 * daycount, and claim data, such as claimamount. Every field has a plain getter and setter and no
 * checks. A given instance may leave the unused group null or zero.
 */
package com.norlalia.palmfactory.module.approval.bean;

public class ApprovalResultBean {

    private String assessor;
    /**
     * Reads 0 when never set, so an unset status can't be told apart from a status whose code is
     * 0.
     */
    private int leavestatus;
    private String starttime;
    private String reason;
    /**
     * check, approval and iscreator are bare ints that default to 0, and nothing here limits their
     * range.
     */
    private int check;
    private String leaveid;
    private String auditorid;
    private String headportrait;
    private String auditname;
    private String realname;
    /**
     * A String here but a double in ApprovalLeaveDetailBean.LeaveMapBean, so copying between the
     * two needs parsing or formatting.
     */
    private String daycount;
    /**
     * A long, unlike the String-typed starttime and endtime beside it.
     */
    private long sqtime;
    private String squserid;
    private String endtime;
    private int approval;
    private int iscreator;

    /**
     * A String here while ClaimMapBean keeps claimamount as a double, so copying between them
     * needs conversion.
     */
    private String claimamount;

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getHeadportrait() {
        return headportrait;
    }

    public void setHeadportrait(String headportrait) {
        this.headportrait = headportrait;
    }

    public int getApproval() {
        return approval;
    }

    public void setApproval(int approval) {
        this.approval = approval;
    }

    public long getSqtime() {
        return sqtime;
    }

    public void setSqtime(long sqtime) {
        this.sqtime = sqtime;
    }

    public String getSquserid() {
        return squserid;
    }

    public void setSquserid(String squserid) {
        this.squserid = squserid;
    }

    public int getLeavestatus() {
        return leavestatus;
    }

    public void setLeavestatus(int leavestatus) {
        this.leavestatus = leavestatus;
    }

    public String getClaimamount() {
        return claimamount;
    }

    public void setClaimamount(String claimamount) {
        this.claimamount = claimamount;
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

    public String getAuditname() {
        return auditname;
    }

    public void setAuditname(String auditname) {
        this.auditname = auditname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getDaycount() {
        return daycount;
    }

    public void setDaycount(String daycount) {
        this.daycount = daycount;
    }

    public int getIscreator() {
        return iscreator;
    }

    public void setIscreator(int iscreator) {
        this.iscreator = iscreator;
    }
}
