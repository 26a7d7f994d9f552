/*
 * Pairs a member's card with the viewer's rights in the group, as two static nested holders behind
 * two getters. Both nested types are static, so each can be created without an enclosing
 * CardGroupMemberDetailBean. All classes here only store and return values; any meaning of a flag
 * lies with whoever reads it.
 */
package com.norlalia.palmfactory.module.card.bean;

/**
 * A group member's card (memberDetail) together with the viewer's rights in the group
 * (cardGroupMap).
 */
public class CardGroupMemberDetailBean {

    /**
     * Either part stays null until set, so a reader needs both set before using their fields.
     */
    private MemberDetailBean memberDetail;
    private CardGroupMapBean cardGroupMap;

    public MemberDetailBean getMemberDetail() {
        return memberDetail;
    }

    public void setMemberDetail(MemberDetailBean memberDetail) {
        this.memberDetail = memberDetail;
    }

    public CardGroupMapBean getCardGroupMap() {
        return cardGroupMap;
    }

    public void setCardGroupMap(CardGroupMapBean cardGroupMap) {
        this.cardGroupMap = cardGroupMap;
    }

    /**
     * isAdd2Holder is "1" once the card is in the viewer's card holder; iscreate is 1 for the
     * group's creator.
     */
    public static class MemberDetailBean {

        /**
         * Shares its userid, realname, name, position and headportrait field names with
         * CardGroupMemberBean, which lists members while this holds one member's full card.
         */
        private String userid;
        private String realname;
        private String name;
        private String position;
        private String headportrait;
        private String backimg;
        private String phone;
        private String fixphone;
        private String weixin;
        private String email;
        private String address;
        /**
         * Unlike the int flags, this one is a String, so a check must compare text with "1"; when
         * unset it is null, not "0".
         */
        private String isAdd2Holder;
        /**
         * Primitive doubles: unset coordinates read 0.0, the same as a point at 0,0.
         */
        private double lat;
        private double lng;
        /**
         * An unset iscreate reads 0, which is not the creator value.
         */
        private int iscreate;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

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

        public String getBackimg() {
            return backimg;
        }

        public void setBackimg(String backimg) {
            this.backimg = backimg;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getFixphone() {
            return fixphone;
        }

        public void setFixphone(String fixphone) {
            this.fixphone = fixphone;
        }

        public String getWeixin() {
            return weixin;
        }

        public void setWeixin(String weixin) {
            this.weixin = weixin;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getIsAdd2Holder() {
            return isAdd2Holder;
        }

        /**
         * Stores the text as given; nothing here checks that it is "1" or any other value.
         */
        public void setIsAdd2Holder(String isAdd2Holder) {
            this.isAdd2Holder = isAdd2Holder;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public int getIscreate() {
            return iscreate;
        }

        public void setIscreate(int iscreate) {
            this.iscreate = iscreate;
        }
    }

    /**
     * isgroupowner is 1 when the viewer owns the group; concatissee is 1 when members may see
     * each other's contacts.
     */
    public static class CardGroupMapBean {

        /**
         * Same field name as CardGroupMemberBean's cgid.
         */
        private String cgid;
        /**
         * Same name as CardGroupMemberBean's isgroupowner, but here it describes the viewer, not a
         * listed member; when unset it reads 0.
         */
        private int isgroupowner;
        /**
         * Also a primitive: when unset it reads 0, which is not the value that lets members see
         * each other's contacts.
         */
        private int concatissee;

        public String getCgid() {
            return cgid;
        }

        public void setCgid(String cgid) {
            this.cgid = cgid;
        }

        public int getIsgroupowner() {
            return isgroupowner;
        }

        public void setIsgroupowner(int isgroupowner) {
            this.isgroupowner = isgroupowner;
        }

        public int getConcatissee() {
            return concatissee;
        }

        public void setConcatissee(int concatissee) {
            this.concatissee = concatissee;
        }
    }
}
