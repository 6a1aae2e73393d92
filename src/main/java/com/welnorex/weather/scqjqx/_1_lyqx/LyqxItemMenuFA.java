/*
 * Shows one tourist spot passed in the "data" extra: title, a large picture, a line with the
 * current weather, an optional play button and a four-icon menu. Menu positions 0, 1 and 3 swap a
 * fragment into fL_show (content, forecast, nearby list). Each of these fragments is built on
 * first use and then reused. Position 2 instead starts Lyqx1A with the spot's coordinates. The
 * play button sends HK and RL video types to a separate live package, prompting an install when
 * that package is missing or older than the stored version. Any other type opens an in-app page.
 */
package com.welnorex.weather.scqjqx._1_lyqx;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._4_sjsp.F4;
import com.welnorex.weather.scqjqx.bean._1_LyqxDataBean;
import com.welnorex.weather.scqjqx.bean._1_LyqxNearBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.custom.MenuImageHorizontalScrollView;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.ArrayList;

import welnorex.api.bitmap.BitmapUtils;

/** 旅游气象 菜单项 */
public class LyqxItemMenuFA extends FragmentActivity
		implements View.OnClickListener, MenuImageHorizontalScrollView.OnMenuItemActionListener {
	private MenuImageHorizontalScrollView mY_img_menu;
	private ImageView iV_big_pic, iV_refresh;
	private TextView tV_title, tV_weather;
	private _1_LyqxDataBean data;
	private FragmentManager fragmentManager;
	/**
	 * These fragments stay null until their menu item is first selected, and are then kept so
	 * later switches reuse the same instance and its arguments.
	 */
	private LyqxItem0F item0f;
	private LyqxItem01F item01f;
	private LyqxItem2F item2f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_1_lyqx_item_menu_fa);
		initViews();
	}

	private void initViews() {
		fragmentManager = getSupportFragmentManager();
		data = (_1_LyqxDataBean) getIntent().getSerializableExtra("data");
		// Without the extra there is nothing to show, so the activity closes, and the return skips
		// every view lookup below.
		if (data == null) {
			finish();
			return;
		}
		tV_title = (TextView) findViewById(R.id.tV_title);
		tV_title.setText(data.name);
		findViewById(R.id.iV_back).setOnClickListener(this);
		// A video string shorter than 10 characters counts as no video and hides the play button.
		if (TextUtils.isEmpty(data.voide) || data.voide.length() < 10) {
			findViewById(R.id.iV_play).setVisibility(View.GONE);
		} else {
			findViewById(R.id.iV_play).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.iV_play).setOnClickListener(this);
		iV_refresh = (ImageView) findViewById(R.id.iV_refresh);
		// The refresh icon stays invisible, and onClick has no case for it.
		iV_refresh.setVisibility(View.INVISIBLE);
		iV_refresh.setOnClickListener(this);

		iV_big_pic = (ImageView) findViewById(R.id.iV_big_pic);
		if (data.image != null && data.image.size() != 0) {
			// Only the first image of the list is shown.
			new BitmapUtils(this).display(iV_big_pic, data.image.get(0).image);
		}
		tV_weather = (TextView) findViewById(R.id.tV_weather);
		// Without current weather data a "no weather information" text is shown; otherwise the
		// temperature and the status.
		tV_weather.setText(data.zdsk == null ? "暂无天气信息"
				: "现在温度：" + data.zdsk.temperature + "  "
						+ data.zdsk.three_status);

		mY_img_menu = (MenuImageHorizontalScrollView) findViewById(R.id.mY_img_menu);
		// The menu is one eighth of the screen width high and each of its four items a quarter
		// wide, e.g. a 1080 px screen gives 135 px height and 270 px items.
		mY_img_menu.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (C.screenWidth / 8f)));
		// The "on" and "off" drawables are paired by index, so both arrays must keep the same
		// order and length as the count of 4.
		mY_img_menu.setData(new int[] {
				R.drawable.qj_1_menu_pictext_on,
				R.drawable.qj_1_menu_trend_on, R.drawable.qj_1_menu_route_on,
				R.drawable.qj_1_menu_nearby_on }, new int[] {
						R.drawable.qj_1_menu_pictext_off, R.drawable.qj_1_menu_trend_off,
						R.drawable.qj_1_menu_route_off, R.drawable.qj_1_menu_nearby_off },
				(int) (C.screenWidth / 4f), 4, this);
		mY_img_menu.init();
		mY_img_menu.setSelection(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iV_back:
			finish();
			break;
		case R.id.iV_play:
			doOnClick(v.getContext(), data.voide, data.video_type);
			break;
		}
	}

	private void doOnClick(Context context, String videoUrl, String video_type) {
		if (!TextUtils.isEmpty(videoUrl)) {
			// HK and RL videos are handed to the external live package; other types play inside
			// this app.
			if ("HK".equals(video_type) || "RL".equals(video_type)) {
				try {
					PackageInfo packInfo = context.getPackageManager()
							.getPackageInfo("com.welnorex.weather.scqjqx_live", 0);
					SharedPreferences sharedPref = context
							.getSharedPreferences("live_component_xml", Context.MODE_PRIVATE);
					// The stored minimum defaults to 1000. An older install prompts an upgrade
					// with true. After a launch the installed version is stored, e.g. launching
					// 1200 stores 1200, so a later 1100 would prompt again.
					if (packInfo.versionCode < sharedPref
							.getInt("live_component_version", 1000)) {
						// 此时要去安装组件
						F4.openInstallLiveComponent(context, true);
					} else {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ComponentName cn = new ComponentName(
								"com.welnorex.weather.scqjqx_live",
								"com.welnorex.weather.scqjqx_live.MainLiveA");
						intent.setComponent(cn);
						intent.putExtra("live_url", videoUrl);
						intent.putExtra("file_type", data.video_type);
						startActivity(intent);
						sharedPref.edit().putInt("live_component_version", packInfo.versionCode)
								.commit();
					}
				} catch (Exception e) {
					F4.openInstallLiveComponent(context, false);
				}
			} else {
				try {
					// Non-live videos open as page kind 4 with the "mp4" type, whatever their
					// actual type.
					CU_T.getInstance().openNewPage(context, 4, "mp4",
							data.name, videoUrl, "",
							Intent.FLAG_ACTIVITY_CLEAR_TOP, false);
				} catch (Exception e) {
					CU_T.getInstance().showToast(context, "暂时不支持这类视频!");
				}
			}
		} else {
			CU_T.getInstance().showToast(context, "暂时不支持这类视频!");
		}
	}

	@Override
	public boolean onMenuItemClick(int position) {
		// Only position 2 returns true, as it alone is handled here by starting an activity.
		boolean flag = false;
		switch (position) {
		case 2:
			double latitude = 0d, longitude = 0d;
			try {
				// Null or unparseable coordinates throw, and the catch falls back to 0, 0 for
				// both.
				latitude = Double.parseDouble(data.latitude);
				longitude = Double.parseDouble(data.longitude);
			} catch (Exception e) {
				latitude = 0d;
				longitude = 0d;
			}
			Intent intent = new Intent(LyqxItemMenuFA.this, Lyqx1A.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("title", data.name);
			startActivity(intent);
			flag = true;
			break;
		}
		return flag;
	}

	@Override
	public void onMenuItemSelected(int position) {
		try {
			// Each selection uses a new transaction. replace drops whatever fL_show held and tags
			// the new fragment with its class name. commitAllowingStateLoss lets the switch go
			// through even after the activity's state was saved.
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			switch (position) {
			case 0:
				if (item0f == null) {
					item0f = new LyqxItem0F();
					Bundle bundle = new Bundle();
					bundle.putString("content", data.content);
					bundle.putString("file_type", data.file_type);
					bundle.putString("webUrl", data.visit_url);
					item0f.setArguments(bundle);
				}
				transaction.replace(R.id.fL_show, item0f,
						item0f.getClass().getName()).commitAllowingStateLoss();
				break;
			case 1:
				if (item01f == null) {
					item01f = new LyqxItem01F();
					Bundle bundle = new Bundle();
					// The forecast is copied into an ArrayList so it can go in as a Serializable;
					// when null, the key is left out.
					if (data.forecast != null)
						bundle.putSerializable("forecast",
								new ArrayList<>(data.forecast));
					item01f.setArguments(bundle);
				}
				transaction.replace(R.id.fL_show, item01f,
						item01f.getClass().getName()).commitAllowingStateLoss();
				break;
			case 3:
				if (item2f == null) {
					item2f = new LyqxItem2F();
					Bundle bundle = new Bundle();
					// The nearby list is copied into an ArrayList under "near", the key LyqxItem2F
					// reads in its onCreate.
					bundle.putSerializable("near", new ArrayList<_1_LyqxNearBean>(
							data.scenic_near));
					item2f.setArguments(bundle);
				}
				transaction.replace(R.id.fL_show, item2f,
						item2f.getClass().getName()).commitAllowingStateLoss();
				break;
			// Position 2 shows no fragment, because onMenuItemClick handles it.
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

}
