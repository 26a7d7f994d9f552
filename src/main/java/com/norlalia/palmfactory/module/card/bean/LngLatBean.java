package com.norlalia.palmfactory.module.card.bean;

/**
 * Coordinates of an address, kept as the text the server sends.
 */
public class LngLatBean {

    private String lng;
    private String lat;

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
