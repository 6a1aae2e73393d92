/*
 * Base fragment that shows a subclass's data items as markers on a Baidu map, keeping only items
 * inside the area now on screen. initBDViews must run first, with the fragment's root view, to
 * bind the MapView, register the frame and marker-click callbacks and animate to the start
 * position. Each drawn frame stores the coordinates of four screen corners, and refreshData,
 * posted by showGis, uses them as a bounding box. After startShowGis(true), each finished map move
 * restarts a countdown of ten 135 ms steps, and only when it runs out is the latest MapStatus
 * passed to gisStatusChange.
 */
package welnorex.api.baidu.map;

import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 基于百度地图的多数据地图显示基类
 */
public abstract class BDMapZoomFragment extends Fragment
		implements BaiduMap.OnMapDrawFrameCallback, BaiduMap.OnMarkerClickListener {

	protected BaiduMap baiduMap; // gis地图操作集合
	/**
	 * A subclass can set this back to false so the next refresh centers on its first drawn marker.
	 */
	protected boolean isCenter = false; //是否已经居中过
	protected MapView mV_gis;

	/********
	 * gis
	 *********/
	private MyTimeLastAsyncTask myTimeLastAsyncTask; //用于记录地图操作

	/**
	 * Latest map status from init, finished moves or centering; this is what the countdown
	 * reports.
	 */
	private MapStatus mapStatus; // 缩略图各操作状态

	/**
	 * Lowered on the AsyncTask worker thread and set back to 10 by each finished move; ten steps
	 * of 135 ms give about 1350 ms with no move before a report.
	 */
	private int myTimeLast_num = 10;

	private refreshDataThread dataThread; //刷新数据线程

	/**
	 * While true, startMyTimeLastAsyncTask starts nothing, so a single countdown at a time carries
	 * the pending report.
	 */
	private boolean hasTaskRun;

	private ArrayList<BitmapDescriptor> markerLayIconArrayList = new ArrayList<BitmapDescriptor>(); //存储图标位图
	private ArrayList<OverlayOptions> markerArrayList = new ArrayList<OverlayOptions>(); //marker配置列表

	/**
	 * Used to project the corners; the box covers the map view only when these match the view's
	 * real pixel size.
	 */
	private int screenWidth = 800;//屏幕宽度
	private int screenHeight = 1280;//屏幕高度

	private LatLng ltP;//左上角坐标
	private LatLng lbP;//左下角坐标
	private LatLng rtP;//右上角坐标
	/**
	 * All four stay null until the first frame is drawn, and refreshData places no markers until
	 * then.
	 */
	private LatLng rbP;//右下角坐标

	/**
	 * 初始化地图
	 *
	 * @param view 视图根节点
	 * @param viewId    地图控件ID
	 * @param zoomLevel 放大级别
	 * @param x         纬度
	 * @param y         经度
	 */
	protected void initBDViews(View view, int viewId, float zoomLevel, double x, double y) {
		// Falls back to 800 x 1280 as the screen size for the visible-area box.
		initBDViews(view, viewId, zoomLevel, x, y, 800, 1280);
	}

	/**
	 * 初始化地图
	 *
	 * @param view    视图根节点
	 * @param viewId       地图控件ID
	 * @param zoomLevel    放大级别
	 * @param x            纬度
	 * @param y            经度
	 * @param screenWidth  用于计算可视区域的屏幕宽度（默认：800）
	 * @param screenHeight 用于计算可视区域的屏幕高度（默认：1280）
	 */
	protected void initBDViews(View view, int viewId, float zoomLevel, double x, double y, int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		//初始化gis图
		mV_gis = (MapView) view.findViewById(viewId);
		baiduMap = mV_gis.getMap();
		baiduMap.setOnMapDrawFrameCallback(this);
		baiduMap.setOnMarkerClickListener(this);
		mapStatus = new MapStatus.Builder().zoom(zoomLevel).target(new LatLng(x, y)).build();
		MapStatusUpdate mapUpd = MapStatusUpdateFactory.newMapStatus(mapStatus);
		baiduMap.animateMapStatus(mapUpd);
	}

	/***********************************************************
	 * 框体变化控制器
	 ************************************************************/

	private void startMyTimeLastAsyncTask() {
		if (!hasTaskRun) {
			hasTaskRun = true;
			// Reached only after the earlier task has reported, so this cancel stops no running
			// work.
			if (myTimeLastAsyncTask != null) {
				myTimeLastAsyncTask.cancel(true);
				myTimeLastAsyncTask = null;
			}
			myTimeLastAsyncTask = new MyTimeLastAsyncTask();
			myTimeLastAsyncTask.execute();
		}
	}

	/**
	 * 开启显示gis控制
	 */
	protected void startShowGis(boolean isShowGis) {
		if (isShowGis) {
			baiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
			// The counter is not reset here, so after an earlier countdown has reached 0 the new
			// task reports almost at once.
			startMyTimeLastAsyncTask();
		} else {
			// Finished moves then start no countdowns; a countdown already running still reports.
			baiduMap.setOnMapStatusChangeListener(onMapStatusNoChangeListener);
		}
	}

	/******
	 *缩略图各操作操作监听
	 ******/
	private BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
		@Override
		public void onMapStatusChangeStart(MapStatus arg0) {
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus arg0) {
			mapStatus = arg0;
			// Reset before the start call, so a new countdown starts from 10 and a running one
			// begins again from 10: the report is delayed until the map settles.
			myTimeLast_num = 10;
			startMyTimeLastAsyncTask();
		}

		@Override
		public void onMapStatusChange(MapStatus arg0) {
		}
	};

	private BaiduMap.OnMapStatusChangeListener onMapStatusNoChangeListener = new BaiduMap.OnMapStatusChangeListener() {

		@Override
		public void onMapStatusChangeStart(MapStatus arg0) {
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus arg0) {
		}

		@Override
		public void onMapStatusChange(MapStatus arg0) {
		}
	};

	/**
	 * 监测当前框选是否有操作
	 */
	private class MyTimeLastAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			while (myTimeLast_num > 0) {
				// A finished move during the loop sets the counter back to 10, so the loop ends
				// only after 10 steps with no move.
				SystemClock.sleep(135);
				myTimeLast_num--;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// When the fragment has no activity, nothing is reported and hasTaskRun stays true, so
			// no later countdown starts.
			if (getActivity()!=null) {
				//监测框是变化
				gisStatusChange(mapStatus);
				hasTaskRun = false;
			}
		}
	}

	/***********************************************************
	 * 显示gis图数据控制器
	 ***********************************************************/
	protected void showGis(ArrayList<BDMapZoomData> nowUseList) {
		// The refresh is posted to the UI thread, where the map and the marker lists are used, so
		// refreshes run one after another, never beside each other.
		if (dataThread != null) {
			dataThread.interrupt();
			dataThread = null;
		}
		dataThread = new refreshDataThread(nowUseList);
		mV_gis.post(dataThread);
	}

	/**
	 * 更新gis图刷新
	 */
	private void refreshData(ArrayList<BDMapZoomData> nowUseList) {
		// Runs on the UI thread. Any exception is swallowed and can leave the map partly drawn.
		try {
			//移除所有marker
			baiduMap.clear();
			markerArrayList.clear();
			//释放所有图标位图
			for (BitmapDescriptor bmp : markerLayIconArrayList) {
				if (bmp != null) {
					bmp.recycle();
				}
			}
			markerLayIconArrayList.clear();
			// Before the first frame, or with a null or empty list, the map is only cleared.
			if (ltP != null && lbP != null && rtP != null && rbP != null) {
				if (nowUseList != null && nowUseList.size() != 0) {
					//图中最大、下、左、右、经纬度
					double longitudeMax = Math.max(Math.max(ltP.longitude, lbP.longitude), Math.max(rtP.longitude, rbP.longitude));
					double longitudeMin = Math.min(Math.min(ltP.longitude, lbP.longitude), Math.min(rtP.longitude, rbP.longitude));
					double latitudeMax = Math.max(Math.max(ltP.latitude, lbP.latitude), Math.max(rtP.latitude, rbP.latitude));
					double latitudeMin = Math.min(Math.min(ltP.latitude, lbP.latitude), Math.min(rtP.latitude, rbP.latitude));
					for (BDMapZoomData gisData : nowUseList) {
						// Items left at the default 0 for latitude or longitude are skipped.
						if (gisData.latitude != 0 && gisData.longitude != 0) {
							// The bounds are strict: with longitudes 116.3 to 116.5, an item at
							// 116.4 is drawn and one at exactly 116.5 is not.
							if (longitudeMax > gisData.longitude && longitudeMin < gisData.longitude && (latitudeMax > gisData.latitude && latitudeMin < gisData.latitude)) {
								LatLng latlng = new LatLng(gisData.latitude, gisData.longitude);
								// The first item drawn while isCenter is false recenters the map,
								// using a status with a target and no zoom.
								if (!isCenter) {
									isCenter = true;
									mapStatus = new MapStatus.Builder().target(latlng).build();
									MapStatusUpdate mapUpd = MapStatusUpdateFactory.newMapStatus(mapStatus);
									baiduMap.animateMapStatus(mapUpd);
								}
								// The bitmap is kept so the next refresh can recycle it after
								// clearing the map.
								BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(gisMarkerShow(gisData));
								markerLayIconArrayList.add(markerIcon);
								//对marker实始化，设置经纬度、图标
								// 锚点X轴由左向右增加，Y轴由上而下增加
								OverlayOptions markerOption = new MarkerOptions()
										.position(latlng)//设置位置
										.icon(markerIcon)//设置图标样式
										.anchor(0, 1) //设置图标位移
										.zIndex(7); // 设置marker所在层级
								markerArrayList.add(markerOption);
								//将marker添加到地图上
								Marker marker = (Marker) baiduMap.addOverlay(markerOption);

								// onMarkerClick reads the item back from this bundle under the
								// same key.
								Bundle bundle = new Bundle();
								bundle.putSerializable("data", gisData);
								marker.setExtraInfo(bundle);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 摘要：具体描述GIS上的图像展示信息
	 *
	 * @param gisData
	 * @return View
	 */
	protected abstract View gisMarkerShow(BDMapZoomData gisData);

	/**
	 * 地图绘制回调，记录屏幕四角的地理坐标
	 */
	@Override
	public void onMapDrawFrame(GL10 arg0, MapStatus arg1) {
		Projection pj = baiduMap.getProjection();
		// Each frame, including those during a move, projects the corners of a screenWidth by
		// screenHeight rectangle from the top left.
		if (baiduMap.getProjection() != null) {
			//这里获取的仅为左上角、左下角、右下角、右上角个屏幕角端点的地理坐标。
			ltP = pj.fromScreenLocation(new Point(0, 0));
			lbP = pj.fromScreenLocation(new Point(0, screenHeight));
			rtP = pj.fromScreenLocation(new Point(screenWidth, 0));
			rbP = pj.fromScreenLocation(new Point(screenWidth, screenHeight));
		}
	}

	/**
	 * gis点标点击监听
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Markers placed by refreshData carry their item; returning true marks the click as
		// handled.
		BDMapZoomData gisData = (BDMapZoomData) marker.getExtraInfo().getSerializable("data");
		if (gisData != null) {
			gisMarkerOnClick(gisData);
		}
		return true;
	}

	/**
	 * 监听gis地图本身发生变化事件
	 *
	 * @param mapStatus
	 */
	protected abstract void gisStatusChange(MapStatus mapStatus);

	/**
	 * gis地图点击监听
	 *
	 * @param gisData
	 */
	protected abstract void gisMarkerOnClick(BDMapZoomData gisData);

	/**
	 * 刷新gis显示数据线程
	 */
	private class refreshDataThread extends Thread {

		private ArrayList<BDMapZoomData> nowUseList;

		public refreshDataThread(ArrayList<BDMapZoomData> nowUseList) {
			this.nowUseList = nowUseList;
		}

		@Override
		public void run() {
			// Runs on the UI thread through View.post; it is not started as a separate thread.
			refreshData(nowUseList);
		}
	}

	@Override
	public void onPause() {
		// Drops the reference to a pending refresh, then pauses the map view with the fragment.
		if (dataThread != null) {
			dataThread.interrupt();
			dataThread = null;
		}
		mV_gis.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mV_gis.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mV_gis.onDestroy();
		super.onDestroy();
	}

}
