/*
 * Detail model of one club: the outer object wraps a single CarClub carrying status, car brand and
 * model, location, announcement, description, member count, contact channels and a list of riders.
 * Every value except riders is a String. No setters exist, so unset fields stay null. Riders keeps
 * only an avatar path for each member.
 */
package com.zenmeza.qcst.bean;

import java.util.List;

/**
 * 车友会详情
 */
public class CyhDetailsBean {
    private CarClub carClub;

    public CarClub getCarClub() {
        return carClub;
    }

    public static class CarClub {
        private String id;
        private String name;
        private String picture;
        private String status;
        private String carBrand;
        private String carModel;
        private String province;
        private String city;
        private String announcement;
        private String content;
        /**
         * count, status and the contact fields are plain strings; a caller that needs a number
         * must parse count and handle empty or non-numeric text.
         */
        private String count;
        private String qq;
        private String contact;
        private String phone;
        private String weChat;
        /**
         * riders stays null when it is never set; check it before iterating or taking its size.
         */
        private List<Riders> riders;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public String getStatus() {
            return status;
        }

        public String getCarBrand() {
            return carBrand;
        }

        public String getCarModel() {
            return carModel;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getAnnouncement() {
            return announcement;
        }

        public String getContent() {
            return content;
        }

        public String getCount() {
            return count;
        }

        public String getQq() {
            return qq;
        }

        public String getContact() {
            return contact;
        }

        public String getPhone() {
            return phone;
        }

        public String getWeChat() {
            return weChat;
        }

        public List<Riders> getRiders() {
            return riders;
        }

        /**
         * Only avatarFile is kept for each rider, so anything else shown for a rider cannot come
         * from this object.
         */
        public static class Riders {
            private String avatarFile;

            public String getAvatarFile() {
                return avatarFile;
            }
        }
    }
}
