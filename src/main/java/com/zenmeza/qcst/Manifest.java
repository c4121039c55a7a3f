/*
 * Groups permission name strings as constants inside a nested permission class.
 */
package com.zenmeza.qcst;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zenmeza.qcst.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE=".permission.MIPUSH_RECEIVE";
    }
}
