/*
 * Shows a list of nearby items that arrive as a serialized list under the "near" argument, one row
 * per item with a thumbnail and a text, and opens a page for the tapped item. onCreate reads the
 * list and gives it to the inner adapter. onResume attaches that adapter, styles the list view and
 * hooks a scroll listener built on the adapter's own BitmapUtils, so image loading and scrolling
 * share one loader. A row tap reads the bean back from the adapter by position.
 */
package com.welnorex.weather.scqjqx._1_lyqx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean._1_LyqxNearBean;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.ArrayList;
import java.util.List;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.bitmap.bitmap.BitmapDisplayConfig;
import welnorex.api.bitmap.bitmap.PauseOnScrollListener;
import welnorex.api.bitmap.bitmap.core.BitmapSize;

public class LyqxItem2F extends ListFragment {

	private ArrayList<_1_LyqxNearBean> nearList;
	private InsideListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The creator must put an ArrayList of beans under "near"; the unchecked cast relies on
		// that.
		nearList = (ArrayList<_1_LyqxNearBean>) getArguments().getSerializable(
				"near");
		adapter = new InsideListAdapter(getActivity());
		adapter.setData(nearList);
	}

	@Override
	public void onResume() {
		// The adapter is attached here rather than in onCreate because getListView needs the
		// fragment's view, which exists by onResume.
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
		ListView lv = getListView();
		lv.setOnScrollListener(new PauseOnScrollListener(adapter
				.getBitmapUtils(), true, true));
		lv.setBackgroundColor(Color.WHITE);
		// A zero cache colour hint keeps rows from being painted with a solid cache colour while
		// scrolling over the white background.
		lv.setCacheColorHint(0);
		lv.setDivider(new ColorDrawable(Color.LTGRAY));
		lv.setDividerHeight(CU_T.getInstance().dip2px(getActivity(), 1.0F));
		super.onResume();
	}

	private class InsideListAdapter extends BaseAdapter {

		private List<_1_LyqxNearBean> datalist;
		private LayoutInflater inflater;
		private BitmapUtils bitmapUtils;
		private BitmapDisplayConfig bitmapDisplayConfig;

		public InsideListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			bitmapUtils = new BitmapUtils(context);
			bitmapDisplayConfig = new BitmapDisplayConfig();
			// Thumbnails are decoded at no more than 70 by 70, so each row holds a small bitmap
			// rather than a full-size image.
			bitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(70, 70));
		}

		public BitmapUtils getBitmapUtils() {
			return bitmapUtils;
		}

		public void setData(List<_1_LyqxNearBean> list) {
			datalist = list;
		}

		@Override
		public int getCount() {
			// A null list and an empty list both give zero rows.
			return datalist == null || datalist.size() == 0 ? 0 : datalist
					.size();
		}

		@Override
		public _1_LyqxNearBean getItem(int position) {
			return datalist == null ? null : datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids follow row order, not item identity.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates the layout and stores its two views in a holder kept in the tag;
			// a recycled row reads the holder back and skips the lookups.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.qj_1_lyqx_item_near_list_item, null);
				viewHolder.iV_icon = (ImageView) convertView
						.findViewById(R.id.iV_icon);
				viewHolder.tV_content = (TextView) convertView
						.findViewById(R.id.tV_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			_1_LyqxNearBean bean = getItem(position);
			viewHolder.tV_content.setText(bean.content);
			bitmapUtils.display(viewHolder.iV_icon, bean.thum_image,
					bitmapDisplayConfig);
			return convertView;
		}

		private class ViewHolder {
			ImageView iV_icon;
			TextView tV_content;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		_1_LyqxNearBean selectedBean = adapter.getItem(position);
		// mp4 items open with an empty content argument, while every other type passes the bean's
		// content along.
		if (selectedBean.file_type.equals("mp4")) {
			CU_T.getInstance().openNewPage(getActivity(), 1, "mp4",
					selectedBean.title, selectedBean.url, "",
					Intent.FLAG_ACTIVITY_CLEAR_TOP, false);
		} else {
			CU_T.getInstance().openNewPage(getActivity(), 1,
					selectedBean.file_type, selectedBean.title,
					selectedBean.url, selectedBean.content,
					Intent.FLAG_ACTIVITY_CLEAR_TOP, false);
		}
		super.onListItemClick(l, v, position, id);
	}
}
