/*
 * Shows a full-screen pager of ad images whose file names, click URLs, count and roll time were
 * saved earlier in the welcome_xml preferences, then opens MainActivity. onCreate builds one page
 * per saved image and hands the pager its adapter together with mHandler. The handler moves one
 * page forward every sleepTime ms while the pager is running, and leaves for MainActivity once the
 * last page has been shown. onResume starts this timer and onPause stops it. Each launch also
 * calls GuideA.requestADData so that the stored ad data is refreshed for the next start.
 */
package com.welnorex.weather.scqjqx._main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.tools.CU_T;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.bitmap.bitmap.BitmapDisplayConfig;
import welnorex.api.bitmap.bitmap.core.BitmapSize;
import welnorex.api.views.viewpagerindicator.MyHandlerViewPager;

/**
 * 广告页
 */
public class ADA extends Activity {

	/**
	 * Drives the slideshow: message 0 advances a page and re-arms itself, and message 1 only
	 * re-arms the timer.
	 */
	private Handler mHandler;
	private MyHandlerViewPager viewPager;
	/**
	 * Kept at 1000 ms when no ads are stored; otherwise it is replaced by roll_time seconds times
	 * 1000, so a roll_time of 3 gives 3000 ms.
	 */
	private int sleepTime = 1000;// 轮播间隔(每张图停留时间)
	private int image_num = 0;// 图片数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		viewPager = new MyHandlerViewPager(this);
		setContentView(viewPager);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 0:
					// On the last page, for example item 2 of image_num 3, 2 + 1 >= 3 holds, so
					// the activity leaves instead of scrolling past the end.
					if (viewPager.getCurrentItem() + 1 >= image_num) {
						goMain();
					} else {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
					}
					// The timer is re-armed only while the pager is running, so after onPause
					// clears the flag no further step is queued.
					if (viewPager.getIsRun()) {
						sendEmptyMessageDelayed(0, sleepTime);
					}
					break;
				// Re-arms the timer without moving the page.
				case 1:
					if (viewPager.getIsRun()) {
						sendEmptyMessageDelayed(0, sleepTime);
					}
					break;
				default:
					break;
				}
			}
		};

		// 加载启动动画图片
		SharedPreferences sp = getSharedPreferences("welcome_xml", MODE_PRIVATE);
		image_num = sp.getInt("image_num", 0);
		// A stored count of 0 means no ad has been saved yet, so the activity goes straight to
		// MainActivity.
		if (image_num != 0) {
			sleepTime = sp.getInt("roll_time", 1) * 1000;
			String[] imageName = new String[image_num];
			String[] imageUrl = new String[image_num];
			for (int i = 0; i < image_num; i++) {
				imageName[i] = sp.getString("image_name_" + i, "");
				imageUrl[i] = sp.getString("image_url_" + i, "");
			}

			BitmapUtils bitmapUtils = new BitmapUtils(this);
			BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
			displayConfig.setBitmapMaxSize(new BitmapSize(480, 800));

			RelativeLayout[] relativeLayouts = new RelativeLayout[imageUrl.length];
			for (int i = 0; i < image_num; i++) {
				relativeLayouts[i] = new RelativeLayout(this);
				// The tag holds the click-through URL that the page's click listener reads back.
				relativeLayouts[i].setTag(imageUrl[i]);

				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setBackgroundColor(Color.parseColor("#AAAAAA"));
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				// Loads the image from the local folder that GuideA.downlodaImage writes into,
				// scaled to at most 480x800.
				bitmapUtils.display(imageView, C.pathItem[C.pathItem.length-1]+"/"+imageName[i], displayConfig);

				relativeLayouts[i].addView(imageView);
			}

			MyViewPagerAdapter adapter = new MyViewPagerAdapter(relativeLayouts);
			viewPager.setInfinateAdapter(mHandler, adapter);
		} else {
			goMain();
		}

		// Runs on every launch, whether or not ads were shown, so the preferences are updated for
		// the next start.
		GuideA.requestADData(getApplicationContext());
	}

	private void goMain() {
		Intent intent = new Intent(ADA.this, MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 跳转页面时清空任务栈中的实例
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		viewPager.setIsRun(true);
		// The first page change comes one full interval after the screen becomes visible.
		mHandler.sendEmptyMessageDelayed(0, sleepTime);
	}

	@Override
	protected void onPause() {
		viewPager.setIsRun(false);
		// Clearing every pending message stops both the page step and the switch to MainActivity
		// while the activity is paused.
		mHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	/**
	 * Serves the prebuilt page layouts in array order, so the page count equals the number of
	 * stored images.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {
		private RelativeLayout[] inRelativeLayouts;

		public MyViewPagerAdapter(RelativeLayout[] inRelativeLayouts) {
			super();
			this.inRelativeLayouts = inRelativeLayouts;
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

		private void setItemOnClickListener(RelativeLayout inRelativeLayout, int position) {
			inRelativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pages whose stored URL is empty ignore taps.
					String url = v.getTag().toString();
					if (!TextUtils.isEmpty(url)) {
						CU_T.getInstance().openNewPage(ADA.this, 0, "html", "", v.getTag().toString(), "",
								Intent.FLAG_ACTIVITY_CLEAR_TOP, false);
					}
				}
			});
		}

		@Override
		@SuppressLint("NewApi")
		public RelativeLayout instantiateItem(ViewGroup container, int position) {
			// hasOnClickListeners is available only from JELLY_BEAN on; there the listener is set
			// once per page, and on older versions it is set again each time the page is created.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if (!inRelativeLayouts[position].hasOnClickListeners()) {
					setItemOnClickListener(inRelativeLayouts[position], position);
				}
			} else {
				setItemOnClickListener(inRelativeLayouts[position], position);
			}
			// The same layout objects are reused for every instantiation, so a page still attached
			// to an old parent is detached first; Android throws if addView gets a view that
			// already has a parent.
			ViewGroup parent = (ViewGroup) inRelativeLayouts[position].getParent();
			if (parent != null) {
				parent.removeView(inRelativeLayouts[position]);
			}
			container.addView(inRelativeLayouts[position]);
			return inRelativeLayouts[position];
		}
	}
}
