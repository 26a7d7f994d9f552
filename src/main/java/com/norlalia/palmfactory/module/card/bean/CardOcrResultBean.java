/*
 * Holds the fields read from one card photo, with a getter and a setter each and no checks, so
 * every value is returned as it was set. It is Serializable without a declared serialVersionUID,
 * so the runtime derives one from the class shape, and adding or removing a field changes it.
 */
package com.norlalia.palmfactory.module.card.bean;

import java.io.Serializable;

/**
 * Text read from a photographed card. url is the uploaded image; an empty url means nothing
 * was recognised. It is Serializable because it prefills AddCardActivity through an extra.
 */
public class CardOcrResultBean implements Serializable {

    private String url;
    private String username;
    private String phone;
    /**
     * Named company here but companyname in CardDetailBean, so copying a result into a card must
     * map the name.
     */
    private String company;
    private String position;
    /**
     * No field of CardDetailBean has this name.
     */
    private String department;
    private String fixphone;
    private String email;
    private String address;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getFixphone() {
        return fixphone;
    }

    public void setFixphone(String fixphone) {
        this.fixphone = fixphone;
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
}
