/*
 * Shows the live weather of one route city chosen on the map. The city name and code come from
 * intent extras: the name fills the title and station label, and the code is posted with
 * single-city parameters on creation and on each swipe-to-refresh. The first entry of a successful
 * reply fills the views; any other reply stops the spinner and shows a toast.
 */
package com.welnorex.weather.scqjqx._2_jtqx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.tools.CU_T;

import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

public class MapItemDetailA extends Activity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView tV_item_0, tV_item_1, tV_item_2, tV_item_3, tV_item_4,
            tV_item_5, tV_item_6, tV_item_7, tV_title, tV_city;
    private ImageView iV_back, iV_main_bg;
    private TextView tV_sun_start, tV_sun_end, tv_day_rain;
    private LinearLayout lL_sun;
    private SwipeRefreshLayout swipeLayout;
    private Bitmap bmp_bg_main;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qj_2_map_item_detail_a);
        initViews();
    }

    private void initViews() {
        tv_day_rain = (TextView) this.findViewById(R.id.tv_day_rain);
        tV_title = (TextView) this.findViewById(R.id.tV_title);
        tV_city = (TextView) this.findViewById(R.id.tV_city);
        tV_sun_start = (TextView) this.findViewById(R.id.tV_sun_start);
        tV_sun_end = (TextView) this.findViewById(R.id.tV_sun_end);

        tV_item_0 = (TextView) this.findViewById(R.id.tV_item_0);
        tV_item_1 = (TextView) this.findViewById(R.id.tV_item_1);
        tV_item_2 = (TextView) this.findViewById(R.id.tV_item_2);
        tV_item_3 = (TextView) this.findViewById(R.id.tV_item_3);
        tV_item_4 = (TextView) this.findViewById(R.id.tV_item_4);
        tV_item_5 = (TextView) this.findViewById(R.id.tV_item_5);
        tV_item_6 = (TextView) this.findViewById(R.id.tV_item_6);
        tV_item_7 = (TextView) this.findViewById(R.id.tV_item_7);

        iV_back = (ImageView) this.findViewById(R.id.iV_back);
        iV_main_bg = (ImageView) this.findViewById(R.id.iV_main_bg);
        lL_sun = (LinearLayout) this.findViewById(R.id.lL_sun);
        // The background is decoded through CU_T from the detail screens' shared drawable.
        iV_main_bg.setImageBitmap(CU_T.getInstance().readBitMap(this, R.drawable.qj_detail_bg));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lL_sun.getLayoutParams();
        // Keeps the sun strip at a 600:80 ratio over the screen width less 20dp. Example: width
        // 1080px with 20dp = 60px gives 1020 / 600 * 80 = 136px.
        layoutParams.height = (int) ((C.screenWidth - CU_T.getInstance().dip2px(this, 20)) / 600f * 80);
        lL_sun.setLayoutParams(layoutParams);
        iV_back.setOnClickListener(this);
        tV_title.setText(this.getIntent().getStringExtra("cityName"));
        tV_city.setText("站点:" + this.getIntent().getStringExtra("cityName"));

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.qj_refresh_1,
                R.color.qj_refresh_2,
                R.color.qj_refresh_3,
                R.color.qj_refresh_4);
        // Called directly so data loads without a swipe; updateData turns the spinner on itself.
        onRefresh();
    }

    /**
     * A missing zdsk or time block is replaced with a new empty bean, so the lookups below do not
     * fail and the labels show that bean's default values.
     */
    private void refreshViews(_2_JtqxDatasBean datasBean) {
        _2_JtqxZdskBean realtimeBean = datasBean.zdsk;
        _2_JtqxTimeBean timeBean = datasBean.time;
        if (realtimeBean == null) {
            realtimeBean = new _2_JtqxZdskBean();
        }
        if (timeBean == null) {
            timeBean = new _2_JtqxTimeBean();
        }
        tV_sun_start.setText(realtimeBean.sunset_one);
        tV_sun_end.setText(realtimeBean.sunset_two);

        tV_item_0.setText(realtimeBean.temperature + "°C");
        tV_item_1.setText(realtimeBean.sory_temp + "°C");
        tV_item_2.setText(realtimeBean.rain + "mm");
        tV_item_3.setText(realtimeBean.day_rain + "mm");
        tV_item_4.setText(realtimeBean.humidity + "%");
        tV_item_5.setText(realtimeBean.wind_speed + "m/s");
        tV_item_6.setText(realtimeBean.wind_direction_cn);
        tV_item_7.setText(timeBean.montor_festival);
        // The issue time becomes a month/day label in front of the daily rain total.
        tv_day_rain.setText(CU_T.getInstance().getFormatTime(timeBean.issue_time, "MM月dd日") + "降水总量");
    }

    @Override
    public void onRefresh() {
        updateData(this.getIntent().getStringExtra("cityCode"));
    }

    private void updateData(String station) {
        // A swipe has already switched the spinner on; a direct call to onRefresh has not, so it
        // is switched on here.
        if (!swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(true);
        }
        HttpUtilsUse httpUtils = new HttpUtilsUse();
        // Same URL as the route request in JtqxLxSearchF, but with parameters for one station.
        httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getRouteCityWeatherURL(),
                UP.getInstance().getSingleCityWeatherParams(this, station), requestCallBack, C.token, true);
    }

    /**
     * A single callback instance serves every refresh.
     */
    private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            Gson gson = new Gson();
            _2_JtqxBean weatherBean = gson.fromJson(responseInfo.result, _2_JtqxBean.class);
            if (weatherBean.success && weatherBean.datas != null
                    && weatherBean.datas.size() != 0) {
                // Only the first entry is used, and the spinner stops only after the views are
                // filled.
                refreshViews(weatherBean.datas.get(0));
                swipeLayout.setRefreshing(false);
            } else {
                onFailure(null, null);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            swipeLayout.setRefreshing(false);
            CU_T.getInstance().showToast(MapItemDetailA.this, "数据获取失败");
        }
    };


    @Override
    protected void onDestroy() {
        if (bmp_bg_main != null) {
            bmp_bg_main.recycle();
            bmp_bg_main = null;
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Only the back image registers this listener, so a tap there closes the screen.
        this.finish();
    }


}
