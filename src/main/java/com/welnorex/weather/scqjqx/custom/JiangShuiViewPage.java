/*
 * Stops an outer ViewPager from taking horizontal drags meant for the precipitation pager. While a
 * finger is down or moving, it asks the outer pager not to intercept, and it lifts that request on
 * up or cancel. Before setViewPager is called, it behaves like a plain ViewPager.
 */
package com.welnorex.weather.scqjqx.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 降水图的 ViewPager，嵌在城市 ViewPager 的页面里。
 * 手指在它上面拖动期间，外层 ViewPager（{@link #setViewPager}）不拦截触摸事件，松手后恢复。
 */
public class JiangShuiViewPage extends ViewPager {

	private ViewPager outerViewPager;

	public JiangShuiViewPage(Context context) {
		super(context);
	}

	public JiangShuiViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置外层的 ViewPager */
	public void setViewPager(ViewPager viewPager) {
		this.outerViewPager = viewPager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (outerViewPager != null) {
			// ACTION_MASK strips the pointer-index bits; extra-finger down/up events match no case
			// and leave the request unchanged.
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				outerViewPager.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				outerViewPager.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		// The event is always dispatched normally afterwards, so this pager still pages.
		return super.dispatchTouchEvent(ev);
	}
}
