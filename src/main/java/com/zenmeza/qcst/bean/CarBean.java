/*
 * Holds two lists for one screen: users (UserCar: id, nickname, avatar) and clubs (CarClub: id,
 * name, picture, text, city and a count kept as text). Neither class has setters or constructors,
 * so the private fields can be set only from inside the class or by reflection. A list that is
 * never set stays null, so callers check it before iterating.
 */
package com.zenmeza.qcst.bean;

import java.util.List;

/**
 * 车友会首页:车友达人和推荐车友会
 */
public class CarBean extends BaseBean {
    private List<UserCar> userList;
    private List<CarClub> groupList;

    public List<UserCar> getUserList() {
        return userList;
    }

    public List<CarClub> getGroupList() {
        return groupList;
    }

    public static class UserCar {
        private String id;
        private String nickname;
        private String avatarFile;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatarFile() {
            return avatarFile;
        }
    }

    public static class CarClub {
        private String id;
        private String name;
        private String picture;
        private String content;
        private String city;
        /**
         * count is a String, not a number; parse it before doing arithmetic and expect a parse
         * failure on empty or non-numeric text.
         */
        private String count;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public String getContent() {
            return content;
        }

        public String getCity() {
            return city;
        }

        public String getCount() {
            return count;
        }
    }
}
