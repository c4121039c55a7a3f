/*
 * Provides the header view of a pull-to-refresh list: it inflates one layout into a FrameLayout
 * container, adds that container to itself, and exposes it through getContainer. Construction
 * reads the container's fixed layout height as the minimum height. The trigger height is that
 * minimum plus 80dp. setVisiableHeight resizes the container but never below the minimum. The
 * refresh state is stored here but only changes when a caller uses setState.
 */
package com.zenmeza.qcst.view.pullrefresh;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenmeza.qcst.R;

public class ExpertXListViewHeader extends LinearLayout {   
	private FrameLayout mContainer;
	
	public final static int STATE_NORMAL = 0;   
	public final static int STATE_READY = 1;   
	public final static int STATE_REFRESHING = 2;   
	/**
	 * Only setState changes this value, and nothing in this class reacts to the change.
	 */
	private int mState = STATE_NORMAL;   
	
	private int mTriggerHeight = 0;
	private int mMinHeight = 0;
	public int getMinHeight() {
		return mMinHeight;
	}

	public int getTriggerHeight() {
		return mTriggerHeight;
	}
	
	public FrameLayout getContainer() {
		return mContainer;
	}

	public ExpertXListViewHeader(Context context) {   
		super(context);   
		initView(context);   
	}   
	
	private void initView(Context context) {
		mContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.activity_feed_expert_top_info, this, false);
		// Takes the minimum from the inflated root's layout height, so the layout must give it a
		// fixed pixel height. For example, 200px at density 2.0 gives a trigger height of 200 +
		// 160 = 360px.
		mMinHeight = mContainer.getLayoutParams().height;
		mTriggerHeight = mMinHeight + Util.dip2Px(getContext(), 80);
		Log.i("TTT","headview");
		
		addView(mContainer);
	}
	
	private void initView2(Context context) {
		mContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.activity_feed_expert_top_info, this, false);
		mMinHeight = mContainer.getLayoutParams().height;
		mTriggerHeight = mMinHeight + Util.dip2Px(getContext(), 80);
		
		addView(mContainer);
	}

	public int getState() {   
		return mState;   
	}
	public void setState(int state) {   
		// Setting the current state again returns early.
		if (state == mState) return ;
		mState = state;   
	}
	   
	public void setVisiableHeight(int height) {   
		// Clamps only from below: with a minimum of 200, a request of 50 becomes 200, while 900
		// passes through unchanged.
		if (height < mMinHeight)   
			height = mMinHeight;   
			LayoutParams lp = (LayoutParams)mContainer.getLayoutParams();   
			lp.height = height;   
			mContainer.setLayoutParams(lp);   
			requestLayout();
	}   
	
	public int getVisiableHeight() {
		// Returns the laid-out height, which can lag behind the last setVisiableHeight until the
		// next layout pass and is 0 before the first one.
		return mContainer.getHeight();
	}
}
