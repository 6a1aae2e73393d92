/*
 * Shows a titled screen that plays a list of images like a video. It takes the title and a
 * serialized image-bean list from the intent, collects each bean's url and hands them to
 * SjspPicLikeVideoView. Any click closes the screen, and onDestroy stops playback and frees the
 * shown bitmap.
 */
package com.welnorex.weather.scqjqx._4_sjsp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean._4_SjspVideoImageBean;

import java.util.ArrayList;
import java.util.List;

public class SjspPicA extends Activity implements View.OnClickListener {
	private TextView tV_top_title;
	private SjspPicLikeVideoView mY_pic_lick_video_v;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_4_pic_a);
		initViews();
	}

	private void initViews() {
		this.findViewById(R.id.iV_back).setOnClickListener(this);
		tV_top_title = (TextView) this.findViewById(R.id.tV_top_title);
		tV_top_title.setText(this.getIntent().getStringExtra("title"));
		mY_pic_lick_video_v = (SjspPicLikeVideoView) this.findViewById(R.id.mY_pic_lick_video_v);
		// Expects the "images" extra to be an ArrayList; its url fields become the view's download
		// sources.
		List<_4_SjspVideoImageBean> images = (ArrayList<_4_SjspVideoImageBean>) this.getIntent().getSerializableExtra("images");
		List<String> imagesArr = new ArrayList<String>();
		for (_4_SjspVideoImageBean bean : images) {
			imagesArr.add(bean.url);
		}
		mY_pic_lick_video_v.initViews(imagesArr);
	}

	@Override
	public void onClick(View v) {
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		if (mY_pic_lick_video_v != null) {
			mY_pic_lick_video_v.destroy();
			mY_pic_lick_video_v = null ;
		}
		super.onDestroy();
	}

}
