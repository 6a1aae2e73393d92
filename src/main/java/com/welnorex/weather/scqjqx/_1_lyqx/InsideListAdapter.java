/*
 * A list adapter that binds each _1_LyqxDataBean to a row with its name, star level, current
 * temperature, last-hour rain, weather text and icon, and has no header row. Callers hand it a
 * list through setData and call notifyDataSetChanged themselves. getData returns that same list
 * object, so adding to it changes what the adapter shows. Icons load through bitmapUtils, which
 * getBitmapUtils exposes, using a 120 by 120 size config.
 */
package com.welnorex.weather.scqjqx._1_lyqx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean._1_LyqxDataBean;

import java.util.List;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.bitmap.bitmap.BitmapDisplayConfig;
import welnorex.api.bitmap.bitmap.core.BitmapSize;

public class InsideListAdapter extends BaseAdapter {

    /**
     * A null or empty list both make getCount return 0.
     */
    private List<_1_LyqxDataBean> datalist;
    private Context context;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig bitmapDisplayConfig;

    public InsideListAdapter(Context context) {
        this.context = context;
        bitmapUtils = new BitmapUtils(context);
        bitmapDisplayConfig = new BitmapDisplayConfig();
        bitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(120, 120));
    }

    public BitmapUtils getBitmapUtils() {
        return bitmapUtils;
    }

    public void setData(List<_1_LyqxDataBean> list) {
        this.datalist = list;
    }

    public List<_1_LyqxDataBean> getData() {
        return this.datalist;
    }

    @Override
    public int getCount() {
        return (datalist == null || datalist.size() == 0) ? 0 : datalist.size();
    }

    @Override
    public _1_LyqxDataBean getItem(int position) {
        // Positions map straight to list indexes, with no header offset.
        return datalist == null ? null : datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holderview;
        // A row is inflated only when no recycled view arrives; the holder kept in its tag saves
        // repeated findViewById calls.
        if (convertView == null) {
            holderview = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.qj_1_main_list_item, null);
            holderview.iV_icon = (ImageView) convertView.findViewById(R.id.iV_icon);
            holderview.tV_name = (TextView) convertView.findViewById(R.id.tV_name);
            holderview.tV_temp = (TextView) convertView.findViewById(R.id.tV_temp);
            holderview.tV_rain = (TextView) convertView.findViewById(R.id.tV_rain);
            holderview.tV_weather = (TextView) convertView.findViewById(R.id.tV_weather);
            holderview.mY_star = (QJ_1_Star_1_View) convertView.findViewById(R.id.mY_star);

            convertView.setTag(holderview);
        } else {
            holderview = (ViewHolder) convertView.getTag();
        }
        final _1_LyqxDataBean dataBean = getItem(position);

        holderview.tV_name.setText(dataBean.name);
        holderview.mY_star.setLightNum(dataBean.level);
        // Without zdsk, the three texts are set to dashes so a recycled row keeps no older values.
        if (dataBean.zdsk != null) {
            holderview.tV_temp.setText("现在：" + dataBean.zdsk.temperature);
            holderview.tV_rain.setText("上一小时降水量：" + dataBean.zdsk.rain);
            holderview.tV_weather.setText(dataBean.zdsk.content);
        } else {
            holderview.tV_temp.setText("现在：-");
            holderview.tV_rain.setText("上一小时降水量：-");
            holderview.tV_weather.setText("未来12小时：-");
        }

        // bitmapDisplayConfig applies the 120 by 120 size to every icon load.
        bitmapUtils.display(holderview.iV_icon, dataBean.url, bitmapDisplayConfig);

        return convertView;
    }

    private class ViewHolder {
        ImageView iV_icon;
        TextView tV_name;
        TextView tV_temp;
        TextView tV_rain;
        TextView tV_weather;
        QJ_1_Star_1_View mY_star;
    }

}
