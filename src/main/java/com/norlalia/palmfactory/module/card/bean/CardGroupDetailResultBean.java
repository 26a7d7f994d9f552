/*
 * Pairs two records from one detail result, the card group's details and a member record, each in
 * its own nested class. The outer class and both nested classes implement Serializable, so the
 * whole object graph is serialized together; a nested field of a non-serializable type would make
 * serialization throw NotSerializableException. None declares serialVersionUID, so the JVM derives
 * one from each class's shape, and changing fields stops older serialized forms from being read
 * back. All members are plain fields with unchecked getters and setters, so absent values stay
 * null, or 0 for the int fields.
 */
package com.norlalia.palmfactory.module.card.bean;

import java.io.Serializable;

public class CardGroupDetailResultBean implements Serializable {

    private CardGroupDetailBean cardGroupDetail;
    private MemberCardGroupBean memberCardGroup;

    public CardGroupDetailBean getCardGroupDetail() {
        return cardGroupDetail;
    }

    public void setCardGroupDetail(CardGroupDetailBean cardGroupDetail) {
        this.cardGroupDetail = cardGroupDetail;
    }

    public MemberCardGroupBean getMemberCardGroup() {
        return memberCardGroup;
    }

    public void setMemberCardGroup(MemberCardGroupBean memberCardGroup) {
        this.memberCardGroup = memberCardGroup;
    }

    /**
     * Member fields are strings except userid, an int that cannot express a missing value and
     * reads 0 when never set.
     */
    public static class MemberCardGroupBean implements Serializable {

        private String position;
        private String headportrait;
        private String name;
        private int userid;
        private String realname;
        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getHeadportrait() {
            return headportrait;
        }

        public void setHeadportrait(String headportrait) {
            this.headportrait = headportrait;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }
    }

    /**
     * The int fields default to 0 when never set, so an unset isgroupowner cannot be told apart
     * from an explicit 0.
     */
    public static class CardGroupDetailBean implements Serializable {
        /**
         * isgroupowner <=> 0不是群主，1是群主
         */

        private int concatissee;

        private int num;
        private String cgname;
        private String remark;
        private String headportrait;
        private String cgid;
        private int onlyleadersee;
        private String name;
        private String cgindustry;
        private int isgroupowner;
        public int getConcatissee() {
            return concatissee;
        }

        public void setConcatissee(int concatissee) {
            this.concatissee = concatissee;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        /**
         * Returns the raw int with no range check, so values other than 0 and 1 pass through
         * unchanged.
         */
        public int getIsgroupowner() {
            return isgroupowner;
        }

        public void setIsgroupowner(int isgroupowner) {
            this.isgroupowner = isgroupowner;
        }

        public String getCgname() {
            return cgname;
        }

        public void setCgname(String cgname) {
            this.cgname = cgname;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getHeadportrait() {
            return headportrait;
        }

        public void setHeadportrait(String headportrait) {
            this.headportrait = headportrait;
        }

        public String getCgid() {
            return cgid;
        }

        public void setCgid(String cgid) {
            this.cgid = cgid;
        }

        public int getOnlyleadersee() {
            return onlyleadersee;
        }

        public void setOnlyleadersee(int onlyleadersee) {
            this.onlyleadersee = onlyleadersee;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCgindustry() {
            return cgindustry;
        }

        public void setCgindustry(String cgindustry) {
            this.cgindustry = cgindustry;
        }
    }
}
