// Stands in for Tencent's TLS account library: the SMS code observer (the app never registers one).
package com.tencent.qcloud.tlslibrary.helper;

import android.database.ContentObserver;
import android.os.Handler;

public class SmsContentObserver extends ContentObserver {

    public SmsContentObserver(Handler handler) {
        super(handler);
    }
}
