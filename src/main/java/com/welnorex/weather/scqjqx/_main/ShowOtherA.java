/*
 * Shows a title (rendered as HTML) and body text from Intent extras, with zoom buttons that step
 * the body text size one pixel at a time between 10 and 30 dp converted to pixels. Closing it
 * reopens LogoA when the screen was launched with isBDpush and MainActivity is not running.
 */
package com.welnorex.weather.scqjqx._main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.tools.CU_T;

public class ShowOtherA extends Activity {
	private ZoomControls zC_my = null;
	private TextView tV_content = null;
	/**
	 * Both limits are in pixels, because getTextSize reports pixels.
	 */
	private float textMaxSize = 0;
	private float textMinSize = 0;
	/**
	 * Holds scaledDensity, which turns pixel sizes back into the sp units that setTextSize(float)
	 * expects.
	 */
	private float scaleValue = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_main_show_other_a);
		
		textMaxSize = CU_T.getInstance().dip2px(this, 30);
		textMinSize = CU_T.getInstance().dip2px(this, 10);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		scaleValue = dm.scaledDensity;
		
		// 标题
		if (getIntent().getStringExtra("title") != null && !getIntent().getStringExtra("title").equals("")) {
			TextView tV_top_title = (TextView) findViewById(R.id.tV_top_title);
			tV_top_title.setText(Html.fromHtml(getIntent().getStringExtra("title")));
			
		}
		
		// 返回
		findViewById(R.id.iV_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 具体的内容
		tV_content = (TextView) findViewById(R.id.tV_content);
		if (getIntent().getStringExtra("content") != null) {
			tV_content.setText(getIntent().getStringExtra("content"));
		}
		
		zC_my = (ZoomControls) findViewById(R.id.zC_my);
		zC_my.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				zC_my.setIsZoomOutEnabled(true);
				// With scaledDensity 2 and a 40 px size, one step gives 41 px, passed as 20.5 sp,
				// which renders as 41 px again. At or above the maximum the size is reapplied
				// unchanged and zoom-in is disabled.
				float textNowSize = tV_content.getTextSize();
				if (textNowSize < textMaxSize) {
					textNowSize += 1;
				} else {
					zC_my.setIsZoomInEnabled(false);
				}
				tV_content.setTextSize(textNowSize / scaleValue);
			}
		});
		
		zC_my.setIsZoomInEnabled(true);
		zC_my.setIsZoomOutEnabled(true);
		zC_my.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				zC_my.setIsZoomInEnabled(true);
				// Mirrors zoom-in: shrinks by one pixel until the minimum, then disables zoom-out;
				// each shrink re-enables zoom-in.
				float textNowSize = tV_content.getTextSize();
				if (textNowSize > textMinSize) {
					textNowSize -= 1;
				} else {
					zC_my.setIsZoomOutEnabled(false);
				}
				tV_content.setTextSize(textNowSize / scaleValue);
			}
		});
	}
	

	@Override
	public void finish() {
		super.finish();
		boolean isBDpush = getIntent().getBooleanExtra("isBDpush", false);
		ComponentName component = new ComponentName("com.welnorex.weather.scmobileweather", "com.welnorex.weather.scqjqx._main.MainActivity");
		boolean isRunning = CU_T.getInstance().isActivityRunning(this, component, 200);
		if (isBDpush && !isRunning) {
			Intent intent = new Intent(this, LogoA.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
		}
	}
	
}
