// Stands in for the TIMChat demo's presentation module: the new-message event hub.
package com.tencent.qcloud.presentation.event;

import java.util.Observable;

/**
 * Unlike the demo's hub, it never notifies observers.
 */
public class MessageEvent extends Observable {

    private static MessageEvent instance;

    public static synchronized MessageEvent getInstance() {
        if (instance == null) {
            instance = new MessageEvent();
        }
        return instance;
    }

    /** Drops the hub and its observers (on logout). */
    public void clear() {
        deleteObservers();
        instance = null;
    }
}
