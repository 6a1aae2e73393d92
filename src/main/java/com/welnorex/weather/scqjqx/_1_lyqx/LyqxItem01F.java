/*
 * Draws a temperature trend chart of up to seven forecast days. onCreate takes the forecast list
 * from the "forecast" argument, and onCreateView inflates the layout and hands that list to
 * openQushi. openQushi turns each non-null forecast into a qj_0_DayLineInfo and adds one
 * ScrollTempLine0 holding them to the llt_seven_yb container. When the list is missing or yields
 * no entries, nothing is added and the container stays empty.
 */
package com.welnorex.weather.scqjqx._1_lyqx;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean.qj_0_DayLineInfo;
import com.welnorex.weather.scqjqx.bean.qj_0_forecastBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.M;
import com.welnorex.weather.scqjqx.custom.ScrollTempLine0;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 內容：点击风景点的时候弹出的菜单栏信息：未来七天气温趋势页面
 */
public class LyqxItem01F extends Fragment {
    private LinearLayout llt_seven_yb;
    private ArrayList<qj_0_forecastBean> forecastBean;//数组--未来七天的预报
    private ArrayList<qj_0_DayLineInfo> lineInfoList;//趋势折线上每天对应的数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // bundle; without a "forecast" entry, forecastBean stays null and no chart is drawn.
        Serializable is = getArguments().getSerializable("forecast");
        if (is!=null) {
            forecastBean = (ArrayList<qj_0_forecastBean>) getArguments().getSerializable("forecast");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qj_1_lyqx_item_01_f, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        llt_seven_yb = (LinearLayout) view.findViewById(R.id.llt_seven_yb);
        // Runs on every onCreateView, so a recreated view gets a freshly built chart and a new
        // lineInfoList.
        openQushi(forecastBean, llt_seven_yb);
    }

    /**
     * 打开气温趋势信息
     *
     * @param aL_root
     */
    private void openQushi(ArrayList<qj_0_forecastBean> aL_root, LinearLayout llt_qushi) {
        if (null == aL_root || aL_root.size() == 0) return;
        lineInfoList = new ArrayList<>();
        int num = 0;
        // Caps the chart at seven days: ten forecasts give 7, four give 4.
        if (7 < aL_root.size()) num = 7;
        else num = aL_root.size();
        for (int i = 0; i < num; i++) {
            qj_0_forecastBean forecast = aL_root.get(i);
            if (forecast == null) {
                continue;
            }

            qj_0_DayLineInfo lineInfo = new qj_0_DayLineInfo();
            // A highest value that is not a number leaves max and value unset, and the day is
            // still added.
            try {
                float highest = Float.parseFloat(forecast.highest);
                lineInfo.setMax(highest);//设置整个图线的最大值
                lineInfo.setValue(highest);//设置圆圈的值
            } catch (Exception e) {
            }
            try {
                // In the same way, a non-numeric lowest leaves min unset.
                float lowest = Float.parseFloat(forecast.lowest);
                lineInfo.setMin(lowest);
            } catch (Exception e) {
            }
            lineInfo.setUnit("°");
            lineInfo.setWeek(forecast.week);

            String date = forecast.date;//20160609 ---06/09
            lineInfo.setDate(date);

            String oneStatu = forecast.one_code_cn;
            String twoStatus = forecast.two_code_cn;
            lineInfo.setDayStatus(oneStatu);
            lineInfo.setNightStatus(twoStatus);
            // "20160609" becomes "06/09"; a null or shorter date gives an empty time.
            if (date != null && date.length() >= 8) {
                lineInfo.setTime(date.substring(4, 6) + "/" + date.substring(6, 8));
            } else {
                lineInfo.setTime("");
            }
            String weatherTypeHigh = forecast.one_code;
            try {
                // one_code is used as an index into the day icon table. An index past the end, a
                // non-number or null falls back to the table's last icon. A negative index throws
                // inside the try and lands on the same fallback.
                int id = Integer.parseInt(weatherTypeHigh);
                if (id < M.weatherIconId_D_0.length) {
                    lineInfo.setMaxIcon(M.weatherIconId_D_0[id]);
                } else {
                    lineInfo.setMaxIcon(M.weatherIconId_D_0[M.weatherIconId_D_0.length - 1]);
                }
            } catch (Exception e) {
                lineInfo.setMaxIcon(M.weatherIconId_D_0[M.weatherIconId_D_0.length - 1]);
            }

            String weatherTypelow = forecast.two_code;
            try {
                // Same lookup for the night icon, using two_code and the night table.
                int id = Integer.parseInt(weatherTypelow);
                if (id < M.weatherIconId_N_0.length) {
                    lineInfo.setMinIcon(M.weatherIconId_N_0[id]);
                } else {
                    lineInfo.setMinIcon(M.weatherIconId_N_0[M.weatherIconId_N_0.length - 1]);
                }
            } catch (Exception e) {
                lineInfo.setMinIcon(M.weatherIconId_N_0[M.weatherIconId_N_0.length - 1]);
            }
            lineInfoList.add(lineInfo);
        }
        // Reached with an empty list when every entry in range was null.
        if (null == lineInfoList || lineInfoList.size() == 0) return;
        ScrollTempLine0 tempLine = new ScrollTempLine0(getActivity());
        tempLine.setData(lineInfoList);//添加数据
        tempLine.setWordSize(CU_T.getInstance().dip2px(getActivity(), 16));//字体大小inPx
        tempLine.setWordColor(Color.parseColor("#000000"));//字体颜色
        tempLine.setWeightBitmap(12);//表情的高低选择
        tempLine.setMargin(CU_T.getInstance().dip2px(getActivity(), 10));//上下的内边距
        tempLine.setClickable(true);
        // The chart is as wide as C.screenWidth and fills the container's height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(C.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        tempLine.setLayoutParams(params);
        llt_qushi.addView(tempLine);
    }

}
