/*
 * An event that carries one message string, set once in the constructor and read back through
 * getMsg.
 */
package com.zenmeza.qcst.bean;

/**
 * EventBus 事件,通知"我的"页刷新
 */
public class FirstEvent {
    private String msg;

    public FirstEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
