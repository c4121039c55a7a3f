package com.zenmeza.qcst.wheel.widget;

	/**
	 * Wheel item click interface.
	 * <p>The onItemClicked() method is called whenever wheel item is clicked
	 */
public	interface OnWheelClickedListener {
	    /**
	     * Callback method to be invoked when current item clicked
	     * @param wheel the wheel view
	     * @param itemIndex the index of clicked item
	     */
	    void onItemClicked(WheelView wheel, int itemIndex);
	}
