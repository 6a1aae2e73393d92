/*
 * Builds an auto-advancing, looping image carousel. Each image URL becomes a page holding the
 * loaded image and a single-line caption; the pages go into a MyILVP, with a page indicator
 * aligned to the bottom, inside a container of the given height. The constructor pads the URL and
 * name arrays with a copy of the last item in front and the first item at the end, and both the
 * adapter and the indicator are built over the padded arrays. Auto-scrolling runs on a Handler
 * whose message 0 advances one page and re-posts itself while the pager's running flag is set.
 * onResume starts this chain and onPause stops it, so the host has to call them in pairs. Clicks
 * on real pages report their index in the caller's array.
 */
package com.welnorex.weather.scqjqx.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.views.viewpagerindicator.ViewPagerIndicator;

/**
 * 无限滚动图片的ViewPager View<br>
 * 提供 {@link #setSwipeRefreshLayout} 和 {@link #setListView} 处理由于 <em>滑动冲突</em>
 * 导致的滑动事件被 SwipeRefreshLayout 和 ListView拦截的情况。<br>
 * <p>
 * 注意：在使用该View时一定要在父view（Activity或Fragment）的
 * <em>onPause</em>和<em>onResume</em>方法时做相同的
 * 操作（如下所示），否则在切换到后台再次切换到前台时ViewPager不会滚动！！！
 * <p>
 * <i>
 * public void onPause() {
 * 		super.onPause();
 * 		MyILVPView ilvp = ()
 * 		if (ilvp != null) {
 * 			ilvp.onPause();
 * 		}
 * }
 * publick void onResume() {
 * 		super.onResume();
 * 		MyILVPView ilvp = ()
 * 		if (ilvp != null) {
 * 			ilvp.onResume();
 * 		}
 * }
 * </i>
 * </p>
 * </p>
 */
@SuppressLint("HandlerLeak")
public class MyILVPView extends RelativeLayout {
	
	/**
	 * Padded copies, two entries longer than the caller's arrays; left null when the URL array is
	 * null or empty.
	 */
	private String imageUrl[];
	private String imageName[];
	
	/**
	 * Delay in milliseconds between automatic advances; a new value from setSleepTime is used by
	 * the next message posted.
	 */
	private int sleepTime = 3000;
	
	private MyILVP viewPager;
	private RelativeLayout[] relativeLayouts;
	private ViewPagerIndicator indicator;
	
	private Handler mHandler;
	
	private OnMyInfiteLoopViewPagerItemClickListener clickListener;
	private float height;
	
	public MyILVPView(Context context, String[] imageUrl, String[] imageName, OnMyInfiteLoopViewPagerItemClickListener clickListener, float height) {
		super(context);
		// 此处添加两页重复显示视图以便于实现无限滚动
		if (imageUrl != null && imageUrl.length != 0) {
			// With input [A,B,C] the padded array is [C,A,B,C,A]: index 0 repeats the last image
			// and the final index repeats the first, so the pager can slide past either end onto a
			// page that looks like its neighbour.
			this.imageUrl = new String[imageUrl.length+2];
			this.imageName = new String[imageUrl.length+2];
			this.imageUrl[0] = imageUrl[imageUrl.length-1];
			// imageName is indexed with imageUrl's length, so it needs at least as many entries as
			// imageUrl.
			this.imageName[0] = imageName[imageUrl.length-1];
			for (int i = 0; i < imageUrl.length; i++) {
				this.imageUrl[i+1] = imageUrl[i];
				this.imageName[i+1] = imageName[i];
			}
			this.imageUrl[this.imageUrl.length-1] = imageUrl[0];
			this.imageName[this.imageUrl.length-1] = imageName[0];
		}
		this.clickListener = clickListener;
		this.height = height;
		initViews(context);
	}
	
	/**
	 * 设置滚动停顿的间隔，单位：毫秒
	 * @param sleepTime
	 */
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	/**
	 * The handler and the pager are each created only while still null; the container around the
	 * pager and indicator is rebuilt on every call.
	 */
	private void initViews(Context context) {
		if (mHandler == null) {
			// Message 0 moves forward one page with animation and then, while the pager is
			// running, posts the next 0 after sleepTime. Message 1 only posts the next 0, without
			// moving.
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
						if (viewPager.getIsRun()) {
							sendEmptyMessageDelayed(0, sleepTime);
						}
						break;
					case 1:
						if (viewPager.getIsRun()) {
							sendEmptyMessageDelayed(0, sleepTime);
						}
						break;
					}
				}
				
			};
		}
		if (viewPager == null) {
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			// One page per padded entry, so the pager holds the caller's count plus two pages.
			relativeLayouts = new RelativeLayout[imageUrl.length];
			for (int i = 0; i < imageUrl.length; i++) {
				relativeLayouts[i] = new RelativeLayout(context);
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setBackgroundColor(0xffAAAAAA);
				imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				bitmapUtils.display(imageView, imageUrl[i]);
				relativeLayouts[i].addView(imageView);
				TextView textView = new TextView(context);
				textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				textView.setBackgroundColor(0x30FFFFFF);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(10, 0, 10, 0);
				textView.setTextColor(Color.BLACK);
				textView.setSingleLine(true);
				textView.setText(imageName[i]);
				relativeLayouts[i].addView(textView);
			}
			
			viewPager = new MyILVP(context);
			viewPager.setInfinateAdapter(mHandler, new MyLoopViewPagerAdatper(relativeLayouts, clickListener));
			
			indicator = new ViewPagerIndicator(context);
			indicator.setPadding(10, 10, 10, 10);
			indicator.setItemsCount(imageUrl.length);
			indicator.setForInfiniteLoop(true);
			indicator.setViewPager(viewPager);
		}
		// If the pager already sits in a container, that container is emptied and reused, so the
		// pager is not added to a second parent.
		RelativeLayout relativeLayout = (RelativeLayout) viewPager.getParent();
		if (relativeLayout != null) {
			relativeLayout.removeAllViews();
		} else {
			relativeLayout = new RelativeLayout(context);
		}
		// The float height is truncated to whole pixels, so 180.7 becomes 180.
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height));
		relativeLayout.addView(viewPager);
		LayoutParams rLParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rLParams.addRule(ALIGN_PARENT_BOTTOM);
		relativeLayout.addView(indicator , rLParams);
		this.removeAllViews();
		this.addView(relativeLayout);
	}
	
	/**
	 * 父Activity中的onPause()方法需调用该方法，否则在切换后台回来之后不会滑动
	 * 
	 */
	public void onPause() {
		viewPager.setIsRun(false);
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * 父Activity中的onResume()方法需调用该方法，否则在切换后台回来之后不会滑动
	 * 
	 */
	public void onResume() {
		viewPager.setIsRun(true);
		// Each call posts a new 0. Two calls without an onPause between them leave two
		// self-repeating chains, and the pager then advances twice per interval.
		mHandler.sendEmptyMessageDelayed(0, sleepTime);
	}
	
	/**
	 * 设置支持swipeRefreshLayout执行Touch事件
	 * @param swipeRefreshLayout
	 */
	public void setSwipeRefreshLayout(MyILVPSwipeRefreshLayout swipeRefreshLayout) {
		// The pager only changes interception once both this and setListView have been given
		// non-null views.
		viewPager.setSwipeRefreshLayout(swipeRefreshLayout);
	}

	/**
	 * 设置支持ListView执行Touch事件
	 * @param listView
	 */
	public void setListView(MyILVPListView listView) {
		viewPager.setListView(listView);
	}

	/**
	 * Returns the prebuilt page views directly, so each position always maps to the same
	 * RelativeLayout and no page is recreated.
	 */
	private class MyLoopViewPagerAdatper extends PagerAdapter {

		private RelativeLayout[] inRelativeLayouts;
		private OnMyInfiteLoopViewPagerItemClickListener insideClickListener;
		
		/**
		 * @param relativeLayouts
		 * @param insideClickListener
		 */
		public MyLoopViewPagerAdatper(RelativeLayout[] relativeLayouts, OnMyInfiteLoopViewPagerItemClickListener insideClickListener) {
			this.inRelativeLayouts = relativeLayouts;
			this.insideClickListener = insideClickListener;
		}

		@Override
		public int getCount() {
			return inRelativeLayouts.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		private void setItemOnClickListener(RelativeLayout relativeLayout, final int position) {
			relativeLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Positions 0 and getCount()-1 are the padded copies and report nothing. A
					// real page at position p reports p-1, so with three images positions 1 to 3
					// report 0 to 2.
					if (insideClickListener != null && position > 0 && position < getCount()-1) {
						insideClickListener.OnMyInfiteLoopViewPagerItemClick(v, position-1);
					}
				}
			});
		}
		
		@SuppressLint("NewApi")
		@Override
		public RelativeLayout instantiateItem(ViewGroup container, int position) {
			// hasOnClickListeners exists only from API 16. Below that level the listener is set
			// again on every instantiation and replaces the earlier one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if (!inRelativeLayouts[position].hasOnClickListeners()) {
					setItemOnClickListener(inRelativeLayouts[position], position);
				}
			} else {
				setItemOnClickListener(inRelativeLayouts[position], position);
			}
			// A page can still be attached from an earlier instantiation, so it is detached before
			// being added to the container.
			ViewGroup vg = (ViewGroup) inRelativeLayouts[position].getParent();
			if (vg != null) {
				vg.removeView(inRelativeLayouts[position]);
			}
			container.addView(inRelativeLayouts[position]);
			return inRelativeLayouts[position];
		}
		
	}
	
    /**
     * Implemented by the caller and passed to the constructor; when it is null, page clicks are
     * ignored.
     */
    public interface OnMyInfiteLoopViewPagerItemClickListener {

        /**
         * 点击某一页图片时回调（不含用于循环的首尾重复页）。
         *
         * @param view 被点击的页面视图
         * @param position 该页在原始图片数组中的位置
         */
        void OnMyInfiteLoopViewPagerItemClick(View view, int position);
    }
	
}
