// Stands in for Tencent's TLS account library: the third-app intent keys.
package com.tencent.qcloud.tlslibrary.service;

public class Constants {
    public static final String EXTRA_THIRDAPP_CLASS_NAME_SUCC = "com.tencent.tls.THIRDAPP_CLASS_NAME_SUCC";
    public static String thirdappPackageNameSucc;
    public static String thirdappClassNameSucc;
    public static String thirdappPackageNameFail;
    public static String thirdappClassNameFail;
}
