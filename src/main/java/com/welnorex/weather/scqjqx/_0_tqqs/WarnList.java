/*
 * Lists weather warnings for the city id given in the "cityid" intent extra, inside a
 * pull-to-refresh layout. The first load in onCreate and every pull both run requestData, which
 * replaces the shown list only when the reply reports success with at least one warning, then
 * stops the spinner. Tapping a row passes that warning's file type, title, url and content to
 * CU_T.openNewPage.
 */
package com.welnorex.weather.scqjqx._0_tqqs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean.qj_0_warnBean;
import com.welnorex.weather.scqjqx.bean.qj_0_warnDatasBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.M;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.ArrayList;

import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

public class WarnList extends Activity implements OnRefreshListener{
	private ListView zrcListView;
	/**
	 * Overwritten in onCreate by the intent extra, which is null when the extra is absent.
	 */
	private String cityid = "";
	private ListAdapter adapter = null;
	/**
	 * Assigned only from a successful non-empty reply; the adapter and the row click handler both
	 * read it and treat null as an empty list.
	 */
	private ArrayList<qj_0_warnBean> qj_0_warnBeanList;
	private SwipeRefreshLayout refreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_0_warnlist);
		((TextView)findViewById(R.id.tV_top_title)).setText("预警列表");
		ImageView iv_back = (ImageView) findViewById(R.id.iV_back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		refreshLayout.setColorScheme(R.color.qj_refresh_1,
				R.color.qj_refresh_2,
				R.color.qj_refresh_3,
				R.color.qj_refresh_4);
		refreshLayout.setOnRefreshListener(this);
		
		cityid = getIntent().getStringExtra("cityid");
		zrcListView = (ListView) findViewById(R.id.zrc_list);
		// A hint of 0 turns off the solid scroll cache color, so the list background shows while
		// scrolling.
		zrcListView.setCacheColorHint(0);
		adapter = new ListAdapter();
		zrcListView.setAdapter(adapter);
		zrcListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions index the same list the adapter counts, so a tap maps straight to
				// its warning.
				if(qj_0_warnBeanList != null && qj_0_warnBeanList.size()>0){
					qj_0_warnBean bean = qj_0_warnBeanList.get(position);
					String file_type = bean.file_type;
					String content = bean.content;
					String title = bean.title;
					String url = bean.url;
					CU_T.getInstance().openNewPage(WarnList.this, 0, file_type, title, url, content, Intent.FLAG_ACTIVITY_CLEAR_TOP, false);
				}
			}
		});
		// onRefresh is called directly for the first load, so the spinner is switched on by hand
		// here.
		refreshLayout.setRefreshing(true);
		onRefresh();
	}
	
	@Override
	public void onRefresh() {
		requestData();
	}

	private void requestData() {
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getWarnUrl(),
				UP.getInstance().getWarnParams(WarnList.this, cityid), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						qj_0_warnDatasBean warnDatasBean = gson.fromJson(responseInfo.result, qj_0_warnDatasBean.class);
						// Empty or unsuccessful results keep the previous list and only show a
						// toast. An empty body parses to a null bean and counts as empty.
						if(warnDatasBean != null && warnDatasBean.success && warnDatasBean.datas != null && warnDatasBean.datas.size() >0){
							qj_0_warnBeanList = warnDatasBean.datas;
							adapter.notifyDataSetChanged();
						}else{
							CU_T.getInstance().showToast(WarnList.this, "暂无数据");
						}
						refreshLayout.setRefreshing(false);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						CU_T.getInstance().showToast(WarnList.this, "数据请求失败");
						refreshLayout.setRefreshing(false);
					}
				}, C.token, true);
	}
	
	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns the list size, or 0 while no successful reply has arrived.
			return qj_0_warnBeanList != null && qj_0_warnBeanList.size() >0 ? qj_0_warnBeanList.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			// Rows are looked up by position in the click handler and in getView, so getItem and
			// getItemId return fixed values.
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// Inflated rows store their holder as a tag; recycled rows reuse it instead of looking
			// up the child views again.
			if(convertView == null){
				holder = new HolderView();
				convertView = LayoutInflater.from(WarnList.this).inflate(R.layout.qj_0_warnitem, null);
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				
				convertView.setTag(holder);
			}else{
				holder = (HolderView) convertView.getTag();
			}
			
			// A null entry keeps whatever the recycled view last showed.
			qj_0_warnBean bean = qj_0_warnBeanList.get(position);
			if(bean != null){
				String title = bean.title;
				String time = bean.time;
				try {
					// The warning type arrives as text. If it cannot be parsed, the exception is
					// swallowed and the row shows no icon, not a recycled view's previous one.
					int type = Integer.parseInt(bean.type);
					holder.iv_pic.setImageResource(M.getWarnIconId(WarnList.this, type));
				} catch (Exception e) {
					holder.iv_pic.setImageDrawable(null);
				}
				holder.tv_title.setText(title);
				// The raw time text is passed to CU_T to be reformatted into a year-month-day
				// hour:minute pattern for display.
				holder.tv_content.setText(CU_T.getInstance().getFormatTime(time, "yyyy年MM月dd日 HH:mm"));
			}
			
			return convertView;
		}
		
		/**
		 * Caches the icon, title and time views of one warning row.
		 */
		class HolderView{
			private ImageView iv_pic;
			private TextView tv_title;
			private TextView tv_content;
		}
	}
}
