/*
 * Shows a pull-to-refresh, paged list of video entries for the title, video id and station passed
 * in through the launching Intent. Each request POSTs the page number to the video-list URL, and a
 * MyRequsetCallBack bound to that page handles the JSON reply. That reply either stores an
 * activation or customization code and shows a prompt, or replaces or extends the adapter's rows.
 * The scroll listener asks for the next page when scrolling stops on the last row. The
 * SwipeRefreshLayout spinner doubles as the flag that a request is in flight.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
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
 * Acts as its own row-tap, pull-to-refresh and back-button listener, so each handler below is
 * wired in initViews.
 */
public class SjspVideoList2A extends Activity implements 
AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private ListView lV_list;
	private TextView tV_title;
	private InsideListAdapter adapter;

	/**
	 * pageNum is the page the server last reported, not the page last requested. totalPage stays
	 * -1 until a reply carries a pageBean, so the next-page check pageNum < totalPage fails until
	 * then.
	 */
	private int pageNum =1;
	private int totalPage =-1;

	private SwipeRefreshLayout swipeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.qj_4_video_list_a);
        initViews();
	}
	
	/**
	 * The adapter must exist before the scroll listener is built, because that listener takes the
	 * adapter's BitmapUtils. swipeLayout must be assigned before the closing onRefresh(), since
	 * updateData reads it at once.
	 */
	private void initViews(){
		findViewById(R.id.iV_back).setOnClickListener(this);
		tV_title = (TextView) findViewById(R.id.tV_title);
		tV_title.setText(getIntent().getStringExtra("title"));

        lV_list = (ListView) findViewById(R.id.lV_list);
        lV_list.setDividerHeight(CU_T.getInstance().dip2px(this, 1));
        lV_list.setOnItemClickListener(this);
		adapter = new InsideListAdapter(this);
		lV_list.setAdapter(adapter);
		// The image loader's pause-on-scroll listener is installed with mYOnScrollListener passed
		// in as its inner listener, which runs the paging checks.
		lV_list.setOnScrollListener(new PauseOnScrollListener(
				adapter.getBitmapUtils(), 
				true, 
				true, 
				mYOnScrollListener));

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(
				R.color.qj_refresh_1, 
				R.color.qj_refresh_2, 
				R.color.qj_refresh_3, 
				R.color.qj_refresh_4);
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Only the field is reset here; the rows stay on screen until page 1's reply replaces
		// them.
		pageNum = 1;
		updateData(pageNum);
	}

	/**
	 * The parameter shadows the pageNum field, which this method never changes. The spinner is
	 * switched on so the paging check sees a request in flight.
	 */
	private void updateData(int pageNum){
		if(!swipeLayout.isRefreshing()){
			swipeLayout.setRefreshing(true);
		}

		HttpUtilsUse httpUtils = new HttpUtilsUse();
		// The id and station extras are read from the Intent again on every request, so each page
		// uses the same query.
		httpUtils.send(HttpRequest.HttpMethod.POST, 
				UP.getInstance().getVideoListURL(), 
				UP.getInstance().getVideoList2Params(
						this, 
						getIntent().getStringExtra("voide_id"), 
						getIntent().getStringExtra("station"), 
						pageNum), 
				new MyRequsetCallBack(pageNum), C.token, true);
	}

	/**
	 * Keeps the page number of its own request, so the reply can tell a first page, which replaces
	 * rows, from a later one, which appends, whatever the pageNum field holds by then.
	 */
	private class MyRequsetCallBack extends RequestCallBack<String>{

		private int mPageNum = 1;

		public MyRequsetCallBack(int pageNum){
			mPageNum = pageNum;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Gson gson = new Gson();
			_4_SjspBean sjspBean = gson.fromJson(responseInfo.result, _4_SjspBean.class);

			// A non-empty customized code is saved into the stored device-auth record, and the
			// list is left as it is. Code "002" shows the activation prompt, "003" shows the
			// customization prompt, and any other value is only stored.
			if(!TextUtils.isEmpty(sjspBean.customized)){

				qj_main_DeviceAuthBean deviceAuthBean = CU_T.getInstance().findDeviceAuth(lV_list.getContext());
				deviceAuthBean.customized = sjspBean.customized;
				CU_T.getInstance().saveDeviceAuth(lV_list.getContext(), deviceAuthBean);

				if(sjspBean.customized.equals("002")){//待激活
					ActivationUtils.getInstance().showActivationTips(SjspVideoList2A.this, "发送短信至服务器激活客户端，本次操作将产生的费用由运营商收取。");
				}else if(sjspBean.customized.equals("003")){//待定制
					ActivationUtils.getInstance().showCustomTips(SjspVideoList2A.this, "每月仅需2元，即可随时查看探测站、趋势预报、每日天气解读、天气实景视频等。体验不一样的气象服务。现在定制,如果你已定制，请激活。");
				}
			}else{
				// The field takes the server's page number. For example, asking for page 3 and
				// getting pageNum 3 with totalPage 5 leaves more pages for later scrolls.
				if(sjspBean.pageBean!=null){
					pageNum = sjspBean.pageBean.pageNum;
					totalPage = sjspBean.pageBean.totalPage;
				}

				// Only the first element of datas is read. If datas is null or empty, nothing
				// changes and no message is shown.
				if(sjspBean.datas!=null && sjspBean.datas.size()!=0){
					_4_SjspDatasBean data = sjspBean.datas.get(0);
					if(data!=null && data.voide!=null && data.voide.size()!=0){
						// Page 1 (initial load or pull-to-refresh) replaces the rows, as does any page
						// while the adapter holds no list. Later pages are added in place onto it.
						if(mPageNum==1 || adapter.getDataList()==null){
							adapter.setData(data.voide);
						}else{
							List<_4_SjspVideoBean> datalist =adapter.getDataList();
							datalist.addAll(data.voide);
						}
						adapter.notifyDataSetChanged();
					}else{
						// The first data element has no videos, so a no-data toast is shown and
						// the current rows stay.
						CU_T.getInstance().showToast(lV_list.getContext(), "暂无数据");
					}
				}
			}
			// The spinner is cleared on every success path, including the customized branch, which
			// lets further refreshes and paging run.
			swipeLayout.setRefreshing(false);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Clearing the spinner on failure keeps paging from being blocked forever by the
			// in-flight check.
			swipeLayout.setRefreshing(false);
			CU_T.getInstance().showToast(lV_list.getContext(), "数据获取失败");
		}

	}

	/**
	 * Set on every scroll event as first visible position plus visible count minus one. For
	 * example, rows 5 to 8 on screen (first 5, count 4) give 8, which matches getCount()-1 when
	 * the adapter holds 9 rows.
	 */
	private int lastVisibleIndex=0;
	private AbsListView.OnScrollListener mYOnScrollListener = new AbsListView.OnScrollListener(){

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Paging runs only when scrolling stops with the last row visible. It does not fire
			// while the list is still moving, nor while a request is on its way (spinner showing).
			if(scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == (adapter.getCount()-1) && !swipeLayout.isRefreshing()){
				// pageNum+1 is sent, but the field only moves forward once the reply's pageBean
				// arrives.
				if(pageNum<totalPage ){
					swipeLayout.setRefreshing(true);
					updateData(pageNum+1);
				}else{
					CU_T.getInstance().showToast(SjspVideoList2A.this, "已没有更多内容");
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastVisibleIndex = firstVisibleItem+visibleItemCount-1;
		}

	};

	/**
	 * Only the back icon gets this listener, so every click closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row at the tapped position is passed on as it is. Positions map straight onto
		// datalist indexes, since getItemId returns the position.
		_4_SjspVideoBean videoBean = adapter.getItem(position);
		F4.openSJSPItem(this, videoBean);
	}
	
	/**
	 * Holds the list rows and a BitmapUtils loader, which the activity's scroll listener also
	 * uses. setData keeps the given list itself, so appending through getDataList changes the rows
	 * directly.
	 */
	private class InsideListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<_4_SjspVideoBean> datalist;
		private BitmapUtils bitmapUtils;
		private BitmapDisplayConfig bitmapDisplayConfig;

		public InsideListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			bitmapUtils = new BitmapUtils(context);
			bitmapDisplayConfig = new BitmapDisplayConfig();
			// Thumbnails are loaded at most 120x120, and a failed load falls back to the default
			// video drawable.
			bitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(120, 120));         
			bitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.qj_4_video_default));
		}

		public BitmapUtils getBitmapUtils(){
			return bitmapUtils;
		}

		public void setData(List<_4_SjspVideoBean> datalist){
			this.datalist = datalist;
		}

		public List<_4_SjspVideoBean> getDataList(){
			return datalist;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the ListView can be bound before the first
			// reply.
			if(datalist ==null || datalist.size()==0){
				return 0;
			}
			return datalist.size();
		}

		@Override
		public _4_SjspVideoBean getItem(int position) {
			return datalist==null ? null : datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			_4_SjspVideoBean item = getItem(position);
			// file_type "video" maps to 0, "mp4" to 1, and anything else to 2. These three values
			// must stay within getViewTypeCount().
			return item.file_type.equals("video")? 0 : (item.file_type.equals("mp4") ? 1 : 2);
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, 
				ViewGroup parent) {
			// The ListView only recycles a view into a row of the same type. This keeps each
			// convertView's tag the holder class that its case casts to.
			int type = getItemViewType(position);
			
			switch (type) {
			case 0:
				ViewHolder0 holderview0;
				if(convertView==null){
					holderview0 = new ViewHolder0();
					convertView =inflater.inflate(R.layout.qj_4_video_list_item_video, null);
					holderview0.iV_icon = (ImageView) convertView.findViewById(R.id.iV_icon);
					holderview0.tV_item_0 = (TextView) convertView.findViewById(R.id.tV_item_0);
					holderview0.tV_item_1 = (TextView) convertView.findViewById(R.id.tV_item_1);
					convertView.setTag(holderview0);
				}else{
					holderview0 = (ViewHolder0) convertView.getTag();
				}

				_4_SjspVideoBean bean0 = getItem(position);
				// A recycled view still shows its last thumbnail, so an empty or null image URL
				// sets the default drawable explicitly.
				if(bean0.image!=null && !bean0.image.equals("")){
					bitmapUtils.display(holderview0.iV_icon, bean0.image, bitmapDisplayConfig);
				}else{
					holderview0.iV_icon.setImageResource(R.drawable.qj_4_video_default);
				}

				holderview0.tV_item_0.setText(bean0.name);
				// Status "1" shows the online label in blue. Any other status shows the offline
				// label in grey.
				if(bean0.status.equals("1")){
					holderview0.tV_item_1.setText("在线");
					holderview0.tV_item_1.setTextColor(Color.BLUE);
				}else{
					holderview0.tV_item_1.setText("离线");
					holderview0.tV_item_1.setTextColor(0xffaaaaaa);
				}
				break;
			case 1:
				ViewHolder1 holderview1;
				if(convertView==null){
					holderview1 = new ViewHolder1();
					convertView =inflater.inflate(R.layout.qj_4_video_list_item_mp4, null);
					holderview1.iV_icon = (ImageView) convertView.findViewById(R.id.iV_icon);
					holderview1.tV_item_0 = (TextView) convertView.findViewById(R.id.tV_item_0);
					convertView.setTag(holderview1);
				}else{
					holderview1 = (ViewHolder1) convertView.getTag();
				}

				_4_SjspVideoBean bean1 = getItem(position);
				if(bean1.image!=null && !bean1.image.equals("")){
					bitmapUtils.display(holderview1.iV_icon, bean1.image, bitmapDisplayConfig);
				}else{
					holderview1.iV_icon.setImageResource(R.drawable.qj_4_video_default);
				}

				// The mp4 row shows only the publish time, formatted with the year-month-day
				// hour:minute pattern, and no name.
				holderview1.tV_item_0.setText("发布时间："+CU_T.getInstance().getFormatTime(bean1.time, "yyyy年MM月dd日 HH:mm") );
				break;
				
			case 2:
				ViewHolder2 holderview2;
				if(convertView==null){
					holderview2 = new ViewHolder2();
					// Type 2 reuses the video layout, but its second text shows the publish time
					// instead of the online status.
					convertView =inflater.inflate(R.layout.qj_4_video_list_item_video, null);
					holderview2.iV_icon = (ImageView) convertView.findViewById(R.id.iV_icon);
					holderview2.tV_item_0 = (TextView) convertView.findViewById(R.id.tV_item_0);
					holderview2.tV_item_1 = (TextView) convertView.findViewById(R.id.tV_item_1);
					convertView.setTag(holderview2);
				}else{
					holderview2 = (ViewHolder2) convertView.getTag();
				}

				_4_SjspVideoBean bean2 = getItem(position);
				if(bean2.image!=null && !bean2.image.equals("")){
					bitmapUtils.display(holderview2.iV_icon, bean2.image, bitmapDisplayConfig);
				}else{
					holderview2.iV_icon.setImageResource(R.drawable.qj_4_video_default);
				}

				holderview2.tV_item_0.setText(bean2.name);
				holderview2.tV_item_1.setText("发布时间："+CU_T.getInstance().getFormatTime(bean2.time, "yyyy年MM月dd日 HH:mm") );
				break;
			}
			return convertView;
		}

		/**
		 * There is one holder per view type, so each case can cast the tag of a recycled view of
		 * its own type.
		 */
		private class ViewHolder0{
			ImageView iV_icon;
			TextView tV_item_0;
			TextView tV_item_1;
		}
		private class ViewHolder1{
			ImageView iV_icon;
			TextView tV_item_0;
		}
		private class ViewHolder2{
			ImageView iV_icon;
			TextView tV_item_0;
			TextView tV_item_1;
		}
	}


}
