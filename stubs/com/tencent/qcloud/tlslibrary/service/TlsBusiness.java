// Stands in for Tencent's TLS account library: account logout.
package com.tencent.qcloud.tlslibrary.service;

public class TlsBusiness {

    private TlsBusiness() {
    }

    /** TLS keeps no stored ticket in this stand-in; logging out resets the last error. */
    public static void logout(String identifier) {
        TLSService.setLastErrno(0);
    }
}
