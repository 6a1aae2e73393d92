/*
 * Shows a web page or a single image in a web view that can zoom, taking the address and an
 * optional HTML title from the intent. Addresses that end in one of four image extensions are
 * wrapped in a small HTML page sized to the screen width. Any other non-empty address is loaded
 * directly. As in ShowPdfA, finish may start LogoA.
 */
package com.welnorex.weather.scqjqx._main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.custom.ProgressWebView;
import com.welnorex.weather.scqjqx.tools.CU_T;

public class ShowWebA extends Activity{

	private String webUrl = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_main_show_web_a);
		webUrl = getIntent().getStringExtra("url");
		
		if(getIntent().getStringExtra("title")!=null && !getIntent().getStringExtra("title").equals("")){
			TextView tV_top_title = (TextView) findViewById(R.id.tV_top_title);
			tV_top_title.setText(Html.fromHtml(getIntent().getStringExtra("title")));
		}
		findViewById(R.id.iV_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ProgressWebView wV_show_web = (ProgressWebView) findViewById(R.id.wv_showhtml);
        // Starts at the smallest scale. Together with the wide viewport and overview mode below,
        // this opens the page fitted to the screen width.
        wV_show_web.setInitialScale(1);
        WebSettings webSettings = wV_show_web.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // setDisplayZoomControls exists only from Honeycomb on, which is why the version check is
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	       webSettings.setDisplayZoomControls(true);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
       
        if(webUrl!=null && !webUrl.equals("")){
        	// Addresses of 7 characters or fewer skip the image check and are loaded directly.
        	if(webUrl.length()>7){
        		// Image URLs are wrapped in a page that scales the image to the screen width
        		String last4str = webUrl.substring(webUrl.length()-4);
    	        if(last4str.contains(".jpg") || last4str.contains(".png")
    	        		 || last4str.contains(".gif") || last4str.contains(".bmp")){
    	        	 // The screen width from C is converted by CU_T and reduced by 20 to leave a
    	        	 // margin around the image.
    	        	 int screenWidth = CU_T.getInstance().px2dip(this, C.screenWidth)-20;
    	        	 // The URL is HTML-escaped, so quotes or ampersands in it cannot break out of
    	        	 // the src attribute.
    	        	 String strWeb = "<html><body><img src=\""+TextUtils.htmlEncode(webUrl)+"\""
    	        			 +" "
    	        			 +" width="+screenWidth
    	        			 +" /></body></html>";
    	        	 wV_show_web.loadDataWithBaseURL("fake://nor/needed", strWeb, "text/html", "utf-8", "");
    	        }else{
    	        	wV_show_web.loadUrl(webUrl);
    	        }
        	}else{
        		wV_show_web.loadUrl(webUrl);
        	}
        }
	}

	// When opened from a push message and the main screen is not running, start the app from the logo screen
		@Override
		public void finish() {
			super.finish();
			boolean isBDpush = getIntent().getBooleanExtra("isBDpush", false);
	        ComponentName componentName = new ComponentName("com.welnorex.weather.scmobileweather", "com.welnorex.weather.scqjqx._main.MainActivity");
	        boolean isRunning = CU_T.getInstance().isActivityRunning(ShowWebA.this, componentName, 200);
	        if(isBDpush && !isRunning){
	        	Intent intent = new Intent(this, LogoA.class);
	        	intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	        	startActivity(intent);
	        }
		}
	
}
