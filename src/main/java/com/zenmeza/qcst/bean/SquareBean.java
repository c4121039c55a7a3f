/*
 * Square feed data: a list of posts and a list of users, both Serializable so whole objects can be
 * passed through Serializable channels. Most Post fields are read-only. likeCount, replyCount and
 * liked have setters, so a screen can change a post in place after a like or reply without
 * reloading the list. Counts are strings, so updating one means parsing the text, changing the
 * number and writing text back.
 */
package com.zenmeza.qcst.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广场首页/帖子列表
 */
public class SquareBean extends BaseBean {
    private List<Post> postList;
    private List<User> userList;

    public List<Post> getPostList() {
        return postList;
    }

    public List<User> getUserList() {
        return userList;
    }

    public static class Post implements Serializable {
        private String infoid;
        private String category;
        private String posterId;
        private String posterName;
        private String posterAvatar;
        private String createTime;
        private String carType;
        private String carClub;
        private String cityName;
        private String content;
        /**
         * pics may be null or empty for a post without pictures. Nothing here links it to videoUrl
         * or coverImg, so callers check each field on its own.
         */
        private List<String> pics;
        private String videoUrl;
        private String coverImg;
        private String shareUrl;
        /**
         * likeCount and replyCount are text. To add one, parse "12" to 12, add 1 and store "13"
         * through the setter, guarding against empty or non-numeric values.
         */
        private String likeCount;
        private String replyCount;
        /**
         * liked defaults to false when never set. setLiked and setLikeCount are independent, so a
         * caller must update both to keep them consistent.
         */
        private boolean liked;

        public String getInfoid() {
            return infoid;
        }

        public String getCategory() {
            return category;
        }

        public String getPosterId() {
            return posterId;
        }

        public String getPosterName() {
            return posterName;
        }

        public String getPosterAvatar() {
            return posterAvatar;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCarType() {
            return carType;
        }

        public String getCarClub() {
            return carClub;
        }

        public String getCityName() {
            return cityName;
        }

        public String getContent() {
            return content;
        }

        public List<String> getPics() {
            return pics;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getCoverImg() {
            return coverImg;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public String getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(String likeCount) {
            this.likeCount = likeCount;
        }

        public String getReplyCount() {
            return replyCount;
        }

        public void setReplyCount(String replyCount) {
            this.replyCount = replyCount;
        }

        public boolean isLiked() {
            return liked;
        }

        public void setLiked(boolean liked) {
            this.liked = liked;
        }
    }

    /**
     * Same three fields as CarBean.UserCar, but Serializable like Post.
     */
    public static class User implements Serializable {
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
}
