/*
 * Read-only model of a user list; each User carries id, nickname, avatar, signature text, gender
 * as a String and an int admin value. With no setters, an unset userList or field stays null.
 */
package com.zenmeza.qcst.bean;

import java.util.List;

/**
 * 车友列表
 */
public class CheyouBean extends BaseBean {
    private List<User> userList;

    public List<User> getUserList() {
        return userList;
    }

    public static class User {
        private String id;
        private String nickname;
        private String avatarFile;
        private String signture;
        private String gender;
        /**
         * admin is an int, so an absent value reads as 0 rather than null.
         */
        private int admin;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatarFile() {
            return avatarFile;
        }

        public String getSignture() {
            return signture;
        }

        public String getGender() {
            return gender;
        }

        public int getAdmin() {
            return admin;
        }
    }
}
