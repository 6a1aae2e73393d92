/*
 * Opens a page that shows one image: BitmapUtils loads it from the URL in the "bitmap_url" intent
 * extra and displays it in the layout's ImageScaleView.
 */
package com.welnorex.weather.scqjqx._1_lyqx;

import android.app.Activity;
import android.os.Bundle;

import com.welnorex.weather.scmobileweather.R;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.views.imagescaleview.ImageScaleView;

public class MtWaterfallItemPicA extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_1_waterfall_item_pic_a);
		
		ImageScaleView iV_scale_bg=(ImageScaleView) findViewById(R.id.iV_scale_bg);
		BitmapUtils bitmapUtils = new BitmapUtils(MtWaterfallItemPicA.this);
		bitmapUtils.display(iV_scale_bg, getIntent().getStringExtra("bitmap_url"));
	}
	
	
}
