/*
 * Holds one clock-in record as plain mutable fields, each with a getter and a setter. It also
 * defines two nested element types, one for the card list and one for the video list. Nothing
 * validates or converts values: setters store what they are given, including list references, and
 * getters return them unchanged. Only CardListBean implements Serializable; the outer class and
 * VideoListBean do not.
 */
package com.norlalia.palmfactory.module.clock.bean;

import java.io.Serializable;
import java.util.List;

public class ClockRecordBean {

    private String ckintime;
    private String ckinuserid;
    private String address;
    /**
     * phoneversion, phonemodel and equipmentcode are typed Object, so a value of any type, or
     * null, can be stored, and callers must cast or call toString themselves.
     */
    private Object phoneversion;
    /**
     * lng and lat are primitives, so a record whose coordinates were never set reads 0.0 for both,
     * and these getters can't tell that apart from a real zero coordinate.
     */
    private double lng;
    private Object phonemodel;
    /**
     * ckintype defaults to 0 when never set; this class gives no meaning to any of its values.
     */
    private int ckintype;
    private Object equipmentcode;
    private double lat;
    private String ckininfoid;
    /**
     * Both lists stay null until their setter is called, so code that iterates them must check for
     * null first.
     */
    private List<CardListBean> cardList;
    private List<VideoListBean> videoList;

    public String getCkintime() {
        return ckintime;
    }

    public void setCkintime(String ckintime) {
        this.ckintime = ckintime;
    }

    public String getCkinuserid() {
        return ckinuserid;
    }

    public void setCkinuserid(String ckinuserid) {
        this.ckinuserid = ckinuserid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Object getPhoneversion() {
        return phoneversion;
    }

    public void setPhoneversion(Object phoneversion) {
        this.phoneversion = phoneversion;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public Object getPhonemodel() {
        return phonemodel;
    }

    public void setPhonemodel(Object phonemodel) {
        this.phonemodel = phonemodel;
    }

    public int getCkintype() {
        return ckintype;
    }

    public void setCkintype(int ckintype) {
        this.ckintype = ckintype;
    }

    public Object getEquipmentcode() {
        return equipmentcode;
    }

    public void setEquipmentcode(Object equipmentcode) {
        this.equipmentcode = equipmentcode;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getCkininfoid() {
        return ckininfoid;
    }

    public void setCkininfoid(String ckininfoid) {
        this.ckininfoid = ckininfoid;
    }

    public List<CardListBean> getCardList() {
        return cardList;
    }

    /**
     * Stores the reference as passed, so later changes to the caller's list show through
     * getCardList.
     */
    public void setCardList(List<CardListBean> cardList) {
        this.cardList = cardList;
    }

    public List<VideoListBean> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoListBean> videoList) {
        this.videoList = videoList;
    }

    /**
     * Unlike the outer class, this entry type is Serializable, so a card entry can be serialized
     * on its own. Its ckininfoid is a separate field from the outer one, and nothing here checks
     * that they match.
     */
    public static class CardListBean implements Serializable{

        private String ckincardid;
        private String card;
        private String ckininfoid;

        public String getCkincardid() {
            return ckincardid;
        }

        public void setCkincardid(String ckincardid) {
            this.ckincardid = ckincardid;
        }

        public String getCard() {
            return card;
        }

        public void setCard(String card) {
            this.card = card;
        }

        public String getCkininfoid() {
            return ckininfoid;
        }

        public void setCkininfoid(String ckininfoid) {
            this.ckininfoid = ckininfoid;
        }
    }

    public static class VideoListBean {

        private String ckinvoiceid;
        private String voice;
        private String voicetext;
        private String ckininfoid;
        /**
         * voicetime is a primitive int, so a value that was never set reads as 0.
         */
        private int voicetime;

        public String getCkinvoiceid() {
            return ckinvoiceid;
        }

        public void setCkinvoiceid(String ckinvoiceid) {
            this.ckinvoiceid = ckinvoiceid;
        }

        public int getVoicetime() {
            return voicetime;
        }

        public void setVoicetime(int voicetime) {
            this.voicetime = voicetime;
        }

        public String getVoice() {
            return voice;
        }

        public void setVoice(String voice) {
            this.voice = voice;
        }

        public String getVoicetext() {
            return voicetext;
        }

        public void setVoicetext(String voicetext) {
            this.voicetext = voicetext;
        }

        public String getCkininfoid() {
            return ckininfoid;
        }

        public void setCkininfoid(String ckininfoid) {
            this.ckininfoid = ckininfoid;
        }
    }
}
