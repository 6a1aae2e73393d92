/*
 * Shows a Baidu map screen with three tabs, selected by the type field: "0" shows live station
 * readings, "1" shows a pager of rain pictures, and "2" shows a forecast for surrounding places.
 * Each tab's data is fetched once by requestData as a POST, parsed with Gson and kept in a field,
 * so later visits to that tab redraw from the stored bean without a new request. mapUpdateUI sorts
 * stations into four level buckets. The inherited zoom hooks (gisStatusChange, gisMarkerShow,
 * gisMarkerOnClick) then read the buckets and the current type. Because mapUpdateUI also reads
 * type, type must be set before it runs.
 */
package com.welnorex.weather.scqjqx._0_tqqs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._2_jtqx.MapItemDetailA;
import com.welnorex.weather.scqjqx.bean.qj_0_cityinfoBean;
import com.welnorex.weather.scqjqx.bean.qj_0_jiamizhanBean;
import com.welnorex.weather.scqjqx.bean.qj_0_jiamizhanDatasBean;
import com.welnorex.weather.scqjqx.bean.qj_0_mapDataBean;
import com.welnorex.weather.scqjqx.bean.qj_0_yuliangtuBean;
import com.welnorex.weather.scqjqx.bean.qj_0_yuliangtuDatasBean;
import com.welnorex.weather.scqjqx.bean.qj_0_zdskBean;
import com.welnorex.weather.scqjqx.bean.qj_main_DeviceAuthBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.tools.ActivationUtils;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.ArrayList;
import java.util.List;

import welnorex.api.baidu.map.BDMapZoomData;
import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.RequestParams;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

public class Map extends MapZoomActivity implements View.OnClickListener {

	/**
	 * Read from the launching intent and passed into the rain and forecast request parameters; it
	 * stays null when the extra is absent.
	 */
	private String cityId = "";
	private LinearLayout llt_1, llt_2, llt_3;
	private LinearLayout llt_small_circle;
	private TextView tv_1, tv_2, tv_3;
	/**
	 * Map centre used for the first camera position, for re-centring on tab switches, and, joined
	 * to empty strings, as request parameters.
	 */
	private double longitude, latitude;

	// 气象信息
	private ArrayList<BDMapZoomData> allArrayList_one = new ArrayList<BDMapZoomData>();
	/**
	 * With allArrayList_one, these hold stations bucketed by level 1 to 4; mapUpdateUI refills all
	 * four and gisStatusChange chooses among them.
	 */
	private ArrayList<BDMapZoomData> allArrayList_two = new ArrayList<BDMapZoomData>();
	private ArrayList<BDMapZoomData> allArrayList_three = new ArrayList<BDMapZoomData>();
	private ArrayList<BDMapZoomData> allArrayList_four = new ArrayList<BDMapZoomData>();
	/**
	 * Current tab: "0", "1" or "2". Marker text, marker clicks, zoom handling and the weather
	 * status chosen in mapUpdateUI all branch on it.
	 */
	private String type = "0";
	private ViewPager vp_yuliang;
	private InsidePagerAdapter adapter;
	/**
	 * Three page slots for the rain pager; a picture with id n is stored at index n - 1.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	private BitmapUtils bitmapUtils = null;
	/**
	 * Cached parsed responses, one per tab; once non-null, onClick redraws from them instead of
	 * requesting again. Types "0" and "2" both parse into qj_0_jiamizhanDatasBean.
	 */
	private qj_0_yuliangtuBean yuliangtuBean = null;
	private qj_0_jiamizhanDatasBean jiamizhanDatasBean = null;
	private qj_0_jiamizhanDatasBean zhouBianTianQiDatasBean = null;
	private LinearLayout llt_yuliang_pic;
	private TextView tv_last, tv_time;
	/**
	 * A single inflated view reused for every marker; gisMarkerShow rewrites its two text views
	 * before each one is returned.
	 */
	private View viewCache;
	private TextView tV_map_item_0, tV_map_item_1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qj_0_map);

		bitmapUtils = new BitmapUtils(this);

		// The numeric defaults apply only when the intent carries no coordinate extras.
		longitude = getIntent()
		        .getDoubleExtra("longitude", 104.074005);
		latitude = getIntent().getDoubleExtra("latitude", 30.697455);
		cityId = getIntent().getStringExtra("cityId");

		// Starts at zoom 13, which gisStatusChange treats as its top band, so type "0" first shows
		// allArrayList_four.
		initBDViews(R.id.mv_gis, 13.0f, latitude, longitude, C.screenWidth, C.screenHeight);

		baiduMap.setMyLocationEnabled(true);

		// The device location dot is fed only when the shared C.mLocation already holds a fix;
		// otherwise no location data is set here.
		if (C.mLocation != null) {
			MyLocationData locData = new MyLocationData.Builder()
			        // 此处设置开发者获取到的方向信息，顺时针0-360
			        .accuracy(C.mLocation.getRadius())
			        .direction(C.mLocation.getDirection())
			        .latitude(C.mLocation.getLatitude())
			        .longitude(C.mLocation.getLongitude()).build();

			// 设置定位数据
			baiduMap.setMyLocationData(locData);
		}

		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {

			}


			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Each finished pan or zoom stores the new status in the inherited field and
				// restarts the inherited timer task with its counter set to 10.
				Map.this.mapStatus = mapStatus;
				
				startMyTimeLastAsyncTask();
				myTimeLast_num = 10;
            }
			
			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				
				
			}
		});

		initView();

		// Inflated without a parent because it is only used as a marker view and never attached to
		// this layout.
		viewCache = getLayoutInflater().inflate(R.layout.qj_0_map_item, null);
		tV_map_item_0 = (TextView) viewCache.findViewById(R.id.tV_map_item_0);
		tV_map_item_1 = (TextView) viewCache.findViewById(R.id.tV_map_item_1);

		// Pre-fills three slots so that yuliangtuUpdateUI can call set(id - 1); set on an empty
		// list would throw IndexOutOfBoundsException.
		viewList.add(null);
		viewList.add(null);
		viewList.add(null);

		// The first load is the type "0" tab, which matches the layout's initial tab state set in
		// initView.
		requestData("0", UP.getInstance().getJiaMIZhanMapStation(), UP.getInstance().getJiaMIZhanMapStationParams(this, "3", longitude + "", latitude + ""), true);
	}
	
	/**
	 * These constants use the earth radius below in metres, so GetShortDistance returns metres.
	 */
	double DEF_PI = 3.14159265359; // PI
    double DEF_2PI = 6.28318530712; // 2*PI
    double DEF_PI180 = 0.01745329252; // PI/180.0
    double DEF_R =6370693.5; // radius of earth:m
    /**
     * 返回单位是米
     * 
     * @param lon1
     * @param lat1
     * @param lon2
     * @param lat2
     * @return
     */
    double GetShortDistance(double lon1, double lat1, double lon2, double lat2)
    {
        // Uses a flat projection: the east-west length uses the cosine of the first point's
        // latitude only, and the north-south length uses the latitude difference. For two points
        // on the equator one degree apart, dew is 0.01745329252 and dx is about 6370693.5 ×
        // 0.01745 ≈ 111190 m, with dy equal to 0.
        double ew1, ns1, ew2, ns2;
        double dx, dy, dew;
        double distance;
        // 角度转换为弧度
        ew1 = lon1 * DEF_PI180;
        ns1 = lat1 * DEF_PI180;
        ew2 = lon2 * DEF_PI180;
        ns2 = lat2 * DEF_PI180;
        // 经度差
        dew = ew1 - ew2;
        // 若跨东经和西经180 度，进行调整
        if (dew > DEF_PI)
            dew = DEF_2PI - dew;
        else if (dew < -DEF_PI)
            dew = DEF_2PI + dew;
        // The sign of dew does not matter because dx is squared below.
        dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
        dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
        // 勾股定理求斜边长
        distance = Math.sqrt(dx * dx + dy * dy);
        return distance;
    }

	/**
	 * Straight-line pixel distance between two screen points; for example, (0,0) and (3,4) give 5.
	 */
	public double getDistance(Point point1, Point point2)
    {
        double disX = Math.abs(point1.x - point2.x);
        double disY = Math.abs(point1.y - point2.y);
        return Math.sqrt(disX * disX + disY * disY);
    }

	private void initView() {
		tv_last = (TextView) findViewById(R.id.tv_last);
		tv_time = (TextView) findViewById(R.id.tv_time);

		vp_yuliang = (ViewPager) findViewById(R.id.vp_yuliang);
		vp_yuliang.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Highlights the dot whose index equals the page; there is one dot per rain entry.
				int childCount = llt_small_circle.getChildCount();
				for (int i = 0; i < childCount; i++) {
					ImageView iv_view = (ImageView) llt_small_circle.getChildAt(i);
					if (i == position)
						iv_view.setImageResource(R.drawable.qj_page_dot_on);
					else
						iv_view.setImageResource(R.drawable.qj_page_dot_off);
				}

				String time = "";
				if (yuliangtuBean != null) {
					ArrayList<qj_0_yuliangtuDatasBean> yuliangtuDatasBean = yuliangtuBean.datas;
					// Pages 0, 1 and 2 map to rain entries with ids 1, 2 and 3. If the data is
					// missing or no entry matches, time stays empty but is still formatted and
					// shown.
					if (yuliangtuDatasBean != null && yuliangtuDatasBean.size() > 0 && yuliangtuDatasBean.size() > position) {
						if (position == 0) {
							tv_last.setText("上一小时雨量");

							// If several entries share an id, the last one wins.
							for (int i = 0; i < yuliangtuDatasBean.size(); i++) {
								qj_0_yuliangtuDatasBean yuliangtuDataBean = yuliangtuDatasBean.get(i);
								if (yuliangtuDataBean.id == 1)
									time = yuliangtuDataBean.time;
							}
						} else if (position == 1) {
							tv_last.setText("今日累计雨量");

							for (int i = 0; i < yuliangtuDatasBean.size(); i++) {
								qj_0_yuliangtuDatasBean yuliangtuDataBean = yuliangtuDatasBean.get(i);
								if (yuliangtuDataBean.id == 2)
									time = yuliangtuDataBean.time;
							}
						} else if (position == 2) {
							tv_last.setText("昨日雨量");

							for (int i = 0; i < yuliangtuDatasBean.size(); i++) {
								qj_0_yuliangtuDatasBean yuliangtuDataBean = yuliangtuDatasBean.get(i);
								if (yuliangtuDataBean.id == 3)
									time = yuliangtuDataBean.time;
							}
						}
					}
				}
				time = CU_T.getInstance().getFormatTime(time, "HH:mm");
				tv_time.setText(time + "更新");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The adapter has no list yet, so getCount is 0 until yuliangtuUpdateUI hands it viewList.
		adapter = new InsidePagerAdapter();
		vp_yuliang.setAdapter(adapter);

		llt_small_circle = (LinearLayout) findViewById(R.id.llt_small_circle);

		llt_1 = (LinearLayout) findViewById(R.id.llt_1);
		llt_2 = (LinearLayout) findViewById(R.id.llt_2);
		llt_3 = (LinearLayout) findViewById(R.id.llt_3);
		llt_yuliang_pic = (LinearLayout) findViewById(R.id.llt_yuliang_pic);

		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);

		// Tab clickability marks the active tab: the selected one is made unclickable so tapping
		// it again does nothing.
		findViewById(R.id.iv_back).setOnClickListener(this);

		llt_1.setOnClickListener(this);
		llt_2.setOnClickListener(this);
		llt_3.setOnClickListener(this);

		// These calls must follow setOnClickListener, because setting a listener makes a view
		// clickable again.
		llt_1.setClickable(false);
		llt_2.setClickable(true);
		llt_3.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;

			case R.id.llt_1:
				llt_1.setClickable(false);
				llt_2.setClickable(true);
				llt_3.setClickable(true);

				llt_yuliang_pic.setVisibility(View.GONE);

				tv_1.setVisibility(View.VISIBLE);
				tv_2.setVisibility(View.INVISIBLE);
				tv_3.setVisibility(View.INVISIBLE);

				tv_last.setText("现在实况");
				tv_time.setText("");

				// Removes the previous tab's markers before re-centring on the original
				// coordinates; the zoom level is kept.
				baiduMap.clear();
				MapStatusUpdate mapStatus = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(latitude, longitude)).build());
				baiduMap.setMapStatus(mapStatus);

				// type is set before mapUpdateUI because that method picks four_status or
				// three_status from it.
				type = "0";
				if (jiamizhanDatasBean != null)
					mapUpdateUI(jiamizhanDatasBean);
				else
					requestData(type, UP.getInstance().getJiaMIZhanMapStation(), UP.getInstance().getJiaMIZhanMapStationParams(this, "3", longitude + "", latitude + ""), true);
				break;

			case R.id.llt_2:
				llt_1.setClickable(true);
				llt_2.setClickable(false);
				llt_3.setClickable(true);

				llt_yuliang_pic.setVisibility(View.VISIBLE);

				tv_2.setVisibility(View.VISIBLE);
				tv_1.setVisibility(View.INVISIBLE);
				tv_3.setVisibility(View.INVISIBLE);

				// Only the rain pager is shown for this tab; the map itself is neither cleared nor
				// re-centred.
				type = "1";
				if (yuliangtuBean != null)
					yuliangtuUpdateUI(yuliangtuBean);
				else
					requestData(type, UP.getInstance().getRainPic(), UP.getInstance().getRainPicParams(this, cityId), true);
				break;

			case R.id.llt_3:
				llt_1.setClickable(true);
				llt_2.setClickable(true);
				llt_3.setClickable(false);

				llt_yuliang_pic.setVisibility(View.GONE);

				tv_last.setText("24小时天气预报");
				tv_time.setText("");

				tv_3.setVisibility(View.VISIBLE);
				tv_1.setVisibility(View.INVISIBLE);
				tv_2.setVisibility(View.INVISIBLE);

				baiduMap.clear();

				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(latitude, longitude)).build());
				baiduMap.setMapStatus(mapStatusUpdate);

				type = "2";
				if (zhouBianTianQiDatasBean != null)
					mapUpdateUI(zhouBianTianQiDatasBean);
				else
					requestData(type, UP.getInstance().getMapStation(), UP.getInstance().getMapStationParams(this, cityId, "1", longitude + "", latitude + ""), true);
				break;
		}
	}

	/**
	 * The type parameter shadows the field, so a response is routed by the tab that asked for it,
	 * not by the tab shown when it arrives.
	 */
	private void requestData(final String type, String url, RequestParams params, final boolean isShow) {
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (isShow)
					CU_T.getInstance().openProgressDialog(Map.this, new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Back while loading closes the dialog and the whole screen. Returning
							// true swallows every key, so the dialog cannot be dismissed any other way.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								CU_T.getInstance().closeProgressDialog();
								finish();
							}
							return true;
						}
					}, "正在获取数据...");
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Skips all UI work once the activity is finishing, for example after Back was
				// pressed on the dialog.
				if (!isFinishing()) {
					Gson gson = new Gson();

					if (type.equals("1")) {
						yuliangtuBean = gson.fromJson(responseInfo.result, qj_0_yuliangtuBean.class);
						// A non-empty customized value is copied into the saved device auth
						// record. For "002" or "003" a tip dialog is shown, and in every
						// customized case the map or pager is not updated. The cached bean is
						// still kept, so a later tab click will redraw from it.
						if (!TextUtils.isEmpty(yuliangtuBean.customized)) {
							qj_main_DeviceAuthBean deviceAuthBean = CU_T.getInstance().findDeviceAuth(Map.this);
							deviceAuthBean.customized = yuliangtuBean.customized;
							CU_T.getInstance().saveDeviceAuth(Map.this, deviceAuthBean);

							if (yuliangtuBean.customized.equals("002"))
								ActivationUtils.getInstance().showActivationTips(Map.this, "发送短信至服务器激活客户端，本次操作将产生的费用由运营商收取。");
							else if(yuliangtuBean.customized.equals("003"))
								ActivationUtils.getInstance().showCustomTips(Map.this,"每月仅需2元，即可随时查看探测站、趋势预报、每日天气解读、天气实景视频等。体验不一样的气象服务。现在定制,如果你已定制，请激活。");
						} else
							yuliangtuUpdateUI(yuliangtuBean);
					} else if (type.equals("0")) {
						jiamizhanDatasBean = gson.fromJson(responseInfo.result, qj_0_jiamizhanDatasBean.class);
						if (!TextUtils.isEmpty(jiamizhanDatasBean.customized)) {
							qj_main_DeviceAuthBean deviceAuthBean = CU_T.getInstance().findDeviceAuth(Map.this);
							deviceAuthBean.customized = jiamizhanDatasBean.customized;
							CU_T.getInstance().saveDeviceAuth(Map.this, deviceAuthBean);

							if (jiamizhanDatasBean.customized.equals("002"))
								ActivationUtils.getInstance().showActivationTips(Map.this, "发送短信至服务器激活客户端，本次操作将产生的费用由运营商收取。");
							else if(jiamizhanDatasBean.customized.equals("003"))
								ActivationUtils.getInstance().showCustomTips(Map.this,"每月仅需2元，即可随时查看探测站、趋势预报、每日天气解读、天气实景视频等。体验不一样的气象服务。现在定制,如果你已定制，请激活。");
						} else
							mapUpdateUI(jiamizhanDatasBean);
					} else if (type.equals("2")) {
						zhouBianTianQiDatasBean = gson.fromJson(responseInfo.result, qj_0_jiamizhanDatasBean.class);
						if (!TextUtils.isEmpty(zhouBianTianQiDatasBean.customized)) {
							qj_main_DeviceAuthBean deviceAuthBean = CU_T.getInstance().findDeviceAuth(Map.this);
							deviceAuthBean.customized = zhouBianTianQiDatasBean.customized;
							CU_T.getInstance().saveDeviceAuth(Map.this, deviceAuthBean);

							if (zhouBianTianQiDatasBean.customized.equals("002"))
								ActivationUtils.getInstance().showActivationTips(Map.this, "发送短信至服务器激活客户端，本次操作将产生的费用由运营商收取。");
							else if(zhouBianTianQiDatasBean.customized.equals("003"))
								ActivationUtils.getInstance().showCustomTips(Map.this,"每月仅需2元，即可随时查看探测站、趋势预报、每日天气解读、天气实景视频等。体验不一样的气象服务。现在定制,如果你已定制，请激活。");
						} else
							mapUpdateUI(zhouBianTianQiDatasBean);
					}

					// The dialog is closed after parsing and drawing on every success path.
					CU_T.getInstance().closeProgressDialog();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isFinishing()) {
					CU_T.getInstance().closeProgressDialog();

					CU_T.getInstance().showToast(Map.this, "数据请求失败");
				}
			}
		}, C.token, true);
	}

	/**
	 * Called per marker by the base class. For type "0" a temp of 25 gives "温度：25℃"; for type "2",
	 * a min of 18 and a max of 26 give "温度：18℃-26℃". Under type "1" the first text keeps whatever
	 * it held before.
	 */
	@Override
	protected View gisMarkerShow(BDMapZoomData element) {
		qj_0_mapDataBean mapDataBean = (qj_0_mapDataBean) element;
		if (type.equals("0"))
			tV_map_item_0.setText("温度：" + mapDataBean.temp + "℃");
		else if (type.equals("2"))
			tV_map_item_0.setText("温度：" + mapDataBean.min_forecastTemp + "℃-" + mapDataBean.max_forecastTemp + "℃");
		tV_map_item_1.setText(mapDataBean.weatherStatus);

		// Drops the cached bitmap of the shared view, so the new texts are drawn instead of the
		// previous marker's snapshot.
		viewCache.destroyDrawingCache();

		return viewCache;
	}

	@Override
	protected void gisMarkerOnClick(BDMapZoomData element) {
		// Type "0" opens the station detail using the station code, while type "2" opens the city
		// detail using the city id, both under the cityCode key.
		qj_0_mapDataBean mapDataBean = (qj_0_mapDataBean) element;
		if (type.equals("0")) {
			Intent intent = new Intent(this, JiaMiZhanMapItemDetailA.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("cityName", mapDataBean.stationName);
			intent.putExtra("cityCode", mapDataBean.station);
			startActivity(intent);
		} else if (type.equals("2")) {
			Intent intent = new Intent(this, MapItemDetailA.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("cityName", mapDataBean.stationName);
			intent.putExtra("cityCode", mapDataBean.id);
			startActivity(intent);
		}
	}

	/**
	 * For type "0" the zoom picks one bucket: below 6.5 gives level 1, below 10 gives level 2,
	 * below 13 gives level 3, and otherwise level 4. So zoom 8 shows level 2 and zoom 13 shows
	 * level 4. Type "2" shows every level at every zoom.
	 */
	@Override
	protected void gisStatusChange(MapStatus mapStatus) {
		if (type.equals("0")) {
			if (mapStatus.zoom < 6.5)
				showGis(allArrayList_one);
			else if (mapStatus.zoom < 10)
				showGis(allArrayList_two);
			else if (mapStatus.zoom < 13)
				showGis(allArrayList_three);
			else
				showGis(allArrayList_four);
		} else if (type.equals("2")) {
			ArrayList<BDMapZoomData> mDatalist = new ArrayList<BDMapZoomData>();
			mDatalist.addAll(allArrayList_one);
			mDatalist.addAll(allArrayList_two);
			mDatalist.addAll(allArrayList_three);
			mDatalist.addAll(allArrayList_four);
			showGis(mDatalist);
		}
	}

	/**
	 * Rebuilds the dots from scratch, one per entry. Each page is placed by its id rather than by
	 * list order, so the ids must fall in 1 to 3.
	 */
	private void yuliangtuUpdateUI(qj_0_yuliangtuBean yuliangtuBean) {
		llt_small_circle.removeAllViews();

		ArrayList<qj_0_yuliangtuDatasBean> datasList = yuliangtuBean.datas;
		if (datasList != null && datasList.size() > 0) {
			for (int i = 0; i < datasList.size(); i++) {
				ImageView iv_circle = new ImageView(this);
				LinearLayout.LayoutParams lp_circle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The 10-pixel left margin spaces the dots; it is not density-scaled.
				lp_circle.setMargins(10, 0, 0, 0);
				iv_circle.setLayoutParams(lp_circle);
				if (i == 0)
					iv_circle.setImageResource(R.drawable.qj_page_dot_on);
				else
					iv_circle.setImageResource(R.drawable.qj_page_dot_off);
				llt_small_circle.addView(iv_circle);

				qj_0_yuliangtuDatasBean yuliangtubean = datasList.get(i);
				// The header starts on the id 1 entry, matching the dot that is lit first.
				if (yuliangtubean.id == 1) {
					tv_last.setText("上一小时雨量");
					String time = yuliangtubean.time;
					time = CU_T.getInstance().getFormatTime(time, "HH:mm");
					tv_time.setText(time + "更新");
				}

				ImageView iv_pageItem = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				lp.setMargins(0, 0, 0, 0);
				iv_pageItem.setLayoutParams(lp);
				bitmapUtils.display(iv_pageItem, yuliangtubean.url);
				viewList.set(yuliangtubean.id - 1, iv_pageItem);
			}
		} else
			CU_T.getInstance().showToast(this, "暂无数据");

		// The adapter is refreshed even when the data is empty, so the pager keeps any pages from
		// earlier calls.
		adapter.setDataList(viewList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Holds a reference to the activity's own viewList, not a copy, so slots set later appear
	 * after notifyDataSetChanged.
	 */
	private class InsidePagerAdapter extends PagerAdapter {
		private ArrayList<View> viewList;

		@Override
		public int getCount() {
			return viewList == null ? 0 : viewList.size();
		}

		private void setDataList(ArrayList<View> viewList) {
			this.viewList = viewList;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Pages are their own keys: instantiateItem returns the view itself.
			return view == (View) obj;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View view = null;

			// An exception from the lookup or from addView, such as a slot that is still null,
			// makes the page come back as null.
			try {
				view = viewList.get(position);
				container.addView(view);
			} catch (Exception e) {
				view = null;
			}

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * The buckets are cleared first, so redrawing from a cached bean does not duplicate stations.
	 * The update time shown is the current clock formatted as HH:mm, not a time from the response.
	 */
	private void mapUpdateUI(qj_0_jiamizhanDatasBean jiamizhanDatasBean) {
		allArrayList_one.clear();
		allArrayList_two.clear();
		allArrayList_three.clear();
		allArrayList_four.clear();

		List<qj_0_jiamizhanBean> datasList = jiamizhanDatasBean.datas;
		if (datasList != null && datasList.size() > 0) {
			tv_time.setText(CU_T.getInstance().getUnFormatTime("HH:mm更新"));

			int num = datasList.size();
			for (int i = 0; i < num; i++) {
				qj_0_jiamizhanBean jiamizhanBean = datasList.get(i);
				// Null entries are skipped. An entry without zdsk or cityinfo still gets a marker,
				// but the fields from the missing part keep their defaults.
				if (jiamizhanBean != null) {
					qj_0_mapDataBean mapDataBean = new qj_0_mapDataBean();

					mapDataBean.level = jiamizhanBean.level;

					qj_0_zdskBean zdskBean = jiamizhanBean.zdsk;
					if (zdskBean != null) {
						mapDataBean.temp = zdskBean.temperature;
						if (type.equals("0"))
							mapDataBean.weatherStatus = zdskBean.four_status;
						else if (type.equals("2"))
							mapDataBean.weatherStatus = zdskBean.three_status;

						mapDataBean.min_forecastTemp = zdskBean.min_forecastTemp;
						mapDataBean.max_forecastTemp = zdskBean.max_forecastTemp;
					}

					qj_0_cityinfoBean cityinfoBean = jiamizhanBean.cityinfo;
					if (cityinfoBean != null) {
						mapDataBean.stationName = cityinfoBean.name;
						mapDataBean.station = cityinfoBean.station;
						mapDataBean.id = cityinfoBean.id;

						// Unparseable coordinates are ignored and that station keeps its default
						// position fields.
						try {
							mapDataBean.longitude = Double.parseDouble(cityinfoBean.longitude);
							mapDataBean.latitude = Double.parseDouble(cityinfoBean.latitude);
						} catch (Exception e) {
						}
					}

					// Levels outside 1 to 4 are dropped and never drawn.
					switch (mapDataBean.level) {
						case 1:
							allArrayList_one.add(mapDataBean);
							break;

						case 2:
							allArrayList_two.add(mapDataBean);
							break;

						case 3:
							allArrayList_three.add(mapDataBean);
							break;

						case 4:
							allArrayList_four.add(mapDataBean);
							break;

						default:
							break;
					}
				}
			}
			// Drawing is handed to the base class only when there was data. On empty data the
			// buckets stay cleared and only a toast is shown.
			startShowGis(true);
		} else
			CU_T.getInstance().showToast(this, "暂无数据");
	}

}
