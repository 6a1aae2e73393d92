/*
 * Splash screen that waits three seconds and then chooses the next screen: the guide on first use,
 * the ad page when stored images are new or the ad interval has passed, and otherwise
 * MainActivity. While it waits, it requests a token and the ad interval in hours and stores them
 * in C.token and the welcome_xml preferences. It also starts the push service and swallows every
 * key press during the wait.
 */
package com.welnorex.weather.scqjqx._main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.Calendar;
import java.util.HashMap;

import welnorex.api.baidu.BDUtils;
import welnorex.api.net.JSONResolve;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

/**
 * 启动页面
 */
public class LogoA extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The reply arrives asynchronously, so its token and interval may not yet be stored when
		// the three-second choice runs.
		requestData();
		
		try {
			//开启百度推送服务
			BDUtils.getInstance().initBDPush(this);
		} catch (Exception e) {}
		
		final SharedPreferences sp = getSharedPreferences("welcome_xml", MODE_PRIVATE);
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent();
				// The flag defaults to true, so a device that has never stored it gets the guide.
				if (sp.getBoolean("is_first_use", true)) {
					intent.setClass(LogoA.this, GuideA.class);
				}else {
					long now_time_in_mullis = Calendar.getInstance().getTimeInMillis();
					long ad_last_show_time_in_mullis = sp.getLong("ad_last_show_time_in_mullis", -1);
					int ad_space_time_in_hour = sp.getInt("ad_space_time_in_hour", 8);
					// If no show time has been stored, one is made up exactly one interval in the
					// past, so the check below passes and the ad page appears; with 8 hours the
					// gap is 28,800,000 ms, which meets the limit.
					if (ad_last_show_time_in_mullis == -1) {
						// The hour value is multiplied out to a long, e.g. 8 hours gives
						// 28,800,000 ms, so a month-long interval does not overflow.
						ad_last_show_time_in_mullis = now_time_in_mullis - ad_space_time_in_hour * 60 * 60 * 1000L;
					}
					boolean image_is_new = sp.getBoolean("image_is_new", false);
					if (image_is_new || (now_time_in_mullis - ad_last_show_time_in_mullis) >= ad_space_time_in_hour * 60 * 60 * 1000L) {
						// 图片有更新，或距上次显示已满ad_space_time_in_hour小时，才显示广告页
						sp.edit().putLong("ad_last_show_time_in_mullis", now_time_in_mullis).commit();
						intent.setClass(LogoA.this, ADA.class);
					}else{
						intent.setClass(LogoA.this, MainActivity.class);
						// When no ad is shown, the ad data is still refreshed in the background.
						GuideA.requestADData(getApplicationContext());
					}
				}
				
				// Written on every path, so the guide is picked at most once even if the user
				// leaves it without pressing start.
				sp.edit().putBoolean("is_first_use", false).commit();
				startActivity(intent);
				finish();
			}
		}, 3000);
	}
	
	/**
	 * 获取token及广告显示间隔
	 */
	private void requestData(){
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getTokenURL(), UP.getInstance().getTokenMap(), new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String[] keys = { "msg", "token", "update", "success", "display_time"};
				HashMap<String, Object> hashmap = JSONResolve.getInstance().parseHashMap1(responseInfo.result, keys, true);

				String token = CU_T.getInstance().getSTRValue(hashmap, "token");
				// An empty or missing token leaves the existing C.token in place.
				if (!TextUtils.isEmpty(token)) {
					C.token = token;
				}
				
				try {
					SharedPreferences sp = getSharedPreferences("welcome_xml", MODE_PRIVATE);
					// display_time is stored as whole hours; a missing or non-numeric value
					// throws, and the earlier stored value, or the default of 8, stays in use.
					sp.edit().putInt("ad_space_time_in_hour",Integer.parseInt(CU_T.getInstance().getSTRValue(hashmap, "display_time"))).commit();
				} catch (Exception e) {}
			}
			@Override
			public void onFailure(HttpException error, String msg) {}
		},C.token, true);
	}
	
	/**
	 * Returning true for every key, including back, keeps the user on the splash screen until the
	 * delayed step runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽所有按键（包括返回键）
		return true;
	}
}
