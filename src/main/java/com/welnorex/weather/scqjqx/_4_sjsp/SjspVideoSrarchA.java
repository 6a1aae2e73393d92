/*
 * Runs a keyword video search against a remote endpoint and shows the results as a paged list with
 * pull-to-refresh and load-more. Tapping search stores the trimmed keyword in searchTitle and
 * calls onRefresh, which resets to page 1 and calls updateData. updateData posts the request with
 * a MyRequsetCallBack that remembers the requested page. On success the callback either handles a
 * non-empty customized code or copies paging from pageBean, then replaces or extends the adapter's
 * list. The scroll listener requests pageNum+1 when the list rests at its last row; the refreshing
 * spinner doubles as the guard against overlapping requests.
 */
package com.welnorex.weather.scqjqx._4_sjsp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean._1_MtPageBean;
import com.welnorex.weather.scqjqx.bean._4_SjspBean;
import com.welnorex.weather.scqjqx.bean._4_SjspDatasBean;
import com.welnorex.weather.scqjqx.bean._4_SjspVideoBean;
import com.welnorex.weather.scqjqx.bean.qj_main_DeviceAuthBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.tools.ActivationUtils;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.List;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.bitmap.bitmap.BitmapDisplayConfig;
import welnorex.api.bitmap.bitmap.PauseOnScrollListener;
import welnorex.api.bitmap.bitmap.core.BitmapSize;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

/**
 * 视频搜索
 */
public class SjspVideoSrarchA extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{

	private TextView tV_title;
	private ImageView iV_search;
	private EditText eT_search;
	private SwipeRefreshLayout swipeLayout;
	private ListView lV_list;
	
	/**
	 * Holds the result list and the BitmapUtils instance that the scroll wrapper in initViews also
	 * uses.
	 */
	private InsideListAdapter adapter;
	
	/**
	 * Set only by the search button but reused by pull-to-refresh and load-more, so those repeat
	 * the last keyword; a pull before any search sends the initial empty string.
	 */
	private String searchTitle = "";
	
	/**
	 * Last page number reported by the server's pageBean, not the last page requested; load-more
	 * asks for pageNum+1.
	 */
	private int pageNum = 1;
	/**
	 * Stays -1 until a response carries a pageBean, so pageNum < totalPage is false and load-more
	 * only shows the no-more-content toast.
	 */
	private int totalPage = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_4_video_search_a);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.iV_back).setOnClickListener(this);
		this.tV_title = (TextView) findViewById(R.id.tV_title);
		this.tV_title.setText("视频搜索");
		this.iV_search = (ImageView) findViewById(R.id.iV_search);
		this.iV_search.setOnClickListener(this);
		this.eT_search = (EditText) findViewById(R.id.eT_search);
		this.swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		this.swipeLayout.setOnRefreshListener(this);
		this.swipeLayout.setColorScheme(R.color.qj_refresh_1, R.color.qj_refresh_2,
				R.color.qj_refresh_3, R.color.qj_refresh_4);
		this.lV_list = (ListView) findViewById(R.id.lV_list);
		// The 1dp divider height is converted to pixels for this screen's density.
		this.lV_list.setDividerHeight(CU_T.getInstance().dip2px(this, 1.0F));
		this.lV_list.setOnItemClickListener(this);
		this.adapter = new InsideListAdapter(this);
		this.lV_list.setAdapter(this.adapter);
		// mYOnScrollListener is passed in as the inner listener, so the paging check depends on
		// this wrapper passing scroll events through.
		this.lV_list.setOnScrollListener(new PauseOnScrollListener(adapter.getBitmapUtils(), true,true,mYOnScrollListener));
	}
	
	/** 判断有无更多数据 */
	private int lastVisibleIndex = 0;
	
	private AbsListView.OnScrollListener mYOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires only once scrolling stops with the last visible row equal to the adapter's
			// last index. Example: with 20 rows, firstVisibleItem 14 and visibleItemCount 6 give
			// lastVisibleIndex 19, which loads the next page. An empty list (count 0) gives
			// 0+0-1 = -1, which equals getCount()-1, so it reaches the paging check too.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount() - 1 && !swipeLayout.isRefreshing()) {
				// 滚动到底部时加载下一页
				if (pageNum < totalPage) {
					// Turning the spinner on before the request makes the isRefreshing() test
					// above reject further load-more attempts until the response clears it.
					swipeLayout.setRefreshing(true);
					// Example: pageNum 2 and totalPage 5 request page 3; the field pageNum changes
					// only when that response's pageBean arrives.
					updateData(pageNum+1);
					
				} else {
					CU_T.getInstance().showToast(SjspVideoSrarchA.this,"已没有更多内容");
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastVisibleIndex =  firstVisibleItem + visibleItemCount - 1;
		}
	};
	
	@Override
	public void onRefresh() {
		// totalPage is not reset, so it keeps the previous search's value until the new response
		// supplies one.
		pageNum = 1;
		updateData(pageNum);
	}
	
	/**
	 * The parameter shadows the field; it is handed to the callback so the response knows whether
	 * to replace or append.
	 */
	public void updateData(int pageNum){
		if (!swipeLayout.isRefreshing()) {
			swipeLayout.setRefreshing(true);
		}
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				UP.getInstance().getVideoSearchURL(), UP.getInstance().getVideoSearchParams(this,searchTitle,pageNum),
				new MyRequsetCallBack(pageNum),C.token,true);
	}

	private class MyRequsetCallBack extends RequestCallBack<String> {
		
		/**
		 * Page this callback's request asked for; it decides replace-versus-append independently
		 * of the shared pageNum field.
		 */
		private int mPageNum = 1;
		
		public MyRequsetCallBack(int pageNum){
			mPageNum = pageNum ;
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Gson gson = new Gson();
			_4_SjspBean sjspBean = gson.fromJson(responseInfo.result, _4_SjspBean.class);
			// A non-empty customized value takes priority: the search results in the same response
			// are not shown at all.
			if(!TextUtils.isEmpty(sjspBean.customized)){
				// The value is written into the stored device-auth record and saved back, so it
				// persists beyond this screen.
				qj_main_DeviceAuthBean deviceAuthBean = CU_T.getInstance().findDeviceAuth(lV_list.getContext());
				deviceAuthBean.customized = sjspBean.customized;
				CU_T.getInstance().saveDeviceAuth(lV_list.getContext(), deviceAuthBean);
				// Only these two codes show a prompt; any other non-empty value is just saved.
				if(sjspBean.customized.equals("002")){
					ActivationUtils.getInstance().showActivationTips(lV_list.getContext(),"发送短信至服务器激活客户端，本次操作将产生的费用由运营商收取。");
				}else if(sjspBean.customized.equals("003")){
					ActivationUtils.getInstance().showCustomTips(lV_list.getContext(),"每月仅需2元，即可随时查看探测站、趋势预报、每日天气解读、天气实景视频等。体验不一样的气象服务。现在定制,如果你已定制，请激活。");
				}
			}else if(sjspBean.datas != null && sjspBean.datas.size() != 0){
				_1_MtPageBean pageBean = sjspBean.pageBean;
				// Without a pageBean, pageNum and totalPage keep their previous values.
				if (pageBean != null) {
					pageNum = pageBean.pageNum;
					totalPage = pageBean.totalPage;
				}
				// Only the first element of datas is read; any further elements are ignored.
				_4_SjspDatasBean datasBean = sjspBean.datas.get(0);
				if(datasBean != null && datasBean.voide != null && datasBean.voide.size() != 0){
					// Page 1, or any page while the adapter holds no list, replaces the adapter's
					// list with the response list itself. Later pages add into that same list
					// object, so it must allow addAll.
					if (mPageNum == 1 || adapter.getDataList() == null) {
						adapter.setDataList(datasBean.voide);
					} else {
						List<_4_SjspVideoBean> dataList = adapter.getDataList();
						dataList.addAll(datasBean.voide);
					}
					adapter.notifyDataSetChanged();
					// The keyboard is closed only when rows were actually added.
					CU_T.getInstance().closeKeyBoard(eT_search);
				}else{
					CU_T.getInstance().showToast(lV_list.getContext(),"未搜索到任何内容");
				}
			}else{
				CU_T.getInstance().showToast(lV_list.getContext(),"未搜索到任何内容");
			}
			// Every success branch, including the customized one, ends with the spinner off, which
			// re-enables load-more.
			swipeLayout.setRefreshing(false);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// pageNum is untouched here, so the next scroll to the bottom requests the same page
			// again.
			swipeLayout.setRefreshing(false);
			CU_T.getInstance().showToast(lV_list.getContext(),"搜索视频失败");
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iV_back:
			finish();
			break;
		case R.id.iV_search:
			String tempInputStr = eT_search.getText().toString().trim();
			// The trimmed text is written back and the cursor moved to its end; onRefresh then
			// starts the new search from page 1.
			eT_search.setText(tempInputStr);
			eT_search.setSelection(tempInputStr.length());
			this.searchTitle = tempInputStr;
			onRefresh();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		_4_SjspVideoBean videoBean = adapter.getItem(position);
		// position indexes the adapter's list directly, since the list has no header views.
		F4.openSJSPItem(this, videoBean);
	}
	
	private class InsideListAdapter extends BaseAdapter {
		private BitmapDisplayConfig bitmapDisplayConfig;
		private LayoutInflater inflater;
		private BitmapUtils bitmapUtils;
		private List<_4_SjspVideoBean> dataList;
		
		public InsideListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			bitmapUtils = new BitmapUtils(context);
			bitmapDisplayConfig = new BitmapDisplayConfig();
			// Thumbnails are decoded at no more than 120x120 pixels; failed loads show the default
			// video drawable.
			bitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(120, 120));
			bitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.qj_4_video_default));
		}
		
		public BitmapUtils getBitmapUtils() {
			return bitmapUtils;
		}
		
		public List<_4_SjspVideoBean> getDataList() {
			return dataList;
		}

		public void setDataList(List<_4_SjspVideoBean> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			// A null or empty list both give 0 rows.
			return (dataList == null || dataList.size() == 0) ? 0 : dataList.size();
		}

		@Override
		public _4_SjspVideoBean getItem(int position) {
			return (dataList == null) ? null : dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			_4_SjspVideoBean videoBean = getItem(position);
			// Example: file_type "video" gives 0, "mp4" gives 1, any other string gives 2; these
			// values must stay below getViewTypeCount().
			return videoBean.file_type.equals("video") ? 0 : (videoBean.file_type.equals("mp4") ? 1 : 2);
		}

		@Override
		public int getViewTypeCount() {
			// Matches the three view types from getItemViewType, which lets ListView recycle each
			// row only into a row of the same type.
			return 3;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			// Type 0 shows the name plus an online or offline status line.
			case 0:
				ViewHolder0 holder0;
				if (convertView == null) {
					holder0 = new ViewHolder0();
					convertView = inflater
							.inflate(R.layout.qj_4_video_list_item_video, null);
					holder0.iV_icon = (ImageView) convertView
							.findViewById(R.id.iV_icon);
					holder0.tV_item_0 = (TextView) convertView
							.findViewById(R.id.tV_item_0);
					holder0.tV_item_1 = (TextView) convertView
							.findViewById(R.id.tV_item_1);
					convertView.setTag(holder0);
				} else {
					holder0 = (ViewHolder0) convertView.getTag();
				}
				_4_SjspVideoBean videoBean = getItem(position);
				// An empty image string sets the default drawable directly instead of starting a
				// load.
				if (videoBean.image.equals("")) {
					holder0.iV_icon
					.setImageResource(R.drawable.qj_4_video_default);
				}else{
					bitmapUtils.display(holder0.iV_icon,videoBean.image, bitmapDisplayConfig);
				}
				holder0.tV_item_0.setText(videoBean.name);
				// Only status "1" counts as online (blue); every other value is shown as offline
				// in grey.
				if (videoBean.status.equals("1")) {
					holder0.tV_item_1.setText("在线");
					holder0.tV_item_1.setTextColor(Color.BLUE);
				} else {
					holder0.tV_item_1.setText("离线");
					holder0.tV_item_1.setTextColor(0xffaaaaaa);
				}
				break;
			// Type 1 has no name line; its single text line shows the publish time in the
			// year-month-day hour:minute pattern given.
			case 1:
				ViewHolder1 holder1;
				if (convertView == null) {
					holder1 = new ViewHolder1();
					convertView = inflater
							.inflate(R.layout.qj_4_video_list_item_mp4, null);
					holder1.iV_icon = (ImageView) convertView
							.findViewById(R.id.iV_icon);
					holder1.tV_item_0 = (TextView) convertView
							.findViewById(R.id.tV_item_0);
					convertView.setTag(holder1);
				} else {
					holder1 = (ViewHolder1) convertView.getTag();
				}
				videoBean = getItem(position);
				if (videoBean.image.equals("")) {
					holder1.iV_icon
					.setImageResource(R.drawable.qj_4_video_default);
				}else{
					bitmapUtils.display(holder1.iV_icon,videoBean.image, bitmapDisplayConfig);
				}
				holder1.tV_item_0.setText("发布时间："+ CU_T.getInstance().getFormatTime(videoBean.time,"yyyy年MM月dd日 HH:mm"));
				break;
			// Reuses the type-0 layout, but its second line shows the publish time instead of a
			// status; recycled views of this type carry a ViewHolder2 tag.
			default:
				ViewHolder2 holder2;
				if (convertView == null) {
					holder2 = new ViewHolder2();
					convertView = inflater
							.inflate(R.layout.qj_4_video_list_item_video, null);
					holder2.iV_icon = (ImageView) convertView
							.findViewById(R.id.iV_icon);
					holder2.tV_item_0 = (TextView) convertView
							.findViewById(R.id.tV_item_0);
					holder2.tV_item_1 = (TextView) convertView
							.findViewById(R.id.tV_item_1);
					convertView.setTag(holder2);
				} else {
					holder2 = (ViewHolder2) convertView.getTag();
				}
				videoBean = getItem(position);
				if (videoBean.image.equals("")) {
					holder2.iV_icon
					.setImageResource(R.drawable.qj_4_video_default);
				}else{
					bitmapUtils.display(holder2.iV_icon,videoBean.image, bitmapDisplayConfig);
				}
				holder2.tV_item_0.setText(videoBean.name);
				holder2.tV_item_1.setText("发布时间："+ CU_T.getInstance().getFormatTime(videoBean.time,"-","-","",true));
			}
			return convertView;
		}

		/**
		 * One holder class per view type, so each getTag() cast matches the type that inflated the
		 * recycled view.
		 */
		private class ViewHolder0 {
			ImageView iV_icon;
			TextView tV_item_0;
			TextView tV_item_1;
		}
		
		private class ViewHolder1 {
			ImageView iV_icon;
			TextView tV_item_0;
		}
		
		private class ViewHolder2 {
			ImageView iV_icon;
			TextView tV_item_0;
			TextView tV_item_1;
		}
	}
	
}
