/*
 * Adapts the image-pausing scroll listener to the waterfall list view. Scroll state changes drive
 * pauseTasks and resumeTasks on the given BitmapUtils. After that, both scroll callbacks are
 * passed on to an optional custom listener.
 */
package com.welnorex.weather.scqjqx.tools;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.bitmap.bitmap.PauseOnScrollListener;
import welnorex.api.views.pinterestlikeadapterview._PLA_AbsListView;

/**
 * 瀑布流（_PLA_AbsListView）版的 PauseOnScrollListener：
 * 滑动/快速滑动时暂停 BitmapUtils 加载图片，停止时恢复，并把两个回调都转给 customListener。
 */
public class PlaPauseOnScrollListener implements _PLA_AbsListView.OnScrollListener {

	private final PauseOnScrollListener pauseListener;
	private final _PLA_AbsListView.OnScrollListener customListener;

	public PlaPauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling,
			_PLA_AbsListView.OnScrollListener customListener) {
		this.pauseListener = new PauseOnScrollListener(bitmapUtils, pauseOnScroll, pauseOnFling);
		this.customListener = customListener;
	}

	@Override
	public void onScrollStateChanged(_PLA_AbsListView view, int scrollState) {
		// 瀑布流的滑动状态与 AbsListView 的取值相同（0 停止，1 滑动，2 快速滑动）
		pauseListener.onScrollStateChanged(null, scrollState);
		if (customListener != null) {
			customListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(_PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (customListener != null) {
			customListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
