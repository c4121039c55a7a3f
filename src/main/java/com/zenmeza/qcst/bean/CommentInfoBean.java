/*
 * A single comment returned after posting: a wrapper whose commentInfo holds a numeric id plus
 * reply text, replier nickname, avatar and creation time as strings. Unlike most beans here, it
 * does not extend BaseBean.
 */
package com.zenmeza.qcst.bean;

/**
 * 发表评论后返回的评论
 */
public class CommentInfoBean {
    private CommentInfo commentInfo;

    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    public static class CommentInfo {
        /**
         * id is an int, so a missing value reads as 0.
         */
        private int id;
        private String replyContent;
        private String replierNickname;
        private String replierAvatar;
        private String createTime;

        public int getId() {
            return id;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public String getReplierNickname() {
            return replierNickname;
        }

        public String getReplierAvatar() {
            return replierAvatar;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
