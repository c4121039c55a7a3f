/*
 * Reply list for one comment. Unlike the list beans that leave their lists unset, postReply starts
 * as an empty ArrayList, and Child has a public constructor, so callers can build replies locally
 * and append them to the list.
 */
package com.zenmeza.qcst.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论的回复列表
 */
public class CommentChildBean extends BaseBean {
    /**
     * Initialised eagerly, so until something reassigns it, getPostReply returns an empty list
     * rather than null; the getter returns the live list itself, so a caller's additions change
     * this bean.
     */
    private List<Child> postReply = new ArrayList<>();

    public List<Child> getPostReply() {
        return postReply;
    }

    /**
     * 非静态内部类,调用方用 cb.new Child(..) 创建
     */
    public class Child {
        private String replyContent;
        private String replierNickname;
        private String replierAvatar;
        private String createTime;

        /**
         * Stores the four strings exactly as given and checks none of them, so null arguments stay
         * null in the getters.
         */
        public Child(String replyContent, String replierNickname, String replierAvatar, String createTime) {
            this.replyContent = replyContent;
            this.replierNickname = replierNickname;
            this.replierAvatar = replierAvatar;
            this.createTime = createTime;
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
