/*
 * Holds the fields of one card, each with a getter and a setter and no further logic, so every
 * value comes back exactly as it was set.
 */
package com.norlalia.palmfactory.module.card.bean;

/**
 * One card in the card holder. lat and lng are the address's coordinates for navigation.
 */
public class CardDetailBean {

    /**
     * CardHolderBean carries a field of the same name, as it does for username, photo, position
     * and companyname.
     */
    private String cardholderid;
    /**
     * The String fields start as null and stay null until set; nothing here turns them into empty
     * text.
     */
    private String username;
    private String photo;
    private String backimg;
    private String companyname;
    private String position;
    private String phone;
    private String fixphone;
    private String weixin;
    private String email;
    private String address;
    /**
     * lat and lng are primitives, so unset coordinates read 0.0, not null; a card with no
     * coordinates and one placed at 0,0 look the same.
     */
    private double lat;
    private double lng;

    public String getCardholderid() {
        return cardholderid;
    }

    public void setCardholderid(String cardholderid) {
        this.cardholderid = cardholderid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getBackimg() {
        return backimg;
    }

    public void setBackimg(String backimg) {
        this.backimg = backimg;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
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

    public double getLat() {
        return lat;
    }

    /**
     * Takes any double; no range is checked here.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
