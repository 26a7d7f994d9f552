/*
 * Holds one user's profile as private fields with pass-through getters and setters, plus one
 * derived check, isLeader, worked out from the type string on each call. No accessor validates or
 * copies its value, so the image and video getters return the very list objects that were stored,
 * and edits made through them change this bean. Being Serializable, the whole object, both lists
 * included, can be written out as one unit, which requires the list elements to be serializable
 * too.
 */
package com.norlalia.palmfactory.module.login.bean;

import android.text.TextUtils;

import com.norlalia.palmfactory.module.circle.bean.ImageBean;
import com.norlalia.palmfactory.module.circle.bean.VideoBean;

import java.io.Serializable;
import java.util.List;

public class UserInfoBean implements Serializable {

    /**
     * Every String field stays null until set; nothing here trims or normalises the values.
     */
    private String userid;
    private String cintroduction;
    private String type;
    private String password;
    private String companyid;
    private String username;
    private String phone;
    private String fixphone;
    private String deptid;
    private String weixin;
    private String address;
    private String email;
    private String mappingid;
    private String company;
    private String headportrait;
    private String backimg;
    private String position;
    private String deptname;
    private String cardcode;
    private String signname;

    /**
     * Numeric fields default to 0 and differ in type: useinte is a double, disnexinte a float and
     * userlevel an int, so arithmetic that mixes them follows Java's widening rules.
     */
    private double useinte;
    private float disnexinte;
    private int userlevel;
    private String userlevelname;
    /**
     * Both lists stay null until their setters run, so code that iterates them must handle null as
     * well as empty.
     */
    private List<ImageBean> image;
    private List<VideoBean> video;

    public List<VideoBean> getVideo() {
        return video;
    }

    public void setVideo(List<VideoBean> video) {
        this.video = video;
    }

    public List<ImageBean> getImage() {
        return image;
    }

    public void setImage(List<ImageBean> image) {
        this.image = image;
    }

    public int getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(int userlevel) {
        this.userlevel = userlevel;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getCardcode() {
        return cardcode;
    }

    public void setCardcode(String cardcode) {
        this.cardcode = cardcode;
    }

    public double getUseinte() {
        return useinte;
    }

    public void setUseinte(double useinte) {
        this.useinte = useinte;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserlevelname() {
        return userlevelname;
    }

    public void setUserlevelname(String userlevelname) {
        this.userlevelname = userlevelname;
    }

    public float getDisnexinte() {
        return disnexinte;
    }

    public void setDisnexinte(float disnexinte) {
        this.disnexinte = disnexinte;
    }

    public String getSignname() {
        return signname;
    }

    public void setSignname(String signname) {
        this.signname = signname;
    }

    public String getBackimg() {
        return backimg;
    }

    public void setBackimg(String backimg) {
        this.backimg = backimg;
    }

    public String getCintroduction() {
        return cintroduction;
    }

    public void setCintroduction(String cintroduction) {
        this.cintroduction = cintroduction;
    }

    public String getHeadportrait() {
        return headportrait;
    }

    public void setHeadportrait(String headportrait) {
        this.headportrait = headportrait;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * A user counts as a leader only when type holds some value other than "1". TextUtils.isEmpty
     * covers both null and the empty string, so an unset type is never a leader. Cases: null gives
     * false, "" gives false, "1" gives false, "2" gives true. The match is exact, so " 1" with a
     * leading space also gives true.
     */
    public boolean isLeader(){
        return !TextUtils.isEmpty(type) && !"1".equals(type);
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getType() {
        return type;
    }

    /**
     * A new type changes what isLeader returns straight away, because that check reads the field
     * on every call and caches nothing.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFixphone() {
        return fixphone;
    }

    public void setFixphone(String fixphone) {
        this.fixphone = fixphone;
    }

    public String getDeptid() {
        return deptid;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMappingid() {
        return mappingid;
    }

    public void setMappingid(String mappingid) {
        this.mappingid = mappingid;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
