/*
 * Holds one claim record's detail as a single ClaimMapBean plus a list of SpMemberListBean
 * entries. The fields are plain and mutable, with paired getters and setters and no checks. Object
 * fields start null and numeric ones start at zero until a setter runs.
 */
package com.norlalia.palmfactory.module.approval.bean;

import java.util.List;

public class ApprovalReimburseDetailBean {
    private ClaimMapBean claimMap;
    /**
     * The list reference passed to the setter is stored as is, so the caller and this bean share
     * one list.
     */
    private List<SpMemberListBean> spMemberList;

    public ClaimMapBean getClaimMap() {
        return claimMap;
    }

    public void setClaimMap(ClaimMapBean claimMap) {
        this.claimMap = claimMap;
    }

    public List<SpMemberListBean> getSpMemberList() {
        return spMemberList;
    }

    public void setSpMemberList(List<SpMemberListBean> spMemberList) {
        this.spMemberList = spMemberList;
    }

    /**
     * The class is static, so it can be instantiated without an outer ApprovalReimburseDetailBean.
     */
    public static class ClaimMapBean {
        private String auditname;
        private String squserid;
        private String claimid;
        private String auditorid;
        private String assessor;
        private String headportrait;
        /**
         * Kept as a double here, while ApprovalResultBean holds claimamount as a String, so moving
         * a value between them needs a conversion.
         */
        private double claimamount;
        private String reason;
        /**
         * Defaults to 0 when never set; no meaning for its values is defined in this class.
         */
        private int claimstatus;
        private String realname;
        /**
         * A long, whereas SpMemberListBean keeps its sqtime as a String.
         */
        private long sqtime;

        public String getSquserid() {
            return squserid;
        }

        public void setSquserid(String squserid) {
            this.squserid = squserid;
        }

        public String getAssessor() {
            return assessor;
        }

        public void setAssessor(String assessor) {
            this.assessor = assessor;
        }

        public double getClaimamount() {
            return claimamount;
        }

        public void setClaimamount(double claimamount) {
            this.claimamount = claimamount;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getAuditorid() {
            return auditorid;
        }

        public void setAuditorid(String auditorid) {
            this.auditorid = auditorid;
        }

        public int getClaimstatus() {
            return claimstatus;
        }

        public void setClaimstatus(int claimstatus) {
            this.claimstatus = claimstatus;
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

        public String getClaimid() {
            return claimid;
        }

        public void setClaimid(String claimid) {
            this.claimid = claimid;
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
