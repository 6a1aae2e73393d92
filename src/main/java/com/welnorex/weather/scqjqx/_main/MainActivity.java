/*
 * Hosts the five-tab main screen: a bottom row of icons selects which of five fragments fills the
 * content area. A tap greys the icon set, lights the chosen one and disables it for one second,
 * while a Handler message 180 ms later swaps the fragment in. On start it also schedules an
 * update-service check, offers to upload a saved crash log, and requests a token whose success
 * response triggers device activation and stores an ad interval. The fifth tab opens only for a
 * device whose auth record, stored or freshly checked, reports "001".
 */
package com.welnorex.weather.scqjqx._main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnorex.weather.scmobileweather.R;
import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scqjqx._0_tqqs.F0;
import com.welnorex.weather.scqjqx._1_lyqx.F1;
import com.welnorex.weather.scqjqx._2_jtqx.F2;
import com.welnorex.weather.scqjqx._3_shqx.F3;
import com.welnorex.weather.scqjqx._4_sjsp.F4;
import com.welnorex.weather.scqjqx._5_gd.VersionS;
import com.welnorex.weather.scqjqx.bean.__BaseSuccBean;
import com.welnorex.weather.scqjqx.bean.qj_main_DeviceAuthBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.tools.ActivationUtils;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.io.File;
import java.util.HashMap;

import welnorex.api.net.JSONResolve;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private LinearLayout lL_bottom_menu;
	
	/**
	 * One handler serves two message kinds: what 0..4 re-enables that tab icon after its
	 * one-second lock, and what 225 (outside 0..4, so they never collide) opens the fragment whose
	 * index is in arg1.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler1 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what >= 0 && msg.what < iV_menu.length) {
				iV_menu[msg.what].setClickable(true);
			} else {
				if (msg.what == 225) {
					openMenu(msg.arg1);
				}
			}
		}
	};
	
	/**
	 * Indexes 0..4 line up with selectedIconArr, unselectIconArr, the handler's what codes and the
	 * cases in openMenu.
	 */
	private ImageView[] iV_menu = new ImageView[5];
	private int[] selectedIconArr = { R.drawable.qj_main_tab_0_weather_on, R.drawable.qj_main_tab_1_travel_on, R.drawable.qj_main_tab_2_traffic_on,
			R.drawable.qj_main_tab_3_life_on, R.drawable.qj_main_tab_4_video_on };
	private int[] unselectIconArr = { R.drawable.qj_main_tab_0_weather_off, R.drawable.qj_main_tab_1_travel_off, R.drawable.qj_main_tab_2_traffic_off,
			R.drawable.qj_main_tab_3_life_off, R.drawable.qj_main_tab_4_video_off };
	
	/**
	 * Starts at -1 so the first whichMenuSelect(0) from onCreate always schedules a fragment
	 * switch.
	 */
	private int whichMenu = -1;
	private F0 weatherFragment = null;
	private F1 travelFragment = null;
	private F2 trafficFragment = null;
	private F4 videoFragment = null;
	private FragmentManager fragmentManager = null;
	
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.welnorex.weather.scmobileweather.R.layout.qj_main);
		
		initViews();
		whichMenuSelect(0);
		checkUpdata();
		CheckIsCrashLastTime();
		requestData();
	}
	
	
	/**
	 * Sets C.crashLogNeedUploadFlag to 1 whenever the saved log path names an existing file, else
	 * 0; the dialog itself appears only when the isCrash flag is also set.
	 */
	private void CheckIsCrashLastTime() {
		SharedPreferences sp = getSharedPreferences("save", MODE_PRIVATE);
		String logFilePathAndName = sp.getString("logFilePathAndName", "");
		if (!logFilePathAndName.equals("")) {
			File logFile = new File(logFilePathAndName);
			if (logFile.exists()) {
				C.crashLogNeedUploadFlag = 1;
				boolean isCrash = sp.getBoolean("isCrash", false);
				if (isCrash && !isFinishing()) {
					// Clears isCrash before showing the dialog, so the prompt appears once per
					// crash even if the activity is recreated.
					sp.edit().putBoolean("isCrash", false).commit();
					showUploadLogDialog(logFilePathAndName);
				}
			} else {
				C.crashLogNeedUploadFlag = 0;
			}
		} else {
			C.crashLogNeedUploadFlag = 0;
		}
	}


	private void showUploadLogDialog(final String logFilePathAndName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("程序上次意外终止，是否上传日志来帮助我们更好的解决问题？");
		
		builder.setPositiveButton("上传", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				HttpUtilsUse httpUtils = new HttpUtilsUse();
				httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getCrashLogUploadUrl(),
						UP.getInstance().getCrashLogUploadParams(MainActivity.this, new File(logFilePathAndName)), new RequestCallBack<String>() {
					@Override
					public void onStart() {
						CU_T.getInstance().openProgressDialog(MainActivity.this, null, "正在上传...");
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						__BaseSuccBean bean = gson.fromJson(responseInfo.result, __BaseSuccBean.class);
						if (bean.success) {
							CU_T.getInstance().showToast(MainActivity.this, "上传完成,感谢您的支持");
						}
						CU_T.getInstance().closeProgressDialog();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						CU_T.getInstance().showToast(MainActivity.this, "上传失败");
						CU_T.getInstance().closeProgressDialog();
					}
				}, C.token, true);
				return;
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				C.crashLogNeedUploadFlag = 1;
			}
		});
		
		// Not dismissable by an outside touch, but still cancelable with Back; the key listener
		// returns false and so leaves every key to default handling.
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				return false;
			}
		});
		dialog.show();
	}
	
	
	private void initViews() {
		lL_bottom_menu = (LinearLayout) findViewById(com.welnorex.weather.scmobileweather.R.id.lL_bottom_menu);
		LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) lL_bottom_menu.getLayoutParams();
		// Scales the bar height to screen width against a 640-wide base with float math before
		// truncating, e.g. screenWidth 720 gives 72000 / 640 = 112.5, stored as 112.
		bottomParams.height = (int) (((float) C.screenWidth * 100) / 640);
		lL_bottom_menu.setLayoutParams(bottomParams);
		
		iV_menu[0] = (ImageView) findViewById(com.welnorex.weather.scmobileweather.R.id.iV_menu_0);
		iV_menu[1] = (ImageView) findViewById(com.welnorex.weather.scmobileweather.R.id.iV_menu_1);
		iV_menu[2] = (ImageView) findViewById(com.welnorex.weather.scmobileweather.R.id.iV_menu_2);
		iV_menu[3] = (ImageView) findViewById(com.welnorex.weather.scmobileweather.R.id.iV_menu_3);
		iV_menu[4] = (ImageView) findViewById(com.welnorex.weather.scmobileweather.R.id.iV_menu_4);
		
		for (int i = 0; i < iV_menu.length; i++) {
			iV_menu[i].setOnClickListener(this);
		}
		
		fragmentManager = getSupportFragmentManager();
	}
	
	
	
	/**
	 * Each tab tap resets all icons, locks the tapped one and re-enables it one second later
	 * through a handler message whose what equals its index.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.welnorex.weather.scmobileweather.R.id.iV_menu_0:
				resetMenu();
				iV_menu[0].setClickable(false);
				myHandler1.sendEmptyMessageDelayed(0, 1000);
				whichMenuSelect(0);
				break;
			case com.welnorex.weather.scmobileweather.R.id.iV_menu_1:
				resetMenu();
				iV_menu[1].setClickable(false);
				myHandler1.sendEmptyMessageDelayed(1, 1000);
				whichMenuSelect(1);
				break;
			case com.welnorex.weather.scmobileweather.R.id.iV_menu_2:
				resetMenu();
				iV_menu[2].setClickable(false);
				myHandler1.sendEmptyMessageDelayed(2, 1000);
				whichMenuSelect(2);
				break;
			case com.welnorex.weather.scmobileweather.R.id.iV_menu_3:
				resetMenu();
				iV_menu[3].setClickable(false);
				myHandler1.sendEmptyMessageDelayed(3, 1000);
				whichMenuSelect(3);
				break;
			case com.welnorex.weather.scmobileweather.R.id.iV_menu_4:
				// Tab 4 switches at once only if the stored auth record exists and its customized
				// value is "001"; otherwise the activation check runs and the switch happens only
				// if its callback returns true with "001". On any other outcome the icons and
				// fragment stay as they were.
				qj_main_DeviceAuthBean deviceAuthBean = CU_T.getInstance().findDeviceAuth(MainActivity.this);
				if (deviceAuthBean != null && deviceAuthBean.customized.equals("001")) {
					resetMenu();
					iV_menu[4].setClickable(false);
					myHandler1.sendEmptyMessageDelayed(4, 1000);
					whichMenuSelect(4);
				} else {
					ActivationUtils.getInstance().checkDeviceActivation(MainActivity.this, new ActivationUtils.ActivationResultListener() {
						@Override
						public void activationResult(final boolean result, final String resultFlag) {
							if (result && resultFlag != null && resultFlag.equals("001")) {
								resetMenu();
								iV_menu[4].setClickable(false);
								myHandler1.sendEmptyMessageDelayed(4, 1000);
								whichMenuSelect(4);
							}
						}
					});
				}
				
				break;
		}
	}
	
	private void resetMenu() {
		for (int i = 0; i < iV_menu.length; i++) {
			iV_menu[i].setImageResource(unselectIconArr[i]);
		}
	}
	
	/**
	 * The chosen icon is always lit, but the fragment change is posted only when the index differs
	 * from the current one, so tapping the active tab just re-highlights it.
	 */
	private void whichMenuSelect(int whichMenu) {
		iV_menu[whichMenu].setImageResource(selectedIconArr[whichMenu]);
		if (this.whichMenu != whichMenu) {
			this.whichMenu = whichMenu;
			Message msg = Message.obtain();
			msg.what = 225;
			msg.arg1 = whichMenu;
			myHandler1.sendMessageDelayed(msg, 180);
		}
	}
	
	
	/**
	 * Fragments 0, 1, 2 and 4 are created once and reused on later switches; F3 is built anew each
	 * time. No commit happens while the activity is finishing, and an exception raised here is
	 * caught so the displayed fragment stays as it was.
	 */
	private void openMenu(int which) {
		try {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			switch (which) {
				case 0:
					if (weatherFragment == null) {
						weatherFragment = new F0();
					}
					if (!isFinishing()) {
						// commitAllowingStateLoss lets the replace go through even when it runs
						// after the activity's state has been saved.
						fragmentTransaction.replace(com.welnorex.weather.scmobileweather.R.id.fL_show, weatherFragment, weatherFragment.getClass().getName()).commitAllowingStateLoss();
					}
					break;
				case 1:
					if (travelFragment == null) {
						travelFragment = new F1();
					}
					if (!isFinishing()) {
						fragmentTransaction.replace(com.welnorex.weather.scmobileweather.R.id.fL_show, travelFragment, travelFragment.getClass().getName()).commitAllowingStateLoss();
					}
					break;
				case 2:
					if (trafficFragment == null) {
						trafficFragment = new F2();
					}
					if (!isFinishing()) {
						fragmentTransaction.replace(com.welnorex.weather.scmobileweather.R.id.fL_show, trafficFragment, trafficFragment.getClass().getName()).commitAllowingStateLoss();
					}
					break;
				case 3:
					F3 shqxWeatherFragment = new F3();
					if (!isFinishing()) {
						fragmentTransaction.replace(com.welnorex.weather.scmobileweather.R.id.fL_show, shqxWeatherFragment, shqxWeatherFragment.getClass().getName()).commitAllowingStateLoss();
					}
					break;
				case 4:
					if (videoFragment == null) {
						videoFragment = new F4();
					}
					if (!isFinishing()) {
						fragmentTransaction.replace(com.welnorex.weather.scmobileweather.R.id.fL_show, videoFragment, videoFragment.getClass().getName()).commitAllowingStateLoss();
					}
					break;
			}
		} catch (Exception e) {
		}
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				exitPressAgain();
				res = true;
				break;
			default:
				res = super.onKeyUp(keyCode, event);
				break;
		}
		return res;
	}
	
	/**
	 * Exits only on a second Back within 2000 ms: with exitTime 0, a press at 10000 ms (gap 10000)
	 * toasts and records 10000; a press at 11500 ms (gap 1500) finishes.
	 */
	private void exitPressAgain() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			CU_T.getInstance().showToast(getApplicationContext(), "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
	
	
	/**
	 * Starts VersionS after a 2-second delay, only when the network is up and the service is not
	 * already running; the extras mark the start as user-initiated without showing info.
	 */
	public void checkUpdata() {
		if (CU_T.getInstance().isNetworkOK(getApplicationContext()) && !CU_T.getInstance().isServiceRunning(getApplicationContext(), VersionS.class.getName(), 200)) { // 检查当前服务是否启动
			// 延迟启动
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(MainActivity.this, VersionS.class);
					intent.putExtra("isFromUser", true);
					intent.putExtra("isNeedShowInfo", false);
					startService(intent);
				}
			}, 2000);
		}
	}
	
	/**
	 * Posts the token request using the current C.token. C.token is overwritten only by a
	 * non-empty token, so an empty or missing field keeps the old value.
	 */
	private void requestData() {
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getTokenURL(), UP.getInstance().getTokenMap(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String[] fields = { "msg", "token", "update", "success", "display_time" };
				HashMap<String, Object> hashmap = JSONResolve.getInstance().parseHashMap1(responseInfo.result, fields, true);
				String token = CU_T.getInstance().getSTRValue(hashmap, "token");
				if (!TextUtils.isEmpty(token)) {
					C.token = token;
				}
				
				// Device activation is triggered only after the token response has been handled.
				ActivationUtils.getInstance().deviceActivation(MainActivity.this, null, null, null, null);
				
				// A missing or non-numeric display_time makes parseInt throw; it is caught, so no
				// ad interval is written.
				try {
					SharedPreferences sp = getSharedPreferences("welcome_xml", MODE_PRIVATE);
					sp.edit().putInt("ad_space_time_in_hour", Integer.parseInt(CU_T.getInstance().getSTRValue(hashmap, "display_time"))).commit();
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				CU_T.getInstance().showToast(MainActivity.this, "网络连接失败....");
			}
		}, C.token, true);
	}
	
}
