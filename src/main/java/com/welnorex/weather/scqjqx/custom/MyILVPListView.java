/*
 * Lets a carousel in the list header keep horizontal swipes. While the flag is true, the list
 * declines to intercept any touch, so events go on to the child. Setting it false restores
 * ListView's normal interception, which is what starts vertical scrolling.
 */
package com.welnorex.weather.scqjqx.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 头部带无限轮播（MyILVP）的 ListView：轮播被按住时由 MyILVP 调用
 * {@link #requestMyDisallowInterceptTouchEvent(boolean)}，期间不拦截触摸事件，横向滑动留给轮播。
 */
public class MyILVPListView extends ListView {

	/**
	 * The list never resets this itself; it stays true until a caller passes false.
	 */
	private boolean myDisallowIntercept = false;

	public MyILVPListView(Context context) {
		super(context);
	}

	public MyILVPListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyILVPListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
