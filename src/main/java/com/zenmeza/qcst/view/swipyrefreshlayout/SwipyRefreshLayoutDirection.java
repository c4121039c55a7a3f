/*
 * Maps the integer codes 0, 1 and 2 to the refresh directions TOP, BOTTOM and BOTH.
 */
package com.zenmeza.qcst.view.swipyrefreshlayout;

public enum SwipyRefreshLayoutDirection {
    
    TOP(0x0),
    BOTTOM(0x1),
    BOTH(0x2);
    
    private int mValue;
    
    SwipyRefreshLayoutDirection(int value) {
        mValue = value;
    }
    
    /**
     * Does a linear search over the values. Any code with no match falls back to BOTH, so
     * getFromInt(7) returns BOTH.
     */
    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for(SwipyRefreshLayoutDirection direction : SwipyRefreshLayoutDirection.values()) {
            if (direction.mValue == value) {
                return direction;
            }
        }
        return BOTH;
    }

}
