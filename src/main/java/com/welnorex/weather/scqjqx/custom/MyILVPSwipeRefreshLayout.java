/*
 * Uses the same flag pattern for the pull-to-refresh layout. While the flag is true,
 * onInterceptTouchEvent returns false, so a drag on the carousel cannot start a refresh. Setting
 * it false hands interception back to SwipeRefreshLayout.
 */
package com.welnorex.weather.scqjqx.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 包含无限轮播（MyILVP）的下拉刷新布局：轮播被按住时由 MyILVP 调用
 * {@link #requestMyDisallowInterceptTouchEvent(boolean)}，期间不拦截触摸事件，不触发下拉刷新。
 */
public class MyILVPSwipeRefreshLayout extends SwipeRefreshLayout {

	/**
	 * Never reset automatically; interception stays off until a caller sets it false again.
	 */
	private boolean myDisallowIntercept = false;

	public MyILVPSwipeRefreshLayout(Context context) {
		super(context);
	}

	public MyILVPSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** true：不拦截子View的触摸事件；false：恢复正常 */
	public void requestMyDisallowInterceptTouchEvent(boolean disallowIntercept) {
		myDisallowIntercept = disallowIntercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (myDisallowIntercept) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
