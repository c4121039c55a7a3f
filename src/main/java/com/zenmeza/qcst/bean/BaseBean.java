/*
 * Holds a serializable status-code string that subclasses such as HuoDongBean and PostComment
 * inherit alongside their lists.
 */
package com.zenmeza.qcst.bean;

import java.io.Serializable;

/**
 * 基类的bean
 */
public class BaseBean implements Serializable {
    private String statuses_code;

    public String getStatuses_code() {
        return statuses_code;
    }

    public void setStatuses_code(String statuses_code) {
        this.statuses_code = statuses_code;
    }
}
