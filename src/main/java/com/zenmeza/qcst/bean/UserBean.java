/*
 * A user profile response. Its User type is also the type of LoginBean's user. User is
 * Serializable, so a whole profile can be stored or passed between components. The counts for
 * posts, attention and fans are strings, while birthday is a long.
 */
package com.zenmeza.qcst.bean;

import java.io.Serializable;

/**
 * 用户资料
 */
public class UserBean extends BaseBean {
    private User user;

    public User getUser() {
        return user;
    }

    public static class User implements Serializable {
        private String id;
        /**
         * Serializing a User writes accessAuthToken and imToken together with the profile fields.
         */
        private String accessAuthToken;
        private String imToken;
        private String nickname;
        private String avatarFile;
        private String gender;
        /**
         * birthday is a long, so an absent value reads as 0; this class does not fix its unit.
         */
        private long birthday;
        private String province;
        private String city;
        private String carBrand;
        private String carModel;
        private String modelId;
        private String signture;
        /**
         * The three counts are strings; parse them before arithmetic and handle empty or
         * non-numeric values.
         */
        private String countPost;
        private String countAttention;
        private String countFans;
        private String type;

        public String getId() {
            return id;
        }

        public String getAccessAuthToken() {
            return accessAuthToken;
        }

        public String getImToken() {
            return imToken;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatarFile() {
            return avatarFile;
        }

        public String getGender() {
            return gender;
        }

        public long getBirthday() {
            return birthday;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getCarBrand() {
            return carBrand;
        }

        public String getCarModel() {
            return carModel;
        }

        public String getModelId() {
            return modelId;
        }

        public String getSignture() {
            return signture;
        }

        public String getCountPost() {
            return countPost;
        }

        public String getCountAttention() {
            return countAttention;
        }

        public String getCountFans() {
            return countFans;
        }

        public String getType() {
            return type;
        }
    }
}
