/*
 * Shows the update message as a dialog-style screen and reports the user's choice to VersionS. The
 * choice is sent as a local broadcast whose action is VersionS's class name plus "DIALOG", with a
 * boolean "cancel". Leaving the screen without choosing counts as cancelling, and the back key is
 * ignored.
 */
package com.welnorex.weather.scqjqx._5_gd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welnorex.weather.scmobileweather.R;

public class VersionInfoA extends Activity implements View.OnClickListener {

	private TextView tV_do;
	/**
	 * Set once a choice has been broadcast, so onPause does not send a second cancel.
	 */
	private boolean isClick = false;
	private TextView tV_show_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_main_version_info_a);
		initViews();
	}

	@Override
	protected void onPause() {
		if (!isClick) {// 未点击按钮就离开时视为取消
			isWantCancelTask(true);
		}
		super.onPause();
	}

	private void initViews() {
		findViewById(R.id.tV_cancel).setOnClickListener(this);
		tV_show_info = (TextView) findViewById(R.id.tV_show_info);
		// Each Chinese full stop in the message becomes a line break.
		String msg= getIntent().getStringExtra("msg").replace("。", "\r\n");
		tV_show_info.setText(msg);
		tV_do = (TextView) findViewById(R.id.tV_do);
		tV_do.setOnClickListener(this);
		tV_do.setTag(tV_do.getText());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tV_cancel:
			isWantCancelTask(true);
			break;
		case R.id.tV_do:
			isWantCancelTask(false);
			break;
		default:
			break;
		}
	}

	/**
	 * finish() leads to onPause, where `isClick` already being true stops a duplicate broadcast.
	 */
	private void isWantCancelTask(boolean isCancel) {
		Intent intent = new Intent(VersionS.class.getName() + "DIALOG");
		intent.putExtra("cancel", isCancel);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		isClick = true;
		finish();
	}

	/**
	 * 禁止系统的back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
