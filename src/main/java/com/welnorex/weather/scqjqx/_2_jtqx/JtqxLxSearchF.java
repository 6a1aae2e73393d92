/*
 * Shows a driving route on a Baidu map and puts a weather marker on each city along it. When the
 * fragment arguments carry a target coordinate, the map view is built centred on C.lat/C.lon and a
 * route search runs from that point to the target. On success the route's cities are posted to the
 * weather service, and the reply is paired with them by position to become marker data. A worker
 * thread draws one icon per item and sends the marker options back through the handler, which
 * swaps old markers for new ones on the main thread. Tapping a marker opens MapItemDetailA for
 * that city.
 */
package com.welnorex.weather.scqjqx._2_jtqx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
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
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import welnorex.api.baidu.map.BDMapZoomData;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

public class JtqxLxSearchF extends Fragment implements BaiduMap.OnMarkerClickListener {
    protected MapView mV_gis;
    protected BaiduMap baiduMap;
    /**
     * Reset to false before each search; the first item with a usable position sets it and
     * recentres the map, so one search recentres at most once.
     */
    protected boolean isCenter = false;
    private MapStatus mapStatus;
    private TextView tV_map_item_0, tV_map_item_1;
    private View viewCache;
    /**
     * Icons behind the current markers; refreshData recycles all of them before building the next
     * set.
     */
    private ArrayList<BitmapDescriptor> markerLayIconArrayList = new ArrayList<BitmapDescriptor>();
    private RefreshDataThread dataThread;
    /**
     * -1 means no target; a route is searched only when both coordinates are set.
     */
    protected double targetLatitude = -1;
    protected double targetLongitude = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key leaves the -1 default, so no route search starts.
            targetLatitude = bundle.getDouble("latitude", -1);
            targetLongitude = bundle.getDouble("longitude", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both are reset here because this view can be created more than once; old marker data
        // must not survive into a new map.
        isComplete = false;
        bdMapZoomDatas.clear();
        // Zoom 8 around C.lat/C.lon; the same point is also the route start in getCreatBDView.
        return this.getCreatBDView(container.getContext(), null, 8, C.lat, C.lon);
    }

    /**
     * Reuses the given MapView or makes a new one, makes this fragment its marker click listener,
     * and binds the shared marker view before any search can need it.
     */
    protected MapView getCreatBDView(Context context, MapView mV_bd, float zoom, double lat, double lon) {
        mV_gis = mV_bd == null ? new MapView(context) : mV_bd;
        baiduMap = mV_gis.getMap();
        baiduMap.setOnMarkerClickListener(this);
        mapStatus = new MapStatus.Builder()
                .zoom(zoom)
                .target(new LatLng(lat, lon))
                .build();
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.animateMapStatus(msu);
        // One view serves every marker: gisMarkerShow rewrites its two labels and the result is
        // snapshotted into an icon, so icons are made one at a time.
        viewCache = getActivity().getLayoutInflater().inflate(
                R.layout.qj_2_map_item, null);
        tV_map_item_0 = (TextView) viewCache.findViewById(R.id.tV_map_item_0);
        tV_map_item_1 = (TextView) viewCache.findViewById(R.id.tV_map_item_1);
        if (targetLatitude != -1 && targetLongitude != -1) {
            // temp 0 makes the markers show the current temperature.
            startSearch(new LatLng(lat, lon), new LatLng(targetLatitude, targetLongitude), 0);
        }
        return mV_gis;
    }

    /**
     * Clears every overlay and resets isCenter so the next results recentre the map; temp is
     * carried unchanged to the marker labels.
     */
    protected void startSearch(LatLng start, LatLng dest, final int temp) {
        baiduMap.clear();
        isCenter = false;
        JtqxLxSearchAsyncTask searchAsyncTask = new JtqxLxSearchAsyncTask(mV_gis.getContext(), new DrivingRouteOverlay(baiduMap), new JtqxLxSearchAsyncTask.SearchAsyncTaskListener() {
            @Override
            public void searchAsyncTask(boolean isRouteComplete, Set<_2_CityBean> drivingCitySet) {
                // Records whether the route search finished; weather is fetched only when it did.
                isComplete = isRouteComplete;
                if (isRouteComplete) {
                    updateRouteData(drivingCitySet, temp);
                }
            }
        });
        searchAsyncTask.execute(start, dest);
    }


    /**
     * An empty city set sends no request, so no progress dialog opens and the map stays as clear()
     * left it.
     */
    private void updateRouteData(Set<_2_CityBean> drivingCitySet, int temp) {
        if (drivingCitySet.size() > 0) {
            HttpUtilsUse httpUtils = new HttpUtilsUse();
            httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getRouteCityWeatherURL(),
                    UP.getInstance().getRouteCityWeatherParams(getActivity(), drivingCitySet), new MyRequestCallBack(drivingCitySet, temp),
                    C.token, true);
        }
    }

    /**
     * Keeps the city set that was sent, so each reply entry can be matched back to its city.
     */
    private class MyRequestCallBack extends RequestCallBack<String> {

        private Set<_2_CityBean> drivingCitySet;
        private int temp = 0;

        @Override
        public void onStart() {
            CU_T.getInstance().openProgressDialog(mV_gis.getContext(), null,
                    "正在获取沿线地点天气数据...");
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {

            Gson gson = new Gson();
            _2_JtqxBean weatherBean = gson.fromJson(responseInfo.result, _2_JtqxBean.class);
            // An unsuccessful reply or one without data goes to onFailure, which closes the dialog
            // and shows a toast.
            if (weatherBean.success && weatherBean.datas != null
                    && weatherBean.datas.size() != 0) {
                {
                    // The shared list is refilled here; showGis hands the worker a copy of it.
                    bdMapZoomDatas.clear();
                    int i = 0;
                    // Entry i of the reply belongs to the i-th city in the set's iteration order,
                    // so the reply needs at least as many entries as there are cities.
                    for (_2_CityBean cityBean : drivingCitySet) {
                        _2_JtqxDatasBean datasBean = weatherBean.datas.get(i);
                        // A coordinate that fails to parse is ignored and the item keeps its
                        // earlier values; refreshData skips any item with a latitude or longitude
                        // of 0.
                        try {
                            double latitude = Double.parseDouble(cityBean.target_lat);
                            double longitude = Double.parseDouble(cityBean.target_lng);
                            datasBean.latitude = latitude;
                            datasBean.longitude = longitude;
                        } catch (Exception e) {
                        }
                        datasBean.cityName = cityBean.target_name;
                        datasBean.cityCode = cityBean.target_code;
                        // Only entries with a zdsk block become markers, but i still advances.
                        // Example: for cities A, B, C where entry 1 lacks zdsk, markers appear for
                        // A and C, each with its own data.
                        if (datasBean.zdsk != null) {
                            datasBean.temp = datasBean.zdsk.temperature;
                            datasBean.weather = datasBean.zdsk.four_status;
                            datasBean.max_forecastTemp = datasBean.zdsk.max_forecastTemp;
                            datasBean.min_forecastTemp = datasBean.zdsk.min_forecastTemp;
                            bdMapZoomDatas.add(datasBean);
                        }
                        i++;
                    }
                    showGis(bdMapZoomDatas, temp);
                }
                CU_T.getInstance().closeProgressDialog();
            } else {
                onFailure(null, null);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            CU_T.getInstance().closeProgressDialog();
            CU_T.getInstance().showToast(mV_gis.getContext(), "数据获取失败");
        }

        public MyRequestCallBack(Set<_2_CityBean> drivingCitySet, int temp) {
            this.drivingCitySet = drivingCitySet;
            this.temp = temp;
        }

    }

    /**
     * temp 1 shows the forecast range: min 12 and max 20 give "温度:12℃-20℃". Values 0 and any other
     * show the current temperature. The same shared view is returned each time, and its drawing
     * cache is dropped so the next snapshot shows the new text.
     */
    protected View gisMarkerShow(BDMapZoomData zoomData, int temp) {
        _2_JtqxDatasBean bdCurrentData = (_2_JtqxDatasBean) zoomData;
        if (temp == 0) {
            tV_map_item_0.setText("温度:" + bdCurrentData.temp + "℃");
            tV_map_item_1.setText(bdCurrentData.weather);
        } else if (temp == 1) {
            tV_map_item_0.setText("温度:" + bdCurrentData.min_forecastTemp + "℃" + "-" + bdCurrentData.max_forecastTemp + "℃");
            tV_map_item_1.setText(bdCurrentData.weather);
        } else {
            tV_map_item_0.setText("温度:" + bdCurrentData.temp + "℃");
            tV_map_item_1.setText(bdCurrentData.weather);
        }
        viewCache.destroyDrawingCache();
        return viewCache;
    }

    /**
     * Opens the detail screen for this city by name and code.
     */
    protected void gisMarkerOnClick(BDMapZoomData zoomData) {
        _2_JtqxDatasBean datasBean = (_2_JtqxDatasBean) zoomData;
        Intent intent = new Intent(getActivity(), MapItemDetailA.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cityName", datasBean.cityName);
        intent.putExtra("cityCode", datasBean.cityCode);
        startActivity(intent);
    }

    /**
     * interrupt() only sets a flag. Because refreshData is synchronized, a new worker waits until
     * an older one has finished.
     */
    protected void showGis(List<BDMapZoomData> nowUseList, int temp) {
        if (dataThread != null) {
            dataThread.interrupt();
            dataThread = null;
        }
        // The thread works on its own copy, as the main thread refills the lists it is given.
        dataThread = new RefreshDataThread(new ArrayList<BDMapZoomData>(nowUseList), temp);
        dataThread.start();
    }

    /**
     * Set by the route search listener from its result.
     */
    protected boolean isComplete = false;
    protected List<BDMapZoomData> bdMapZoomDatas = new ArrayList<BDMapZoomData>();
    /**
     * Markers the handler added last time, kept so the next batch can remove them first.
     */
    ArrayList<Marker> MarList = new ArrayList<Marker>();
    /**
     * Bound to the looper of the thread that constructs the fragment, so marker changes run there
     * rather than on the worker.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings({"unchecked", "null"})
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the fragment has no activity, the message is dropped.
            if (getActivity() == null)
                return;
            switch (msg.what) {
                // 500 is the code refreshData sends; "markerList" and "dataList" have equal length
                // and matching order.
                case 500:
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                    if (hashMap != null) {
                        List<OverlayOptions> overlayOptions = (List<OverlayOptions>) hashMap.get("markerList");
                        List<BDMapZoomData> mapZoomDatas = (List<BDMapZoomData>) hashMap.get("dataList");
                        int i = 0;
                        // Old markers are removed first, and removal errors are ignored.
                        for (Marker mar : MarList) {
                            if (mar != null) {
                                try {
                                    mar.remove();
                                } catch (Exception e) {
                                }
                            }
                        }
                        MarList.clear();
                        for (OverlayOptions overlayOption : overlayOptions) {
                            try {
                                Marker marker = (Marker) baiduMap.addOverlay(overlayOption);
                                MarList.add(marker);
                                Bundle bundle = new Bundle();
                                // Each marker carries its data item in its extra-info bundle;
                                // onMarkerClick reads it back from there.
                                bundle.putSerializable("data", mapZoomDatas.get(i));
                                marker.setExtraInfo(bundle);
                            } catch (Exception e) {
                            } catch (Error e) {
                            } finally {
                                // i advances for every option, even a failed one, so each marker
                                // keeps the data item at its own index.
                                i++;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Runs refreshData once on the copied list with the label mode it was given.
     */
    private class RefreshDataThread extends Thread {
        private List<BDMapZoomData> nowUseList;
        private int temp = 0;

        public RefreshDataThread(List<BDMapZoomData> nowUseList, int temp) {
            super();
            this.nowUseList = nowUseList;
            this.temp = temp;
        }

        @Override
        public void run() {
            refreshData(nowUseList, temp);
        }

    }

    /**
     * Runs on the worker thread, one thread at a time, as all share the icon list and the marker
     * view. It recycles the icons of the previous result before building new ones. A null or
     * empty list therefore clears the icons and posts nothing.
     */
    private synchronized void refreshData(List<BDMapZoomData> nowUseList, int temp) {
        try {
            for (BitmapDescriptor bd : markerLayIconArrayList) {
                if (bd != null) {
                    bd.recycle();
                }
            }
            markerLayIconArrayList.clear();
            if (nowUseList == null || nowUseList.size() == 0) {
                return;
            }
            List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
            List<BDMapZoomData> mapZoomDatas = new ArrayList<BDMapZoomData>();
            for (BDMapZoomData zoomData : nowUseList) {
                // Items at exactly 0 latitude or longitude get no marker.
                if (zoomData.latitude == 0 || zoomData.longitude == 0) {
                    continue;
                }
                LatLng ll = new LatLng(zoomData.latitude, zoomData.longitude);
                if (!isCenter) {
                    isCenter = true;
                    mapStatus = new MapStatus.Builder().target(ll).build();
                    MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mapStatus);
                    if (baiduMap != null)
                        baiduMap.animateMapStatus(msu);
                }
                BitmapDescriptor bd = null;
                try {
                    // A failed snapshot stops the loop, but icons already made are still posted.
                    bd = BitmapDescriptorFactory.fromView(gisMarkerShow(zoomData, temp));
                } catch (Exception e) {
                    break;
                } catch (Error e) {
                    break;
                }
                if (bd != null) {
                    markerLayIconArrayList.add(bd);
                    // Anchor (0, 1) puts the icon's bottom-left corner on the point; the maximum
                    // zIndex draws it above other overlays.
                    OverlayOptions overlayOption = new MarkerOptions().position(ll).icon(bd).anchor(0f, 1f).zIndex(Integer.MAX_VALUE);
                    overlayOptions.add(overlayOption);
                    // Items are added only when an icon exists, which keeps both lists aligned by
                    // index.
                    mapZoomDatas.add(zoomData);
                }
            }
            // With no icons nothing is posted, and the markers already on the map stay.
            if (overlayOptions.size() != 0) {
                Message message = Message.obtain();
                message.what = 500;
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("markerList", overlayOptions);
                hashMap.put("dataList", mapZoomDatas);
                message.obj = hashMap;
                handler.sendMessage(message);
            }

        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    /**
     * Always returns true, consuming the tap; a marker with no "data" bundle does nothing.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle bundle = marker.getExtraInfo();
        if (bundle != null && bundle.containsKey("data")) {
            BDMapZoomData zoomData = (BDMapZoomData) bundle.getSerializable("data");
            if (zoomData != null) {
                gisMarkerOnClick(zoomData);
            }
        }
        return true;
    }


    @Override
    public void onPause() {
        // The worker is interrupted and dropped before the map view pauses; the MapView calls here
        // follow the fragment's own lifecycle.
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
