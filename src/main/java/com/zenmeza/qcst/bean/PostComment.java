/*
 * Carries a list of top-level comments under the status code inherited from BaseBean. Each Comment
 * holds its own reply fields plus a list of ChildComment replies, giving a two-level thread.
 * Comment is a non-static inner class, so instances need an enclosing PostComment.
 */
package com.zenmeza.qcst.bean;

import java.util.List;

public class PostComment extends BaseBean{
    /**
     * Package-private, unlike the other fields, and null until setPostReplyList runs.
     */
    List<Comment> postReplyList;

    public List<Comment> getPostReplyList() {
        return postReplyList;
    }

    public void setPostReplyList(List<Comment> postReplyList) {
        this.postReplyList = postReplyList;
    }

    public class Comment{
        /**
         * No constructor takes count; only setCount assigns it, so it is 0 after any constructor.
         */
        private int count;
        private int id;
        private String replyContent;
        private String replierNickname;
        private String replierAvatar;
        private String createTime;
        /**
         * Null after the no-argument constructor until setChildrenList runs, so readers may meet
         * null as well as an empty list.
         */
        private List<ChildComment> childrenList;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }


        public Comment() {
        }

        /**
         * Sets only the children; id and count stay 0 and the String fields stay null.
         */
        public Comment(List<ChildComment> childrenList) {
            this.childrenList = childrenList;
        }

        /**
         * Sets every field except count.
         */
        public Comment(int id, String replyContent, String replierNickname, String replierAvatar, String createTime, List<ChildComment> childrenList) {
            this.id = id;
            this.replyContent = replyContent;
            this.replierNickname = replierNickname;
            this.replierAvatar = replierAvatar;
            this.createTime = createTime;
            this.childrenList = childrenList;
        }

        public List<ChildComment> getChildrenList() {
            return childrenList;
        }

        public void setChildrenList(List<ChildComment> childrenList) {
            this.childrenList = childrenList;
        }

        /**
         * The id is an int, so it reads 0 when never set.
         */
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public void setReplyContent(String replyContent) {
            this.replyContent = replyContent;
        }

        public String getReplierNickname() {
            return replierNickname;
        }

        public void setReplierNickname(String replierNickname) {
            this.replierNickname = replierNickname;
        }

        public String getReplierAvatar() {
            return replierAvatar;
        }

        public void setReplierAvatar(String replierAvatar) {
            this.replierAvatar = replierAvatar;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
