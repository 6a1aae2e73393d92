/*
 * Shows a Baidu map and puts a marker on it for each data item that falls inside the visible
 * screen area. Subclasses must call initBDViews first, then startShowGis, which runs a short
 * countdown and then passes the current map status to gisStatusChange; after that, subclasses pass
 * data lists to showGis. onMapDrawFrame records where the four screen corners lie on the map on
 * every frame, and refreshData reads those corners to filter items. Subclasses provide each
 * marker's view through gisMarkerShow and handle taps through gisMarkerOnClick.
 */
package com.welnorex.weather.scqjqx._0_tqqs;

import android.app.Activity;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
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

import welnorex.api.baidu.map.BDMapZoomData;

public abstract class MapZoomActivity extends Activity implements BaiduMap.OnMapDrawFrameCallback,BaiduMap.OnMarkerClickListener{
	protected BaiduMap baiduMap;
	protected MapView mV_gis;
	protected boolean isCenter = false;
	protected MapStatus mapStatus;
	
	/**
	 * Lowered to zero by each countdown and never restored by this class, so a later countdown
	 * starts from whatever value is left unless a subclass sets it again.
	 */
	protected int myTimeLast_num = 10;
	/**
	 * Set while a countdown is pending, so repeat calls start no second task; only onPostExecute
	 * clears it.
	 */
	private boolean hasTaskRun;
	private MyTimeLastAsyncTask myTimeLastAsyncTask;
	
	private refreshDataThread dataThread;
	
	/**
	 * Map positions of the screen corners, updated on every drawn frame and null until the first
	 * one; refreshData places no markers while any of them is null.
	 */
	private LatLng ltP;
	private LatLng lbP;
	private LatLng rtP;
	private LatLng rbP;
	
	private ArrayList<BitmapDescriptor> markerLayIconArrayList = new ArrayList<>();
	private ArrayList<OverlayOptions> markerArrayList = new ArrayList<>();
	
	/**
	 * Pixel size used for the corner points rather than the view's measured size; the six-argument
	 * initBDViews replaces these defaults.
	 */
	private int screenWidth = 800;
	private int screenHeight = 1280;
	
	protected void initBDViews(int mapViewId,float zoomLevel,double latitude,double longitude){
		initBDViews(mapViewId,zoomLevel,latitude,longitude,800,1280);
	}
	
	/**
	 * Must run before every other method here, because it sets mV_gis and baiduMap and registers
	 * this activity for frame and marker-click callbacks.
	 */
	protected void initBDViews(int mapViewId,float zoomLevel,double latitude,double longitude,int screenWidth,int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		mV_gis = (com.baidu.mapapi.map.MapView) findViewById(mapViewId);
		baiduMap = mV_gis.getMap();
		baiduMap.setOnMapDrawFrameCallback(this);
		baiduMap.setOnMarkerClickListener(this);
		
		mapStatus = new MapStatus.Builder().zoom(zoomLevel).target(new LatLng(latitude, longitude)).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		baiduMap.animateMapStatus(mapStatusUpdate);
	}
	
	protected void startMyTimeLastAsyncTask(){
		if (!hasTaskRun) {
			hasTaskRun = true;
			if (myTimeLastAsyncTask != null) {
				myTimeLastAsyncTask.cancel(true);
				myTimeLastAsyncTask = null;
			}
			myTimeLastAsyncTask = new MyTimeLastAsyncTask();
			myTimeLastAsyncTask.execute();
		}
	}
	
	private class MyTimeLastAsyncTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// With myTimeLast_num at 10 this sleeps 10 × 135 ms, about 1.35 s; at zero or below it
			// returns at once.
			while (myTimeLast_num > 0) {
				SystemClock.sleep(135);
				myTimeLast_num--;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Once the activity is finishing the callback is skipped, and hasTaskRun stays set, so
			// no further countdown can start.
			if (!isFinishing()) {
				// Passes mapStatus as it is now, which refreshData may already have replaced with
				// a status that holds only a centre.
				gisStatusChange(mapStatus);
				hasTaskRun = false;
			}
		}
	}
	
	protected void startShowGis(boolean isHasData){
		if (isHasData) {			
			startMyTimeLastAsyncTask();
		}
	}
	
	/**
	 * Each call posts the refresh for the given list to the UI thread, where the map and the marker
	 * lists are used, so refreshes run one after another, never beside each other.
	 */
	protected void showGis(final ArrayList<BDMapZoomData> nowUseList) {
		if (dataThread != null) {
			dataThread.interrupt();
			dataThread = null;
		}
		dataThread = new refreshDataThread(nowUseList);
		mV_gis.post(dataThread);
	}
	
	private class refreshDataThread extends Thread{
		private ArrayList<BDMapZoomData> nowUseList;
		public refreshDataThread(ArrayList<BDMapZoomData> nowUseList) {
			this.nowUseList = nowUseList;
		}
		
		@Override
		public void run() {
			refreshData(nowUseList);
		}
	}
	
	/**
	 * Runs on the UI thread; it clears the map, then recycles and forgets the icons from the last
	 * pass before building new ones.
	 */
	private void refreshData(final ArrayList<BDMapZoomData> nowUseList){
		try {	
			baiduMap.clear();
			markerArrayList.clear();
			for (BitmapDescriptor bitmapDescriptor : markerLayIconArrayList) {
				if (bitmapDescriptor != null) {
					bitmapDescriptor.recycle();
				}
			}
			
			markerLayIconArrayList.clear();
			
			// Without corners from a drawn frame, or with a null or empty list, the map stays
			// cleared and gets no markers.
			if (ltP != null && lbP != null && rtP != null && rbP != null && nowUseList != null && nowUseList.size() != 0) {
				// Bounds are the min and max over all four corners, so they still hold when the
				// map is rotated; with corner longitudes 116.2 and 116.5, an item at 116.3 passes
				// and one at exactly 116.5 fails the strict test.
				double lon_max = Math.max(Math.max(ltP.longitude, lbP.longitude), Math.max(rtP.longitude, rbP.longitude));
				double lon_min = Math.min(Math.min(ltP.longitude, lbP.longitude), Math.min(rtP.longitude, rbP.longitude));
				
				double lat_max = Math.max(Math.max(ltP.latitude, lbP.latitude), Math.max(rtP.latitude, rbP.latitude));
				double lat_min = Math.min(Math.min(ltP.latitude, lbP.latitude), Math.min(rtP.latitude, rbP.latitude));
				for (BDMapZoomData data : nowUseList) {
					// Items with a latitude or longitude of exactly 0 are skipped.
					if (data.latitude != 0 && data.longitude != 0 && lon_max>data.longitude && lon_min<data.longitude
							&& lat_max>data.latitude && lat_min<data.latitude) {
						LatLng latLng = new LatLng(data.latitude, data.longitude);
						// Only the first in-bounds item in the activity's life recentres the map,
						// because isCenter is never cleared.
						if(!isCenter){
						    isCenter = true;
							mapStatus = new MapStatus.Builder().target(latLng).build();
							MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
							baiduMap.animateMapStatus(mapStatusUpdate);
						}
						// A marker that fails to build is ignored, so the remaining items still
						// get markers.
						try {
							BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(gisMarkerShow(data));
							markerLayIconArrayList.add(bitmapDescriptor);
							// Anchor (0, 1) pins the icon's bottom-left corner to the position;
							// the descriptor is kept so the next pass can recycle it.
							OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor).anchor(0f, 1f).zIndex(7);
							markerArrayList.add(overlayOptions);
							Marker marker = (Marker) baiduMap.addOverlay(overlayOptions);
							Bundle bundle = new Bundle();
							// onMarkerClick reads the item back under this same key.
							bundle.putSerializable("data", data);
							marker.setExtraInfo(bundle);
						} catch (Exception | Error e) {
						}
					}
				}
			}	
		} catch (Exception e) {
		}
	}
	
	protected abstract View gisMarkerShow(BDMapZoomData data);
	
	@Override
	public void onMapDrawFrame(GL10 gl, MapStatus drawingMapStatus) {
		// Converts the four corner pixels, set by screenWidth and screenHeight, into the map
		// positions that refreshData filters against.
		Projection projection = baiduMap.getProjection();
		if (baiduMap.getProjection() != null) {
			ltP = projection.fromScreenLocation(new Point(0, 0));
			lbP = projection.fromScreenLocation(new Point(0, screenHeight));
			rtP = projection.fromScreenLocation(new Point(screenWidth, 0));
			rbP = projection.fromScreenLocation(new Point(screenWidth, screenHeight));
		}
	}
	
	protected abstract void gisStatusChange(MapStatus mapStatus);

	@Override
	public boolean onMarkerClick(Marker marker) {
		BDMapZoomData data = (BDMapZoomData) marker.getExtraInfo().getSerializable("data");
		if (data != null) {
			gisMarkerOnClick(data);
		}
		// Returning true marks the tap as handled, even when no data was attached.
		return true;
	}
	
	protected abstract void gisMarkerOnClick(BDMapZoomData data);
	
	@Override
	protected void onPause() {
		// The refresh runs on the UI thread, so none is under way while the map view pauses.
		if (dataThread != null) {
			dataThread.interrupt();
			dataThread = null;
		}
		mV_gis.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Keeps the MapView's lifecycle in step with the activity's.
		mV_gis.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mV_gis.onDestroy();
		super.onDestroy();
	}
}
