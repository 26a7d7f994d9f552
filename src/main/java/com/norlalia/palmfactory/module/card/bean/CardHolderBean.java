/*
 * Holds one row of the card holder list as plain fields with a getter and a setter each.
 */
package com.norlalia.palmfactory.module.card.bean;

/**
 * Its five fields all share names with fields of CardDetailBean, which has eight more, among them
 * backimg, address, lat and lng.
 */
public class CardHolderBean {

    private String cardholderid;
    private String username;
    private String photo;
    private String position;
    private String companyname;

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

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }
}
