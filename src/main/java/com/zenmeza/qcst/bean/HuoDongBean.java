/*
 * Carries a list of activity records together with the status code inherited from BaseBean. Each
 * HuoDong is a plain holder with one getter and one setter per field and no other logic. Because
 * HuoDong is a non-static inner class, creating one in code needs an enclosing HuoDongBean
 * instance.
 */
package com.zenmeza.qcst.bean;

import java.util.List;

public class HuoDongBean extends BaseBean{
    /**
     * Null until setActivityList runs; the getter hands back this same list, so changes made
     * through it are seen by the bean.
     */
    private List<HuoDong> activityList;

    public List<HuoDong> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<HuoDong> activityList) {
        this.activityList = activityList;
    }

    /**
     * Inner, not static: construct it as outer.new HuoDong(), where outer is an existing
     * HuoDongBean.
     */
    public class HuoDong {
        private String activityType;
        private String beginTime;
        private String createTime;
        /**
         * The participant count is stored as a String, so it must be parsed before any arithmetic
         * or comparison.
         */
        private String currentParticipantsCount;
        private String destDesc;
        private String founderAvatar;
        private String founderId;
        private String founderNickname;
        /**
         * The id is a String here, while PostComment.Comment uses an int id.
         */
        private String id;
        private String picture;
        private String topic;
        private String activityUrl;
        /**
         * Defaults to false until set.
         */
        private boolean hasParticipant;
        /**
         * These two are longs while beginTime and createTime are Strings, so the times in one
         * record come in two forms; this class sets no unit for the longs.
         */
        private long endTime;
        private long regDeadline;
        private String adUrl;

        public String getAdUrl() {
            return adUrl;
        }

        public void setAdUrl(String adUrl) {
            this.adUrl = adUrl;
        }

        public long getRegDeadline() {
            return regDeadline;
        }

        public void setRegDeadline(long regDeadline) {
            this.regDeadline = regDeadline;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        /**
         * The boolean getter takes the is prefix plus the full field name, giving isHasParticipant
         * rather than hasParticipant.
         */
        public boolean isHasParticipant() {
            return hasParticipant;
        }

        public void setHasParticipant(boolean hasParticipant) {
            this.hasParticipant = hasParticipant;
        }

        public String getActivityUrl() {
            return activityUrl;
        }

        public void setActivityUrl(String activityUrl) {
            this.activityUrl = activityUrl;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getFounderAvatar() {
            return founderAvatar;
        }

        public void setFounderAvatar(String founderAvatar) {
            this.founderAvatar = founderAvatar;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public String getFounderId() {
            return founderId;
        }

        public void setFounderId(String founderId) {
            this.founderId = founderId;
        }

        public String getFounderNickname() {
            return founderNickname;
        }

        public void setFounderNickname(String founderNickname) {
            this.founderNickname = founderNickname;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getDestDesc() {
            return destDesc;
        }

        public void setDestDesc(String destDesc) {
            this.destDesc = destDesc;
        }

        /**
         * Returns the text as stored; a count that was never set stays null.
         */
        public String getCurrentParticipantsCount() {
            return currentParticipantsCount;
        }

        public void setCurrentParticipantsCount(String currentParticipantsCount) {
            this.currentParticipantsCount = currentParticipantsCount;
        }

        public String getActivityType() {
            return activityType;
        }

        public void setActivityType(String activityType) {
            this.activityType = activityType;
        }
    }
}
