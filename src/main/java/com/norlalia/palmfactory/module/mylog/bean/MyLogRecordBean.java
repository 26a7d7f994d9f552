/*
 * Plain data holder: an outer record with three String fields and a list of nested VcListBean
 * entries, each entry carrying its own time, type and text fields. All state sits in private
 * fields that are read and written only through matching getter/setter pairs, with no validation
 * or derived values.
 */
package com.norlalia.palmfactory.module.mylog.bean;

import java.util.List;

public class MyLogRecordBean {
    private String jourtime;
    private String jouruserid;
    private String jourinfoid;

    /**
     * Stays null until setVcList is called; getVcList hands back this same list object, so changes
     * made through the returned list show up in the bean.
     */
    private List<VcListBean> vcList;

    public String getJourtime() {
        return jourtime;
    }

    public void setJourtime(String jourtime) {
        this.jourtime = jourtime;
    }

    public String getJouruserid() {
        return jouruserid;
    }

    public void setJouruserid(String jouruserid) {
        this.jouruserid = jouruserid;
    }

    public String getJourinfoid() {
        return jourinfoid;
    }

    public void setJourinfoid(String jourinfoid) {
        this.jourinfoid = jourinfoid;
    }

    public List<VcListBean> getVcList() {
        return vcList;
    }

    public void setVcList(List<VcListBean> vcList) {
        this.vcList = vcList;
    }

    public static class VcListBean {
        /**
         * Unset primitive fields default to 0 here: createtime (a long, so it can hold values past
         * the int range), voicetime and vctype.
         */
        private long createtime;
        private int voicetime;
        private String voice;
        private String voicetext;
        private String sourceid;
        private String card;
        private String vcid;
        private int vctype;
        /**
         * Separate from the outer record's jourinfoid; nothing in this class keeps the two values
         * equal, so callers must set both if they need them to match.
         */
        private String jourinfoid;

        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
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

        public String getSourceid() {
            return sourceid;
        }

        public void setSourceid(String sourceid) {
            this.sourceid = sourceid;
        }

        public String getCard() {
            return card;
        }

        public void setCard(String card) {
            this.card = card;
        }

        public String getVcid() {
            return vcid;
        }

        public void setVcid(String vcid) {
            this.vcid = vcid;
        }

        public int getVctype() {
            return vctype;
        }

        public void setVctype(int vctype) {
            this.vctype = vctype;
        }

        public String getJourinfoid() {
            return jourinfoid;
        }

        public void setJourinfoid(String jourinfoid) {
            this.jourinfoid = jourinfoid;
        }
    }

}
