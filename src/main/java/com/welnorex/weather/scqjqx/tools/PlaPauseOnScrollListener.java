package com.welnorex.weather.scqjqx.tools;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.views.pinterestlikeadapterview._PLA_AbsListView;

/**
 * 瀑布流（_PLA_AbsListView）版的 PauseOnScrollListener：
 * 滑动/快速滑动时暂停 BitmapUtils 加载图片，停止时恢复，并把两个回调都转给 customListener。
 */
public class PlaPauseOnScrollListener implements _PLA_AbsListView.OnScrollListener {

	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_TOUCH_SCROLL = 1;
	private static final int SCROLL_STATE_FLING = 2;

	private final BitmapUtils bitmapUtils;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private final _PLA_AbsListView.OnScrollListener customListener;

	public PlaPauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling,
			_PLA_AbsListView.OnScrollListener customListener) {
		this.bitmapUtils = bitmapUtils;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		this.customListener = customListener;
	}

	@Override
	public void onScrollStateChanged(_PLA_AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			bitmapUtils.resumeTasks();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			if (pauseOnScroll) {
				bitmapUtils.pauseTasks();
			}
			break;
		case SCROLL_STATE_FLING:
			if (pauseOnFling) {
				bitmapUtils.pauseTasks();
			}
			break;
		}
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
