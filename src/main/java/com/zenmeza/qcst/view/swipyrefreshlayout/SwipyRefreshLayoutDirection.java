package com.zenmeza.qcst.view.swipyrefreshlayout;

public enum SwipyRefreshLayoutDirection {
    
    TOP(0x0),
    BOTTOM(0x1),
    BOTH(0x2);
    
    private int mValue;
    
    SwipyRefreshLayoutDirection(int value) {
        mValue = value;
    }
    
    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        SwipyRefreshLayoutDirection [] state = SwipyRefreshLayoutDirection.values();
        for(SwipyRefreshLayoutDirection direction : state) {
            if (direction.mValue == value) {
                return direction;
            }
        }
        return BOTH;
    }

}
