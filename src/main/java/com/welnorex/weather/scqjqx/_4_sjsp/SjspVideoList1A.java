/*
 * Shows a paged list of video entries fetched by POST for the "voide_id" passed in the starting
 * intent, and opens SjspVideoList2A for a tapped entry. Loading starts from onRefresh, which
 * resets to page 1. updateData sends the request, and MyRequsetCallBack either replaces or extends
 * the adapter's list, then stores the server's pageNum and totalPage. The scroll listener reads
 * those two fields to request the next page when the last row is visible and no load is running.
 * The swipe indicator doubles as the busy flag, so both response paths clear it.
 */
package com.welnorex.weather.scqjqx._4_sjsp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean._4_SjspBean;
import com.welnorex.weather.scqjqx.bean._4_SjspDatasBean;
import com.welnorex.weather.scqjqx.bean.qj_main_DeviceAuthBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.tools.ActivationUtils;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.List;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.bitmap.bitmap.PauseOnScrollListener;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

/**
 * 视频列表（第一级），点击条目进入 SjspVideoList2A
 */
public class SjspVideoList1A extends Activity implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private TextView tV_title;
	private ListView lV_list;
	private SwipeRefreshLayout swipeLayout;

	private int pageNum = 1;
	/**
	 * Stays -1 until a response carries a pageBean, so until then the end-of-list check finds
	 * pageNum < totalPage false and shows the no-more toast instead of loading.
	 */
	private int totalPage = -1;
	/**
	 * Index of the last visible row, kept current by onScroll and compared with the adapter's last
	 * position when scrolling stops.
	 */
	private int lastVisibleIndex = 0;
	private InsideListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qj_4_video_list_a);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.iV_back).setOnClickListener(this);
		tV_title = (TextView) findViewById(R.id.tV_title);
		tV_title.setText(getIntent().getStringExtra("title"));

		lV_list = (ListView) findViewById(R.id.lV_list);
		lV_list.setDividerHeight(CU_T.getInstance().dip2px(this, 1.0F));
		lV_list.setDivider(getResources()
		        .getDrawable(R.drawable.qj_list_divider));
		lV_list.setOnItemClickListener(this);

		adapter = new InsideListAdapter(this);
		lV_list.setAdapter(adapter);
		// The library listener receives scroll events first and passes them on to
		// mYOnScrollListener; that field is already set here because field initializers run before
		// onCreate.
		lV_list.setOnScrollListener(new PauseOnScrollListener(adapter.getBitmapUtils(), true, true,
		        mYOnScrollListener));

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.qj_refresh_1,
		        R.color.qj_refresh_2,
		        R.color.qj_refresh_3,
		        R.color.qj_refresh_4);

		// Must come after swipeLayout is assigned, because updateData reads and sets the indicator
		// state.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		updateData(pageNum);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows exist only for positions below getCount, so datalist is non-null here.
		_4_SjspDatasBean datasBean = adapter.getItem(position);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The parent id is forwarded unchanged, and the row's id goes as "station" for the next
		// level's request.
		intent.putExtra("voide_id", getIntent().getStringExtra("voide_id"));
		intent.putExtra("title", datasBean.name);
		intent.putExtra("station", datasBean.id);
		intent.setClass(this, SjspVideoList2A.class);
		startActivity(intent);
	}

	private class InsideListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<_4_SjspDatasBean> datalist;

		private BitmapUtils bitmapUtils;

		public InsideListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			bitmapUtils = new BitmapUtils(context);
		}

		public void setData(List<_4_SjspDatasBean> list) {
			datalist = list;
		}

		public BitmapUtils getBitmapUtils() {
			return bitmapUtils;
		}

		public List<_4_SjspDatasBean> getDataList() {
			return datalist;
		}

		@Override
		public int getCount() {
			// A null list and an empty list both count as zero rows, so the ListView never calls
			// getItem or getView before data arrives.
			return (datalist == null || datalist.size() == 0) ? 0 : datalist.size();
		}

		@Override
		public _4_SjspDatasBean getItem(int position) {
			return datalist == null ? null : datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holderview;

			if (convertView == null) {
				holderview = new ViewHolder();
				// Inflated without a parent; the holder stored as the tag lets recycled rows skip
				// findViewById.
				convertView = inflater.inflate(R.layout.qj_4_video_city_list_item, null);

				holderview.tV_item_0 = (TextView) convertView.findViewById(R.id.tV_item_0);
				holderview.tV_item_1 = (TextView) convertView.findViewById(R.id.tV_item_1);

				convertView.setTag(holderview);
			} else {
				holderview = (ViewHolder) convertView.getTag();
			}

			_4_SjspDatasBean datasBean = getItem(position);
			holderview.tV_item_0.setText(datasBean.name);
			// Shows the online count over the total, e.g. on_line 3 and altogether 10 give
			// 在线:3/10.
			holderview.tV_item_1.setText("在线:" + datasBean.on_line + "/" + datasBean.altogether);

			return convertView;
		}

		private class ViewHolder {
			TextView tV_item_0, tV_item_1;
		}
	}

	private class MyRequsetCallBack extends RequestCallBack<String> {
		/**
		 * Page this request asked for, used to decide between replacing and appending.
		 */
		private int mPageNum = 1;

		public MyRequsetCallBack(int pageNum) {
			mPageNum = pageNum;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Gson gson = new Gson();
			_4_SjspBean sjspBean = gson.fromJson(responseInfo.result, _4_SjspBean.class);
			// A non-empty customized value means the response is an account notice, not list data:
			// it is saved into the stored device auth record, and for the two codes below a tips
			// dialog is shown; the list stays unchanged.
			if (!TextUtils.isEmpty(sjspBean.customized)) {
				qj_main_DeviceAuthBean deviceAuthBean = CU_T.getInstance().findDeviceAuth(lV_list.getContext());
				deviceAuthBean.customized = sjspBean.customized;
				CU_T.getInstance().saveDeviceAuth(lV_list.getContext(), deviceAuthBean);
				if (sjspBean.customized.equals("002")) {
					ActivationUtils.getInstance().showActivationTips(SjspVideoList1A.this,
					        "发送短信至服务器激活客户端，本次操作将产生的费用由运营商收取。");
				} else if (sjspBean.customized.equals("003")) {
					ActivationUtils
					        .getInstance()
					        .showCustomTips(
					                SjspVideoList1A.this,
					                "每月仅需2元，即可随时查看探测站、趋势预报、每日天气解读、天气实景视频等。体验不一样的气象服务。现在定制,如果你已定制，请激活。");
				}
			} else {

				if (sjspBean.pageBean != null) {
					// Server values replace the local counters, so the next-page request uses
					// pageNum + 1 of what the server reported.
					pageNum = sjspBean.pageBean.pageNum;
					totalPage = sjspBean.pageBean.totalPage;
				}

				if (sjspBean.datas == null || sjspBean.datas.size() == 0) {
					CU_T.getInstance().showToast(lV_list.getContext(), "暂无数据");
				} else {
					// Page 1 (a refresh) replaces the list; later pages append into the same list
					// object the adapter holds, e.g. 20 rows plus a 20-row page 2 give 40.
					if (mPageNum == 1 || adapter.getDataList() == null) {
						adapter.setData(sjspBean.datas);
					} else {
						List<_4_SjspDatasBean> dataList = adapter.getDataList();
						dataList.addAll(sjspBean.datas);
					}
					adapter.notifyDataSetChanged();
				}
			}
			// Clearing the indicator reopens the scroll listener's guard for the next page.
			swipeLayout.setRefreshing(false);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			swipeLayout.setRefreshing(false);
			CU_T.getInstance().showToast(lV_list.getContext(), "数据获取失败");
		}
	}

	private void updateData(int pageNum) {
		// 如果刷新指示器未显示，则显示
		if (!swipeLayout.isRefreshing()) {
			swipeLayout.setRefreshing(true);
		}

		HttpUtilsUse httpUtils = new HttpUtilsUse();
		// The page number is sent as a request parameter and also handed to the callback, so the
		// response knows which page it answers.
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getVideoListURL(),
		        UP.getInstance().getVideoList1Params(this, getIntent().getStringExtra("voide_id"), pageNum),
		        new MyRequsetCallBack(pageNum), C.token, true);
	}

	@Override
	public void onClick(View v) {
		// The back icon is the only view registered with this listener, so any click closes the
		// screen.
		finish();
	}

	private AbsListView.OnScrollListener mYOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when scrolling has stopped, the last adapter row is visible and no
			// request is running, so one stop at the bottom sends at most one request.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
			        && lastVisibleIndex == adapter.getCount() - 1 && !swipeLayout.isRefreshing()) {
				// E.g. pageNum 2 and totalPage 3 request page 3; at pageNum 3 the toast appears
				// instead.
				if (pageNum < totalPage) {
					swipeLayout.setRefreshing(true);
					updateData(pageNum + 1);
				} else {
					CU_T.getInstance().showToast(SjspVideoList1A.this, "已没有更多内容");
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// E.g. firstVisibleItem 10 with 5 visible rows gives 14.
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		}
	};

}
