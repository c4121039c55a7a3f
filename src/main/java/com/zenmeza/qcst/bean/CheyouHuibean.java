/*
 * Read-only club list in which each CheyouHui has id, name, picture and content strings. No
 * setters exist, so an unset groupList or field stays null and callers must guard before use.
 */
package com.zenmeza.qcst.bean;

import java.util.List;

/**
 * 车友会列表
 */
public class CheyouHuibean extends BaseBean {
    private List<CheyouHui> groupList;

    public List<CheyouHui> getGroupList() {
        return groupList;
    }

    public static class CheyouHui {
        private String id;
        private String name;
        private String picture;
        private String content;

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
    }
}
