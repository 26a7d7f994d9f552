/*
 * Holds the list of member levels, each with a point range, beside the user's own level. Nothing
 * here matches a points total to a level; that is left to whoever reads the ranges.
 */
package com.norlalia.palmfactory.module.integral.bean;

import java.util.List;

/**
 * Member levels with their point range, and the user's own level.
 */
public class IntegralRulesResultBean {

    private MemberInfoBean memberInfo;
    private List<LevelListBean> levelList;

    public MemberInfoBean getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberInfoBean memberInfo) {
        this.memberInfo = memberInfo;
    }

    public List<LevelListBean> getLevelList() {
        return levelList;
    }

    public void setLevelList(List<LevelListBean> levelList) {
        this.levelList = levelList;
    }

    public static class MemberInfoBean {

        /**
         * userlevel and levelid are both Strings, so any comparison between them needs equals
         * rather than ==.
         */
        private String userlevel;

        public String getUserlevel() {
            return userlevel;
        }

        public void setUserlevel(String userlevel) {
            this.userlevel = userlevel;
        }
    }

    public static class LevelListBean {

        private String levelid;
        /**
         * The bounds are floats, while IntegralRecordBean counts points as doubles. Comparing a
         * double total with them widens the float to double, so 1500f compares equal to 1500.0.
         */
        private float startint;
        private float endint;

        public String getLevelid() {
            return levelid;
        }

        public void setLevelid(String levelid) {
            this.levelid = levelid;
        }

        public float getStartint() {
            return startint;
        }

        public void setStartint(float startint) {
            this.startint = startint;
        }

        public float getEndint() {
            return endint;
        }

        public void setEndint(float endint) {
            this.endint = endint;
        }
    }
}
