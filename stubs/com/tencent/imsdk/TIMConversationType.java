// Stands in for the Tencent IM SDK (imsdk) conversation type.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C, Group
}
