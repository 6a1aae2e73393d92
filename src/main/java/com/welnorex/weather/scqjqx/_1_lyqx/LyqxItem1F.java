/*
 * Route-weather tab page built on JtqxLxSearchF. It inflates a layout with a map and two tabs,
 * sets up the map through the inherited getCreatBDView, and styles the first tab as selected. Each
 * tab tap restyles both tabs. It then either redraws inherited results with showGis or starts a
 * route search with startSearch, passing 0 for the first tab and 1 for the second.
 */
package com.welnorex.weather.scqjqx._1_lyqx;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._2_jtqx.JtqxLxSearchF;
import com.welnorex.weather.scqjqx.constant.C;

/**
 * 內容：点击风景点的时候弹出的菜单栏信息：沿途路线天气
 */
public class LyqxItem1F extends JtqxLxSearchF implements View.OnClickListener {

	private TextView tv_lasthour;
	private TextView tv_24hour;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.qj_1_lyqx_item_1_f, container,
				false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		this.tv_lasthour = (TextView) view.findViewById(R.id.tv_lasthour);
		this.tv_24hour = (TextView) view.findViewById(R.id.tv_24hour);
		tv_lasthour.setBackgroundColor(Color.parseColor("#68AEE2"));
		tv_24hour.setBackgroundColor(Color.WHITE);
		tv_lasthour.setTextColor(Color.WHITE);
		tv_24hour.setTextColor(Color.GRAY);
		tv_24hour.setOnClickListener(this);
		tv_lasthour.setOnClickListener(this);
		// Passes the value 9 and the current C.lat/C.lon position along with the map view.
		getCreatBDView(view.getContext(),(MapView)view.findViewById(R.id.mV_gis), 9, C.lat, C.lon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The chosen tab is made non-clickable and the other one clickable, so after the first
		// tap, tapping the active tab again does nothing.
		case R.id.tv_lasthour:
			// 1.按钮状态设置
			tv_lasthour.setClickable(false);
			tv_24hour.setClickable(true);
			tv_lasthour.setBackgroundColor(Color.parseColor("#68AEE2"));
			tv_24hour.setBackgroundColor(Color.WHITE);
			tv_lasthour.setTextColor(Color.WHITE);
			tv_24hour.setTextColor(Color.GRAY);
			// When isComplete is set, the stored bdMapZoomDatas are redrawn in mode 0 without a
			// new search. Otherwise a search runs only once a target is set; -1 in either
			// coordinate means none.
			if(isComplete){
				showGis(bdMapZoomDatas, 0);
			}else{
				if(targetLatitude != -1 && targetLongitude != -1){
					// 开始搜索路线
					startSearch(new LatLng(C.lat, C.lon), new LatLng(
							targetLatitude, targetLongitude), 0);
				}
			}
			break;
		case R.id.tv_24hour:
			// 1.按钮状态设置
			tv_lasthour.setClickable(true);
			tv_24hour.setClickable(false);
			tv_24hour.setBackgroundColor(Color.parseColor("#68AEE2"));
			tv_lasthour.setBackgroundColor(Color.WHITE);
			tv_24hour.setTextColor(Color.WHITE);
			tv_lasthour.setTextColor(Color.GRAY);
			
			if(isComplete){
				// Same flow as the first tab, with mode 1.
				showGis(bdMapZoomDatas, 1);
			}else{
				if(targetLatitude != -1 && targetLongitude != -1){
					// 开始搜索路线
					startSearch(new LatLng(C.lat, C.lon), new LatLng(
							targetLatitude, targetLongitude), 1);
				}
			}
			
			break;
		default:
			break;
		}
	}
}
