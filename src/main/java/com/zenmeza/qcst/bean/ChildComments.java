/*
 * Holds one PostReply record of a reply's id, time, replier details and content, kept in fields
 * without accessors.
 */
package com.zenmeza.qcst.bean;

public class ChildComments {

        private PostReply postReply;

        public class PostReply {
            private String createTime;
            private int id;
            private String replierAvatar;
            private int replierId;
            private String replierNickname;
            private String replyContent;
        }
    }
