/*
 * Shows the along-the-way weather screen for a destination. It reads latitude, longitude and title
 * from the launching intent and uses the title for the page heading. It then places a LyqxItem1F
 * in the fL_show container, with the coordinates in its argument bundle under the same keys.
 */
package com.welnorex.weather.scqjqx._1_lyqx;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.weather.scmobileweather.R;

/**
 * 游玩天气
 */
public class Lyqx1A extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_1_lyqx_item_2);
		// Missing coordinate extras default to 0.0.
		Double latitude = getIntent().getDoubleExtra("latitude", 0.0);
		Double longitude= getIntent().getDoubleExtra("longitude", 0.0);
		String title = getIntent().getStringExtra("title");
		TextView tv_title = (TextView)findViewById(R.id.tV_title);
		tv_title.setText(title + "(沿途天气)");

		ImageView iv_back = (ImageView)findViewById(R.id.iV_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Lyqx1A.this.finish();
			}
		});
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		LyqxItem1F item1f = new LyqxItem1F();
		Bundle bundle = new Bundle();
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);
		item1f.setArguments(bundle);
		// The fragment is tagged with its class name; commitAllowingStateLoss does not throw if
		// the activity's state has already been saved.
		fragmentTransaction.replace(R.id.fL_show, item1f,item1f.getClass().getName()).commitAllowingStateLoss();
	}

}
