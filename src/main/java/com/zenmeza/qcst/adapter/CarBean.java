/*
 * Holds the series data: info is a list of groups, each with a title and a serieslist of Series
 * entries that carry a name and an infoid. There are only getters, and MyExpandableListViewAdapter
 * reads groups and their series through them.
 */
package com.zenmeza.qcst.adapter;

import java.util.List;

/**
 * 某品牌下的车系,按厂商分组(choose/getnewcar)
 */
public class CarBean {
    private List<Info> info;

    public List<Info> getInfo() {
        return info;
    }

    public static class Info {
        private String title;
        private List<Series> serieslist;

        public String getTitle() {
            return title;
        }

        public List<Series> getSerieslist() {
            return serieslist;
        }
    }

    public static class Series {
        private String name;
        private String infoid;

        public String getName() {
            return name;
        }

        public String getInfoid() {
            return infoid;
        }
    }
}
