/*
 * Shows weather for cities near the current position on a map, sorted into four zoom bands, and
 * lets the user pick a start and end city whose coordinates go to startSearch. updateNearData
 * posts C.lat and C.lon, files each returned city into the band lists by its level, and draws the
 * band that matches the map's current zoom. The zoom-change listener and the two tab clicks then
 * redraw from those lists, passing temp, the selected tab. Once isComplete is true, tab clicks
 * draw bdMapZoomDatas instead and zoom changes draw nothing here. Start and end cities come back
 * from JtqxFindCityA through onActivityResult.
 */
package com.welnorex.weather.scqjqx._2_jtqx;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean._2_CityBean;
import com.welnorex.weather.scqjqx.bean._2_JtqxBean;
import com.welnorex.weather.scqjqx.bean._2_JtqxDatasBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.ArrayList;
import java.util.List;

import welnorex.api.baidu.map.BDMapZoomData;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

public class F2 extends JtqxLxSearchF implements View.OnClickListener{

	/**
	 * startCity defaults to the located position, while endCity stays null until the user picks
	 * one.
	 */
	private _2_CityBean startCity/*起始地*/,endCity/*终点*/;
	private TextView tV_start,tV_end;
	private TextView tv_lasthour, tv_24hour;
	/**
	 * Near cities grouped by zoom band: one for zoom below 7, two for 7 to 8, three above 8 up to
	 * 10, and four above 10. All four are cleared and refilled on each successful near-city fetch.
	 */
	private List<BDMapZoomData> nearBdMapZoomDatas_one = new ArrayList<BDMapZoomData>();
	private List<BDMapZoomData> nearBdMapZoomDatas_two = new ArrayList<BDMapZoomData>();
	private List<BDMapZoomData> nearBdMapZoomDatas_three = new ArrayList<BDMapZoomData>();
	private List<BDMapZoomData> nearBdMapZoomDatas_four = new ArrayList<BDMapZoomData>();
	/**
	 * Selected tab, 0 for last hour and 1 for 24 hours, passed to showGis and startSearch.
	 */
	private int temp = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.qj_2_f2, container, false);
		initViews(view);
		return view;
	}
	/**
	 * Runs on every onCreateView, but the city fields outlive the view, so a recreated view keeps
	 * the picked cities and the start defaults to the located position only while it is null.
	 */
	private void initViews(View view) {
		isComplete = false;
		// a new view starts in the last-hour view, as its tabs show
		temp = 0;
		bdMapZoomDatas.clear();
		if(startCity == null){
			startCity = new _2_CityBean();
			startCity.target_code = C.locCityId;
			startCity.target_name = "我的位置";
			// Coordinates are kept as strings built from the doubles, and the search click parses
			// them back.
			startCity.target_lat = C.lat+"";
			startCity.target_lng = C.lon+"";
		}
		
		TextView tV_fitSystemWindow=(TextView) view.findViewById(R.id.tV_fitSystemWindow);
		LinearLayout.LayoutParams topParams=(LinearLayout.LayoutParams) tV_fitSystemWindow.getLayoutParams();
		// Sizes the spacer to the status bar height so the content starts below it.
		topParams.height=C.statusBarHeight;
		tV_fitSystemWindow.setLayoutParams(topParams);
		
		MapView mV_gis=(MapView) view.findViewById(R.id.mV_gis);
		getCreatBDView(view.getContext(), mV_gis,9,C.lat,C.lon);
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			public void onMapStatusChangeStart(MapStatus arg0) {}
			// Each zoom change clears the map and redraws the band for the new zoom. Zoom is a
			// float, so 8.5 falls in band three and 10.2 in band four; an empty band leaves the
			// map blank.
			public void onMapStatusChangeFinish(MapStatus status) {
				if(!isComplete){
					baiduMap.clear();
					if(status.zoom < 7){
						if(nearBdMapZoomDatas_one.size() != 0){
							showGis(nearBdMapZoomDatas_one,temp);
						}
					}else if(status.zoom >= 7 && status.zoom <= 8){
						if(nearBdMapZoomDatas_two.size() != 0){
							showGis(nearBdMapZoomDatas_two,temp);
						}
					}else if(status.zoom > 8 && status.zoom <= 10){
						if(nearBdMapZoomDatas_three.size() != 0){
							showGis(nearBdMapZoomDatas_three,temp);
						}
					}else{
						if(nearBdMapZoomDatas_four.size() != 0){
							showGis(nearBdMapZoomDatas_four,temp);
						}
					}
				}
			}
			public void onMapStatusChange(MapStatus arg0) {}
		});
		tv_lasthour = (TextView) view.findViewById(R.id.tv_lasthour);
		tv_24hour = (TextView) view.findViewById(R.id.tv_24hour);
		tv_lasthour.setBackgroundColor(Color.parseColor("#68AEE2"));
		tv_24hour.setBackgroundColor(Color.WHITE);
		tv_lasthour.setTextColor(Color.WHITE);
		tv_24hour.setTextColor(Color.GRAY);
		
		tv_24hour.setOnClickListener(this);
		tv_lasthour.setOnClickListener(this);
		
		tV_start=(TextView) view.findViewById(R.id.tV_start);
		tV_start.setText(startCity.target_name);
		tV_end=(TextView) view.findViewById(R.id.tV_end);
		
		tV_start.setOnClickListener(this);
		tV_end.setOnClickListener(this);
		view.findViewById(R.id.iV_search).setOnClickListener(this);
		
		initEditTextViews();
		updateNearData(0);
	}
	
	private void initEditTextViews() {
		if(startCity!=null){
			tV_start.setText(startCity.target_name);
		}
		if(endCity!=null){
			tV_end.setText(endCity.target_name);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_lasthour:
			// Disabling the active tab and enabling the other keeps a repeat click on the active
			// tab from redrawing or refetching.
			tv_lasthour.setClickable(false);
			tv_24hour.setClickable(true);
			tv_lasthour.setBackgroundColor(Color.parseColor("#68AEE2"));
			tv_24hour.setBackgroundColor(Color.WHITE);
			tv_lasthour.setTextColor(Color.WHITE);
			tv_24hour.setTextColor(Color.GRAY);
			temp = 0;
			if(isComplete){
				showGis(bdMapZoomDatas,temp);
			}else{
				// When all four bands are empty, for example after a failed fetch, the click
				// refetches with the new tab instead of drawing.
				if(nearBdMapZoomDatas_one.size() == 0 && nearBdMapZoomDatas_two.size() == 0 && nearBdMapZoomDatas_three.size() == 0 && nearBdMapZoomDatas_four.size() == 0){
					updateNearData(temp);
				}else{
					baiduMap.clear();
					MapStatus status = baiduMap.getMapStatus();
					if(status.zoom < 7){
						if(nearBdMapZoomDatas_one.size() != 0){
							showGis(nearBdMapZoomDatas_one,temp);
						}
					}else if(status.zoom >= 7 && status.zoom <= 8){
						if(nearBdMapZoomDatas_two.size() != 0){
							showGis(nearBdMapZoomDatas_two,temp);
						}
					}else if(status.zoom > 8 && status.zoom <= 10){
						if(nearBdMapZoomDatas_three.size() != 0){
							showGis(nearBdMapZoomDatas_three,temp);
						}
					}else{
						if(nearBdMapZoomDatas_four.size() != 0){
							showGis(nearBdMapZoomDatas_four,temp);
						}
					}
				}
			}
			break;
		case R.id.tv_24hour:
			tv_lasthour.setClickable(true);
			tv_24hour.setClickable(false);
			tv_24hour.setBackgroundColor(Color.parseColor("#68AEE2"));
			tv_lasthour.setBackgroundColor(Color.WHITE);
			tv_24hour.setTextColor(Color.WHITE);
			tv_lasthour.setTextColor(Color.GRAY);
			temp = 1;
			if(isComplete){
				showGis(bdMapZoomDatas,temp);
			}else{
				if(nearBdMapZoomDatas_one.size() == 0 && nearBdMapZoomDatas_two.size() == 0 && nearBdMapZoomDatas_three.size() == 0 && nearBdMapZoomDatas_four.size() == 0){
					updateNearData(temp);
				}else{
					baiduMap.clear();
					MapStatus status = baiduMap.getMapStatus();
					if(status.zoom < 7){
						if(nearBdMapZoomDatas_one.size() != 0){
							showGis(nearBdMapZoomDatas_one,temp);
						}
					}else if(status.zoom >= 7 && status.zoom <= 8){
						if(nearBdMapZoomDatas_two.size() != 0){
							showGis(nearBdMapZoomDatas_two,temp);
						}
					}else if(status.zoom > 8 && status.zoom <= 10){
						if(nearBdMapZoomDatas_three.size() != 0){
							showGis(nearBdMapZoomDatas_three,temp);
						}
					}else{
						if(nearBdMapZoomDatas_four.size() != 0){
							showGis(nearBdMapZoomDatas_four,temp);
						}
					}
				}
			}
			break;
		case R.id.tV_start:
			Intent intent=new Intent(getActivity(),JtqxFindCityA.class);
			intent.putExtra("requestCode", 100);
			// The request code also goes in as an extra, and onActivityResult takes a result only
			// when its result code equals the request code.
			startActivityForResult(intent, 100);
			break;
		case R.id.tV_end:
			Intent intent1=new Intent(getActivity(),JtqxFindCityA.class);
			intent1.putExtra("requestCode", 101);
			startActivityForResult(intent1, 101);
			break;
		case R.id.iV_search:
			// A missing or non-numeric coordinate string throws here and ends in the location
			// error toast instead of a search.
			if(checkInputData()){
				try {  
					double start_lat = Double.parseDouble(startCity.target_lat);
					double start_lng = Double.parseDouble(startCity.target_lng);
					double end_lat = Double.parseDouble(endCity.target_lat);
					double end_lng = Double.parseDouble(endCity.target_lng);
					startSearch(new LatLng(start_lat, start_lng),new LatLng(end_lat, end_lng),temp);
				} catch (Exception e) {
					CU_T.getInstance().showToast(getActivity(), "位置解析错误");
				} 
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only when both cities are set; the start is checked first, so at most one toast
	 * shows.
	 */
	private boolean checkInputData() {
		boolean valid=false;
		if(startCity==null){
			CU_T.getInstance().showToast(mV_gis.getContext(), "请输入起点");
		}else if(endCity==null){
			CU_T.getInstance().showToast(mV_gis.getContext(), "请输入终点");
		}else{
			valid=true;
		}
		return valid;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker closed without data changes nothing. If the data lacks the "city" extra, the
		// matching city becomes null and the next search is refused. On a code mismatch the labels
		// are still refreshed with the old cities.
		if(data!=null){
			if(requestCode==100&&resultCode==100){
				startCity=(_2_CityBean) data.getSerializableExtra("city");
			}else if(requestCode==101&&resultCode==101){
				endCity=(_2_CityBean) data.getSerializableExtra("city");
			}
			initEditTextViews();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * tag is stored as the callback's user tag and read back in onSuccess, so the tab that was
	 * active when the request was sent decides the drawing, even if the user switched tabs in the
	 * meantime.
	 */
	private void updateNearData(final int tag){
		isCenter = true;
		HttpUtilsUse httpUtils=new HttpUtilsUse();
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getNearCityWeatherURL(),
				UP.getInstance().getNearCityWeatherParams(getActivity(), C.lat, C.lon), 
				new RequestCallBack<String>(tag+"") {
					
					@Override
					public void onStart() {
						CU_T.getInstance().openProgressDialog(mV_gis.getContext(), null, "正在获取周边地点天气数据...");
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson=new Gson();
						_2_JtqxBean weatherBean=null;
						try{
							weatherBean=gson.fromJson(responseInfo.result,_2_JtqxBean.class);
						}catch(Exception e){
						}
						// A response that is empty or does not parse, fails, has no data list, or
						// has an empty list goes through onFailure, which closes the dialog and
						// shows a toast.
						if(weatherBean!=null&&weatherBean.success&&weatherBean.datas!=null&&weatherBean.datas.size()!=0){
							nearBdMapZoomDatas_one.clear();
							nearBdMapZoomDatas_two.clear();
							nearBdMapZoomDatas_three.clear();
							nearBdMapZoomDatas_four.clear();
							
							// Cities missing either zdsk or cityinfo are skipped. The others get
							// their name, code, temperatures, weather and coordinates copied to
							// top-level fields before going into the BDMapZoomData lists.
							for(_2_JtqxDatasBean city:weatherBean.datas){
								if(city.zdsk!=null&&city.cityinfo!=null){
									city.cityName = city.cityinfo.name;
									city.cityCode = city.cityinfo.id;
									city.temp = city.zdsk.temperature;
									city.weather = city.zdsk.four_status;
									city.max_forecastTemp = city.zdsk.max_forecastTemp;
									city.min_forecastTemp = city.zdsk.min_forecastTemp;
									try {
										// If either coordinate fails to parse, the exception jumps
										// past the switch and the city joins no band. Through
										// fall-through, a level 1 city goes into all four lists,
										// level 2 into two, three and four, and a level outside 1
										// to 4 into none.
										city.latitude=Double.parseDouble(city.cityinfo.latitude);
										city.longitude=Double.parseDouble(city.cityinfo.longitude);
										// a city of a lower level is also shown in every higher zoom band
										switch (city.level) {
										case 1:
											nearBdMapZoomDatas_one.add(city);
										case 2:
											nearBdMapZoomDatas_two.add(city);
										case 3:
											nearBdMapZoomDatas_three.add(city);
										case 4:
											nearBdMapZoomDatas_four.add(city);
											break;
										default:
											break;
										}
									} catch (Exception e) {
									}	
								}
							}
							try {
								// Unlike the zoom listener, this draws the band for the current
								// zoom even when that band is empty. Any exception here is
								// swallowed, so the dialog below still closes.
								int t = Integer.parseInt(this.getUserTag().toString());
								MapStatus status = baiduMap.getMapStatus();
								if(status.zoom < 7){
									showGis(nearBdMapZoomDatas_one,t);
								}else if(status.zoom >= 7 && status.zoom <= 8){
									showGis(nearBdMapZoomDatas_two,t);
								}else if(status.zoom > 8 && status.zoom <= 10){
									showGis(nearBdMapZoomDatas_three,t);
								}else{
									showGis(nearBdMapZoomDatas_four,t);
								}
							} catch (Exception e) {
							}						
							CU_T.getInstance().closeProgressDialog();
						}else{
							// Passing nulls is enough, since onFailure reads neither argument and
							// only closes the dialog and shows the failure toast.
							onFailure(null, null);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						CU_T.getInstance().closeProgressDialog();
						CU_T.getInstance().showToast(mV_gis.getContext(), "数据获取失败");
					}
				},
				C.token,
				true);
	}
}
