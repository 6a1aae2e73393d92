/*
 * Makes a handler-driven view pager ask a linked refresh layout and list view to stop intercepting
 * touches while a finger is on it, and release them when the gesture ends. Every event passes
 * through dispatchTouchEvent, which updates both parents' flags first and then runs the normal
 * pager dispatch.
 */
package com.welnorex.weather.scqjqx.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import welnorex.api.views.viewpagerindicator.MyHandlerViewPager;

/**
 * 无限滚动图片的ViewPager View<br>
 * 提供 {@link #setSwipeRefreshLayout} 和 {@link #setListView} 处理由于 <em>滑动冲突</em>
 * 导致的滑动事件被 SwipeRefreshLayout 和 ListView拦截的情况。<br>
 */
public class MyILVP extends MyHandlerViewPager {

	/**
	 * Both this and listView must be set before any flag is changed; while either is null,
	 * requestMyOnTouch returns at once.
	 */
	private MyILVPSwipeRefreshLayout swipeRefreshLayout;
	private MyILVPListView listView;

	public MyILVP(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyILVP(Context context) {
		super(context);
	}

	/**
	 * 支持swipeRefreshLayout执行Touch事件
	 * @param swipeRefreshLayout
	 */
	public void setSwipeRefreshLayout(MyILVPSwipeRefreshLayout swipeRefreshLayout) {
		this.swipeRefreshLayout = swipeRefreshLayout;
	}

	/**
	 * 支持ListView执行Touch事件
	 * @param listView
	 */
	public void setListView(MyILVPListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		requestMyOnTouch(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 处理滑动冲突
	 * @param event
	 */
	private void requestMyOnTouch(MotionEvent event) {
		if (swipeRefreshLayout == null || listView == null) {
			return ;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			swipeRefreshLayout.requestMyDisallowInterceptTouchEvent(true);
			listView.requestMyDisallowInterceptTouchEvent(true);
			break;
		// CANCEL shares UP's branch, so an interrupted gesture also gives interception back to
		// both parents.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			swipeRefreshLayout.requestMyDisallowInterceptTouchEvent(false);
			listView.requestMyDisallowInterceptTouchEvent(false);
			break;
		}
	}

}
