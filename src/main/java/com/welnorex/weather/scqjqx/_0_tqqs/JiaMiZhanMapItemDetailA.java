/*
 * Shows one station's current readings in a pull-to-refresh screen. initViews binds the views,
 * draws a reduced background and sizes the sun row. It then sets the title from the cityName extra
 * and calls onRefresh once, so data loads on open. Every refresh posts the cityCode extra to the
 * server. The shared callback does one of three things: it stores a customized flag in the saved
 * device auth and shows a prompt, it passes the first data entry to refreshViews, or it falls
 * through to onFailure. The background bitmap is kept in a field so onDestroy can recycle it.
 */
package com.welnorex.weather.scqjqx._0_tqqs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean._2_JtqxBean;
import com.welnorex.weather.scqjqx.bean._2_JtqxDatasBean;
import com.welnorex.weather.scqjqx.bean._2_JtqxTimeBean;
import com.welnorex.weather.scqjqx.bean._2_JtqxZdskBean;
import com.welnorex.weather.scqjqx.bean.qj_main_DeviceAuthBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.tools.ActivationUtils;
import com.welnorex.weather.scqjqx.tools.CU_T;

import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

public class JiaMiZhanMapItemDetailA extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeLayout;
    private LinearLayout lL_sun;
    private ImageView iV_main_bg;
    private Bitmap bmp_bg_main;
    private TextView tV_title,tV_city, tV_sun_start, tV_sun_end,tV_item_0, tV_item_1, tV_item_2, tV_item_3, tV_item_4, tV_item_5, tV_item_6, tV_item_7,tv_day_rain;

    private ImageView iV_back;    //后退按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qj_0_jiamizhanmap_item_detail_a);
        initViews();
    }

    private void initViews() {
    	tv_day_rain=(TextView)findViewById(R.id.tv_day_rain);
    	tV_title=(TextView)findViewById(R.id.tV_title);
        tV_city = (TextView) findViewById(R.id.tV_city);
        tV_sun_start = (TextView) findViewById(R.id.tV_sun_start);
        tV_sun_end = (TextView) findViewById(R.id.tV_sun_end);

        tV_item_0 = (TextView) findViewById(R.id.tV_item_0);
        tV_item_1 = (TextView) findViewById(R.id.tV_item_1);
        tV_item_2 = (TextView) findViewById(R.id.tV_item_2);
        tV_item_3 = (TextView) findViewById(R.id.tV_item_3);
        tV_item_4 = (TextView) findViewById(R.id.tV_item_4);
        tV_item_5 = (TextView) findViewById(R.id.tV_item_5);
        tV_item_6 = (TextView) findViewById(R.id.tV_item_6);
        tV_item_7 = (TextView) findViewById(R.id.tV_item_7);
        iV_back = (ImageView) findViewById(R.id.iV_back);
        iV_main_bg = (ImageView) findViewById(R.id.iV_main_bg);
        lL_sun=(LinearLayout)findViewById(R.id.lL_sun);

        // Decoded through CU_T with 480 and 800 as its size arguments; the result is recycled in
        // onDestroy.
        bmp_bg_main = CU_T.getInstance().getSmallBmpFromResource(this, R.drawable.qj_detail_bg, 480, 800);
        iV_main_bg.setImageBitmap(bmp_bg_main);
        LinearLayout.LayoutParams layoutParams2=(LinearLayout.LayoutParams) lL_sun.getLayoutParams();
        // Height keeps an 80:600 ratio to the usable width, which is screen width less 20dp. On a
        // 1080 px screen where 20dp is 60 px, that gives 1020 / 600 * 80 = 136 px. The division is
        // done in float before the cast.
        layoutParams2.height = (int) (((float) (C.screenWidth - CU_T.getInstance().dip2px(this, 20))) / 600
                * 80);
        lL_sun.setLayoutParams(layoutParams2);
        
        
        
        
        iV_back.setOnClickListener(this);
        String cityName = getIntent().getStringExtra("cityName");
        tV_title.setText(cityName);
        tV_city.setText("站点:" + cityName);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.qj_refresh_1,
                R.color.qj_refresh_2,
                R.color.qj_refresh_3,
                R.color.qj_refresh_4);
        // Starts the first load at the end of setup, after swipeLayout is bound, since updateData
        // uses it.
        onRefresh();
    }

    private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            Gson gson = new Gson();
            _2_JtqxBean trafficWeatherBean = gson.fromJson(responseInfo.result, _2_JtqxBean.class);
            // A non-empty customized value takes priority over any data. It is saved into the
            // device auth record, codes 002 and 003 each show their own prompt, and nothing is
            // displayed.
            if (trafficWeatherBean.success) {
                if (!TextUtils.isEmpty(trafficWeatherBean.customized)) {
                    qj_main_DeviceAuthBean deviceAuthBean = CU_T.getInstance().findDeviceAuth(JiaMiZhanMapItemDetailA.this);
                    deviceAuthBean.customized = trafficWeatherBean.customized;
                    CU_T.getInstance().saveDeviceAuth(JiaMiZhanMapItemDetailA.this, deviceAuthBean);
                    if (trafficWeatherBean.customized.equals("002")) {
                        ActivationUtils.getInstance()
                                .showActivationTips(JiaMiZhanMapItemDetailA.this, "发送短信至服务器激活客户端，本次操作将产生的费用由运营商收取。");
                    } else if (trafficWeatherBean.customized.equals("003")) {
                        ActivationUtils.getInstance()
                                .showCustomTips(JiaMiZhanMapItemDetailA.this, "每月仅需2元，即可随时查看探测站、趋势预报、每日天气解读、天气实景视频等。体验不一样的气象服务。现在定制,如果你已定制，请激活。");
                    }
                    swipeLayout.setRefreshing(false);
                    return;
                }
                // Only the first entry of datas is shown.
                if (trafficWeatherBean.datas != null && trafficWeatherBean.datas.size() != 0) {
                    refreshViews(trafficWeatherBean.datas.get(0));
                    swipeLayout.setRefreshing(false);
                    return;
                }
            }
            // An unsuccessful reply or empty datas is reported the same way as a network failure,
            // with null arguments.
            onFailure(null, null);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Stops the spinner and shows a failure toast. error and msg are not read here, which
            // lets onSuccess pass nulls.
            swipeLayout.setRefreshing(false);
            CU_T.getInstance().showToast(JiaMiZhanMapItemDetailA.this, "数据获取失败");
        }
    };

    private void refreshViews(_2_JtqxDatasBean datasBean) {
        _2_JtqxZdskBean zdskBean = datasBean.zdsk;
        _2_JtqxTimeBean timeBean = datasBean.time;
        // Missing sub-objects are replaced by new empty beans so the field reads below do not
        // dereference null.
        if(zdskBean==null){
        	zdskBean=new _2_JtqxZdskBean();
        }
        if(timeBean==null){
        	timeBean=new _2_JtqxTimeBean();
        }
       
        tV_sun_start.setText(zdskBean.sunset_one);
        tV_sun_end.setText(zdskBean.sunset_two);

        tV_item_0.setText(zdskBean.temperature+ "°C");
        tV_item_1.setText(zdskBean.sory_temp+ "°C");
        tV_item_2.setText(zdskBean.rain + "mm");
        tV_item_3.setText(zdskBean.day_rain + "mm");
        tV_item_4.setText(zdskBean.humidity + "%");
        tV_item_5.setText(zdskBean.wind_speed + "m/s");
        tV_item_6.setText(zdskBean.wind_direction_cn);
        tV_item_7.setText(timeBean.montor_festival);
        // issue_time is formatted with the pattern MM月dd日 and placed in front of the rain-total
        // label.
        tv_day_rain.setText(CU_T.getInstance().getFormatTime(timeBean.issue_time, "MM月dd日")+"降水总量");
    }

    @Override
    public void onRefresh() { //下拉刷新
        updateData(getIntent().getStringExtra("cityCode"));
    }

    private void updateData(String station) {
        // A pull gesture already shows the spinner, so it is switched on here only for the first
        // load from initViews.
        if (!swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(true);
        }
        HttpUtilsUse httpUtils = new HttpUtilsUse();
        // Posted with C.token; the same requestCallBack instance handles every refresh.
        httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getVideoInfoURL(), UP.getInstance().getVideoInfoParams(this, station), requestCallBack, C.token, true);
    }

    @Override
    protected void onDestroy() {
        // Recycled before super.onDestroy and set to null so it is not recycled twice.
        if (bmp_bg_main != null) {
            bmp_bg_main.recycle();
            bmp_bg_main = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back image registers this listener, so any click closes the screen.
        finish();    //销毁当前界面
    }
}
