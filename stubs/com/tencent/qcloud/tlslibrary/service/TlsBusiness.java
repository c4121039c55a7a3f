// Stands in for Tencent's TLS account library: account logout.
package com.tencent.qcloud.tlslibrary.service;

public class TlsBusiness {

    private TlsBusiness() {
    }

    /** TLS keeps no stored ticket in this stand-in, so there is nothing to drop. */
    public static void logout(String identifier) {
    }
}
