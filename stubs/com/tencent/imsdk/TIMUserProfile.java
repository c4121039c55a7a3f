// Stands in for the Tencent IM SDK (imsdk) user profile; the app only names the type.
package com.tencent.imsdk;

public class TIMUserProfile {
}
