/*
 * Holds one nested reply's nickname and text; PostComment.Comment keeps these in its childrenList
 * to form the second level of a thread.
 */
package com.zenmeza.qcst.bean;

public class ChildComment {
    private String replierNickname;
    private String replyContent;

    /**
     * Both fields are set here, as no no-argument constructor exists.
     */
    public ChildComment(String replierNickname, String replyContent) {
        this.replierNickname = replierNickname;
        this.replyContent = replyContent;
    }

    public String getReplierNickname() {
        return replierNickname;
    }

    public void setReplierNickname(String replierNickname) {
        this.replierNickname = replierNickname;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
}
