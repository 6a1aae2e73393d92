/*
 * Plans a driving route between two points with the Baidu map search, draws it on the given
 * overlay, and reverse geocodes the first waypoint of each step to collect the cities the route
 * passes. Search callbacks and onProgressUpdate move isSearchCompleteFlag through its states,
 * while doInBackground polls it: first for the route, then, after the UI thread has created one
 * GeoCoder per step, for all lookups. Each lookup result is matched to a row of the local city
 * table and added to an ordered set. On success and on cancel, doFinallyWork releases the dialog,
 * route search and geocoders before SearchAsyncTaskListener is told the outcome.
 */
package com.welnorex.weather.scqjqx._2_jtqx;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.welnorex.weather.scqjqx.bean._2_CityBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.sql.Sql;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import welnorex.api.net.NetUtils;

/**
 * 必须主动调用 execute 方法，开始解析途经点！
 * 通过 {@link SearchAsyncTaskListener} 监听任务完成状态！
 */
public class JtqxLxSearchAsyncTask extends AsyncTask<LatLng, Integer, Boolean> implements DialogInterface.OnKeyListener, OnGetRoutePlanResultListener, OnGetGeoCoderResultListener {

	/**
	 * Task states stored in isSearchCompleteFlag; the wait loops in doInBackground exit once the
	 * state leaves the one they wait on.
	 */
	private static final int TASK_CANCEL = -1;// 任务取消
	private static final int TASK_RUNNING_SEARCH_ROUTE = 0;// 路线查询中
	private static final int TASK_RUNNING_REVERSE_POSITION = 1;// 反解析地址中
	private static final int TASK_COMPLETED = 2;// 任务完成

	/**
	 * Codes passed as the first publishProgress value and dispatched in onProgressUpdate.
	 */
	private static final int SEARCH_ROUTE_OK = 1;// 路线查询完成
	private static final int REVERSING_POSITION = 2;// 反解析地址中
	private static final int REVERSE_POSITION_OK = 3;// 反解析地址完成

	private Context context;
	private ProgressDialog progressDialog;

	private RoutePlanSearch driverSearch;
	private DrivingRouteOverlay routeOverlay;
	private List<DrivingRouteLine.DrivingStep> drivingStepList;

	/**
	 * Number of route steps; there is one GeoCoder and one reverse lookup per step, and
	 * currentReversePosition counts answered lookups against this number.
	 */
	private int positionNum;
	private List<GeoCoder> geoCodersList;
	private int currentReversePosition;

	/**
	 * Written by the search callbacks and onProgressUpdate, and read by the wait loops in
	 * doInBackground; volatile, so the waiting thread sees each change.
	 */
	private volatile int isSearchCompleteFlag = TASK_RUNNING_SEARCH_ROUTE;
	private Set<_2_CityBean> drivingCitySet = new LinkedHashSet<>();// 途中经过的城市，有序不重复

	/**
	 * The overlay must be non-null, since onPreExecute calls removeFromMap on it before any other
	 * step.
	 */
	public JtqxLxSearchAsyncTask(Context context, DrivingRouteOverlay routeOverlay, SearchAsyncTaskListener taskListener) {
		this.context = context;
		this.routeOverlay = routeOverlay;
		this.taskListener = taskListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		routeOverlay.removeFromMap();

		// Without a network connection the task is cancelled here, so driverSearch stays null and
		// no dialog is shown.
		if (NetUtils.getInstance().isNetworkOK(context)) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.setMessage("正在加载路线...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 水平进度条样式
			progressDialog.setOnKeyListener(this);
			progressDialog.setMax(100);
			// The bar stays indeterminate until the route arrives; onProgressUpdate then switches
			// it to a 0 to 100 bar for the lookups.
			progressDialog.setIndeterminate(true);
			progressDialog.show();

			driverSearch = RoutePlanSearch.newInstance();
			driverSearch.setOnGetRoutePlanResultListener(this);

			isSearchCompleteFlag = TASK_RUNNING_SEARCH_ROUTE;
		} else {
			CU_T.getInstance().showToast(context, "网络连接异常");
			cancelMyTask();
		}
	}

	@Override
	protected Boolean doInBackground(LatLng... aps) {

		// aps[0] is the start and aps[1] the end. When drivingSearch returns false, the task skips
		// all waiting and reports false.
		boolean isStartSearch = driverSearch.drivingSearch(new DrivingRoutePlanOption()
				.from(PlanNode.withLocation(aps[0]))
				.to(PlanNode.withLocation(aps[1])));

		if (isStartSearch) {
			// Polls every 500 ms until the route callback moves the state on, to reverse lookups,
			// completion or cancel.
			while (isSearchCompleteFlag == TASK_RUNNING_SEARCH_ROUTE) {
				SystemClock.sleep(500);
			}

			// The GeoCoders are created on the UI thread in onProgressUpdate, and that handler
			// sets this state only after filling the list. Each step's first waypoint is then
			// looked up.
			if (isSearchCompleteFlag == TASK_RUNNING_REVERSE_POSITION) {
				for (int i = 0; i < positionNum; i++) {
					GeoCoder mGeoCoder = geoCodersList.get(i);
					mGeoCoder.setOnGetGeoCodeResultListener(this);
					mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(drivingStepList.get(i).getWayPoints().get(0)));
				}
			}

			// Waits until the last lookup has reported REVERSE_POSITION_OK, or until a cancel.
			while (isSearchCompleteFlag == TASK_RUNNING_REVERSE_POSITION) {
				SystemClock.sleep(500);
			}
			// After a cancel this value is dropped: a cancelled AsyncTask gets onCancelled instead
			// of onPostExecute, so the listener hears false only from cancelMyTask.
			return true;
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		doFinallyWork();
		if (taskListener != null) {
			// Reports false when the route search could not start; the other failure paths
			// report false through cancelMyTask instead.
			taskListener.searchAsyncTask(aBoolean, drivingCitySet);
		}
		super.onPostExecute(aBoolean);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Runs on the UI thread; the state changes that the background loops wait on are made
		// here.
		switch (values[0]) {
			case SEARCH_ROUTE_OK:// 路线查询完成
				if (progressDialog != null) {
					progressDialog.setIndeterminate(false);
					progressDialog.setMessage("正在解析途经点地址...");
				}
				try {
					// A missing overlay or a failure while adding it cancels the task, and the
					// cancel state ends the background wait loop.
					if (routeOverlay == null) {
						cancelMyTask();
						return;
					}
					routeOverlay.addToMap();
				} catch (Exception e) {
					cancelMyTask();
					return;
				}

				// A null step list skips the lookups and completes at once with an empty city set.
				if (drivingStepList != null) {
					positionNum = drivingStepList.size();
					geoCodersList = new ArrayList<>();
					currentReversePosition = 0;
					for (int i = 0; i < positionNum; i++) {
						GeoCoder mGeoCoder = GeoCoder.newInstance();
						geoCodersList.add(i, mGeoCoder);
					}
					isSearchCompleteFlag = TASK_RUNNING_REVERSE_POSITION;
				} else {
					isSearchCompleteFlag = TASK_COMPLETED;
				}
				break;

			case REVERSING_POSITION:// 反解析地址中
				if (progressDialog != null) {
					progressDialog.setProgress(values[1]);
				}
				break;

			case REVERSE_POSITION_OK:// 反解析地址完成
				isSearchCompleteFlag = TASK_COMPLETED;
				break;

			default:
				break;
		}
		super.onProgressUpdate(values);
	}

	/**
	 * 安全有效的拦截任务结束
	 */
	private void cancelMyTask() {
		// Setting the cancel state first makes both wait loops exit and makes late route and
		// geocode callbacks be ignored.
		isSearchCompleteFlag = TASK_CANCEL;
		if (routeOverlay != null) {
			routeOverlay.removeFromMap();
		}
		cancel(true);
		doFinallyWork();
		if (taskListener != null) {
			taskListener.searchAsyncTask(false, drivingCitySet);
		}
	}

	/**
	 * 安全有效的对所使用的资源进行释放
	 * onCancelled方法在doInBackground完成之后被调用，而onPostExecute则不会被调用；{@link #cancelMyTask()}
	 * onPostExecute方法用的前提必须是doInBackground执行完毕且 AsyncTask 没有被取消；
	 */
	private void doFinallyWork() {
		// Releases the dialog and route search once and clears the fields, so a second call does
		// not release them again; every reverse geocoder of the steps is destroyed too.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog = null;
		}
		if (driverSearch != null) {
			driverSearch.destroy();
			driverSearch = null;
		}
		if (geoCodersList != null) {
			for (GeoCoder mGeoCoder : geoCodersList) {
				mGeoCoder.destroy();
			}
		}
		super.onCancelled();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CU_T.getInstance().showToast(context, "已取消加载");
			cancelMyTask();
		}
		// Returning true consumes every key, so the back key does not dismiss the dialog by
		// itself; cancelMyTask closes it instead.
		return true;
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (isSearchCompleteFlag == TASK_CANCEL) {// 任务取消
		} else {
			// A null result or any error code, an ambiguous address included, ends the task with
			// false.
			if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				CU_T.getInstance().showToast(context, "抱歉,未找到相匹配的路线");
				cancelMyTask();
				cancel(true);
			} else {
				// Only the first proposed route is drawn and reverse geocoded.
				DrivingRouteLine routeLine = result.getRouteLines().get(0);
				drivingStepList = routeLine.getAllStep();
				routeOverlay.setData(routeLine);
				publishProgress(SEARCH_ROUTE_OK);
			}
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (isSearchCompleteFlag == TASK_CANCEL) {// 任务取消
		} else {
			// Failed lookups are counted too, so every answer moves progress on. With 4 steps, the
			// first answer gives (1 + 1) × 100 / 4 = 50 percent, and the fourth brings the count
			// to 4 and reports completion.
			currentReversePosition++;
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();

				_2_CityBean cityData = getCityByAddress(addressComponent);
				if (cityData != null) {
					// The set keeps cities in the order the lookup answers arrive.
					drivingCitySet.add(cityData);
				}
			}
			if (currentReversePosition < positionNum) {
				publishProgress(REVERSING_POSITION, (currentReversePosition + 1) * 100 / positionNum);
			} else {
				publishProgress(REVERSE_POSITION_OK);
			}
		}
	}

	/**
	 * Maps an address to a row of the all-city table, or returns null when the address is null or
	 * no row matches.
	 */
	private _2_CityBean getCityByAddress(ReverseGeoCodeResult.AddressComponent addressComponent) {
		if (addressComponent == null) {
			return null;
		}

		_2_CityBean cityBean = new _2_CityBean();
		// Only the first two characters of the province and city are matched, so both names need
		// at least two characters; 四川省 becomes the prefix 四川.
		String province = addressComponent.province.substring(0, 2);
		String city = addressComponent.city.substring(0, 2);
		String cityStr = addressComponent.city;
		String district = addressComponent.district;

		// Selects rows whose column 1 starts with the province prefix or whose column 0 starts
		// with the city prefix, sorted by name (column 4) descending; the first match in that
		// order wins below.
		String sqlStr = "SELECT * FROM " + C.allCityTable.getName() + " WHERE " + C.allCityTable.getFiledArr()[1] + " LIKE '" + province + "%' " + " OR " + C.allCityTable.getFiledArr()[0] + " LIKE '" + city + "%' ORDER BY " + C.allCityTable.getFiledArr()[4] + " DESC ";
		ArrayList<String[]> cityDataList = Sql.queryList(C.sqlHelper, C.allCityTable, sqlStr);

		// A name the district starts with wins first (峨眉山市 is 峨眉山市, not 眉山). Only if none
		// matches are names checked against the full city string.
		for (int i = 0; i < cityDataList.size(); i++) {
			if (district.startsWith(cityDataList.get(i)[4])) {
				cityBean.target_code = cityDataList.get(i)[3];
				cityBean.target_name = cityDataList.get(i)[4];
				cityBean.target_lat = cityDataList.get(i)[8];
				cityBean.target_lng = cityDataList.get(i)[9];
				return cityBean;
			}
		}
		for (int i = 0; i < cityDataList.size(); i++) {
			if (cityStr.contains(cityDataList.get(i)[4])) {
				cityBean.target_code = cityDataList.get(i)[3];
				cityBean.target_name = cityDataList.get(i)[4];
				cityBean.target_lat = cityDataList.get(i)[8];
				cityBean.target_lng = cityDataList.get(i)[9];
				return cityBean;
			}
		}
		return null;
	}

	private SearchAsyncTaskListener taskListener;

	/**
	 * Receives true and the collected cities after a full run, or false with the cities gathered
	 * so far after a failure or cancel.
	 */
	public interface SearchAsyncTaskListener {
		void searchAsyncTask(boolean isSearchComplete, Set<_2_CityBean> drivingCitySet);
	}

}
