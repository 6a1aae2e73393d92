/*
 * Adds a thin horizontal ProgressBar as a child of the WebView and drives it from the chrome
 * client's onProgressChanged. The bar is moved with the scroll offset so it stays at the top of
 * the visible area. A default WebViewClient makes page links load inside this view.
 */
package com.welnorex.weather.scqjqx.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带细进度条的 WebView：加载中显示进度，加载完成后隐藏；页面内的链接在本控件中打开。
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar progressBar;

	public ProgressWebView(Context context) {
		super(context);
		initProgress(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initProgress(context);
	}

	private void initProgress(Context context) {
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// 3dp rounded to pixels, for example 3 × 2.0 + 0.5, which becomes 6px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
		// WebView lays out its children as an AbsoluteLayout, so the x and y in these params
		// position the bar; it starts at 0,0.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
		progressBar.setMax(100);
		progressBar.setVisibility(GONE);
		addView(progressBar);

		// Setting any WebViewClient makes navigations load in this WebView instead of being handed
		// to another app.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden rather than shown full, so it disappears when loading
				// ends; lower values make it visible and update its progress.
				if (newProgress >= 100) {
					progressBar.setVisibility(GONE);
				} else {
					if (progressBar.getVisibility() != VISIBLE) {
						progressBar.setVisibility(VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/** 进度条随页面滚动保持在可见区域顶部 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Guards calls made before initProgress has created the bar.
		if (progressBar != null) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
			// The scroll offsets become the bar's position, which pins it to the viewport's
			// top-left: scrolled 400px down, the bar sits at y=400 in content coordinates.
			lp.x = l;
			lp.y = t;
			progressBar.setLayoutParams(lp);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
