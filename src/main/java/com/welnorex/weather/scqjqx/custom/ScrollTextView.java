/*
 * Makes a single-line TextView scroll its text as a marquee without needing real focus. It sets
 * marquee ellipsizing in every constructor and always reports itself as focused.
 */
package com.welnorex.weather.scqjqx.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行跑马灯 TextView：不需要获得焦点也一直滚动。
 */
public class ScrollTextView extends TextView {

	public ScrollTextView(Context context) {
		super(context);
		initMarquee();
	}

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMarquee();
	}

	public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMarquee();
	}

	/**
	 * Every constructor calls this, so views inflated from XML and views created in code behave
	 * the same.
	 */
	private void initMarquee() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);// 无限循环
	}

	/** 跑马灯只在有焦点时滚动，这里始终视为有焦点 */
	@Override
	public boolean isFocused() {
		// Reported focus no longer depends on real focus, so the marquee keeps running while
		// another view holds focus.
		return true;
	}
}
