/*
 * Shows a pull-to-refresh list of media categories, topped by an auto-rolling banner, and opens a
 * tapped entry in the matching viewer. initViews first renders the last JSON response saved in
 * SharedPreferences, then onRefresh POSTs for a fresh one. requestCallBack saves each successful
 * response and passes it to doOnSuccess, which parses it with Gson and hands the category list and
 * banner list to InsideListAdapter. The adapter builds the banner view lazily and keeps it in the
 * fragment field infiniteLoopViewPagerView, which doOnSuccess clears when the data changes and
 * onPause/onResume forward lifecycle calls to. Taps on thumbnails or banner pages go through
 * openSJSPItem, which picks a live player in a separate package, an mp4 page or an image viewer.
 */
package com.welnorex.weather.scqjqx._4_sjsp;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean._4_SjspBean;
import com.welnorex.weather.scqjqx.bean._4_SjspDatasBean;
import com.welnorex.weather.scqjqx.bean._4_SjspVideoBean;
import com.welnorex.weather.scqjqx.bean._4_SjspVideoImageBean;
import com.welnorex.weather.scqjqx.bean.qj_main_DeviceAuthBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.custom.MyILVPListView;
import com.welnorex.weather.scqjqx.custom.MyILVPSwipeRefreshLayout;
import com.welnorex.weather.scqjqx.custom.MyILVPView;
import com.welnorex.weather.scqjqx.tools.ActivationUtils;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.bitmap.bitmap.BitmapDisplayConfig;
import welnorex.api.bitmap.bitmap.PauseOnScrollListener;
import welnorex.api.bitmap.bitmap.core.BitmapSize;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

public class F4 extends Fragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
	/**
	 * Serves as both the preferences file name and the key inside it; the simple name "F4"
	 * lower-cased gives "data_cache_f4_json".
	 */
	private static final String XML_SAVE_NAME = "data_cache_"
			+ F4.class.getSimpleName().toLowerCase(Locale.getDefault())
			+ "_json";

	private MyILVPSwipeRefreshLayout swipeLayout;
	private MyILVPListView lV_list;
	private InsideListAdapter adapter;

	private View rootView;
	/**
	 * Created lazily by the adapter for row 0 and reused on every rebind; doOnSuccess sets it back
	 * to null so the next getView rebuilds it from new data.
	 */
	private MyILVPView infiniteLoopViewPagerView;
	/**
	 * Character length of the last parsed response, used by doOnSuccess as a cheap check for
	 * whether the data changed; 0 means nothing has been parsed yet.
	 */
	private int requestDataSize;
	/**
	 * Banner rolling interval in milliseconds, 3000 until a response supplies roll_time.
	 */
	private int sleepTime=3000;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SjspDownloadLiveComponentA.getVersionInfo(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation, so the list, adapter and banner
		// survive when the fragment is shown again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.qj_4_f4, container, false);
			initViews(rootView);
		}
		// A view can have only one parent, so the cached root is detached from its previous
		// container before being returned; adding it while attached would throw an
		// IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}


	@Override
	public void onPause() {
		// The banner is null until the adapter first binds row 0 with a non-empty banner list, so
		// both lifecycle forwards guard against that.
		if(infiniteLoopViewPagerView!=null){
			infiniteLoopViewPagerView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if(infiniteLoopViewPagerView!=null){
			infiniteLoopViewPagerView.onResume();
		}
		super.onResume();
	}

	private void initViews(View view) {
		TextView tV_fitSystemWindow = (TextView) view.findViewById(R.id.tV_fitSystemWindow);
		LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) tV_fitSystemWindow.getLayoutParams();
		// Sizes the spacer view to the status bar height so the content starts below it.
		topParams.height = C.statusBarHeight;
		tV_fitSystemWindow.setLayoutParams(topParams);

		// This is the only view registered with the fragment as click listener, which is why
		// onClick does not check the view id.
		view.findViewById(R.id.tV_search).setOnClickListener(this);

		lV_list = (MyILVPListView) view.findViewById(R.id.lV_list);
		// 防止滑动的时候，背景变成白色
		lV_list.setCacheColorHint(0);
		// 设置为没有分割线
		lV_list.setDividerHeight(0);

		adapter = new InsideListAdapter(view.getContext());
		lV_list.setAdapter(adapter);

		// Gives the list the adapter's own BitmapUtils so thumbnail loading follows the list's
		// scroll state.
		lV_list.setOnScrollListener(new PauseOnScrollListener(adapter
				.getBitmapUtils(), true, true));

		// Set the implementation of OnRefreshListener, and listen for refresh events.
		// 设置下拉刷新的按钮的颜色
		swipeLayout = (MyILVPSwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		// swipeLayout must be assigned before the onRefresh call at the end of initViews, which
		// reads it.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.qj_refresh_1,
				R.color.qj_refresh_2,
				R.color.qj_refresh_3,
				R.color.qj_refresh_4);

		/** 先显示之前保存的内容 **/
		final SharedPreferences sp = rootView.getContext().getSharedPreferences(
				XML_SAVE_NAME, Context.MODE_PRIVATE);
		// An empty string means no response has been saved yet, so only the network request fills
		// the list.
		String result = sp.getString(XML_SAVE_NAME, "");
		if (!result.equals("")) {
			// Json解析，设置列表
			doOnSuccess(result);
		}
		// Always issued, even after showing cached data, so stale content is replaced once the
		// request succeeds.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// The spinner and toast are only started when no refresh is already showing, so a call
		// made while the spinner is visible sends a request without a second toast.
		if (!swipeLayout.isRefreshing()) {
			swipeLayout.setRefreshing(true);
			CU_T.getInstance().showToast(rootView.getContext(),
					"正在获取数据...");
		}

		HttpUtilsUse httpUtils = new HttpUtilsUse();
		// 网络获取数据，请求网络的HttpMethod，请求参数，回调函数实现(请求成功失败），缓存
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getSJSPURL(),
				UP.getInstance().getSJSPParams(rootView.getContext()),
				requestCallBack,C.token,true);
	}

	/**
	 * 自定义的数据请求回调函数
	 */
	private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// 保存获取的视频的Json
			final SharedPreferences sp = rootView.getContext()
					.getSharedPreferences(XML_SAVE_NAME, Context.MODE_PRIVATE);
			// The raw text is stored before parsing, so the next launch shows this response right
			// away; commit writes synchronously on the calling thread.
			sp.edit().putString(XML_SAVE_NAME, responseInfo.result).commit();
			doOnSuccess(responseInfo.result);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Failure only stops the spinner and shows a toast; whatever the list already holds
			// stays on screen.
			swipeLayout.setRefreshing(false);
			CU_T.getInstance().showToast(lV_list.getContext(),
					"数据获取失败");
		}
	};

	private void doOnSuccess(String result) {
		// Example: cached text of 500 characters sets requestDataSize to 500; a fresh response of
		// 520 characters then drops the banner and stores 520, while a fresh response of exactly
		// 500 keeps the old banner even if its content differs.
		if(requestDataSize==0){
			requestDataSize=result.length();
		}else if(requestDataSize!=result.length()){
			infiniteLoopViewPagerView=null;
			requestDataSize=result.length();
		}
		try {
			_4_SjspBean sjspBean = new Gson().fromJson(result, _4_SjspBean.class);
			// A non-empty customized code takes the other branch: the code is saved into the
			// stored device-auth record, one of two prompts may be shown, and the list and banner
			// are left unchanged.
			if(!TextUtils.isEmpty(sjspBean.customized)){
				qj_main_DeviceAuthBean deviceAuthBean = CU_T.getInstance().findDeviceAuth(lV_list.getContext());
				deviceAuthBean.customized=sjspBean.customized;
				CU_T.getInstance().saveDeviceAuth(lV_list.getContext(),deviceAuthBean);
				if(sjspBean.customized.equals("002")){
					ActivationUtils.getInstance().showActivationTips(lV_list.getContext(),"发送短信至服务器激活客户端，本次操作将产生的费用由运营商收取。");
				}else if(sjspBean.customized.equals("003")){
					ActivationUtils.getInstance().showCustomTips(lV_list.getContext(),"每月仅需2元，即可随时查看探测站、趋势预报、每日天气解读、天气实景视频等。"
							+"体验不一样的气象服务。现在定制,如果你已定制，请激活。");
				}
			}else{
				// Categories are always replaced here, while the banner list and rolling interval
				// change only when the first info entry has a non-null voide list.
				adapter.setData(sjspBean.datas);
				if(sjspBean.info==null||sjspBean.info.size()==0||sjspBean.info.get(0)==null||sjspBean.info.get(0).voide==null){
					CU_T.getInstance().showToast(lV_list.getContext(), "暂无数据");
				}else{
					// roll_time is read in seconds; for example 5 becomes 5000 ms, applied when
					// the banner is next bound.
					sleepTime=sjspBean.info.get(0).roll_time*1000;
					adapter.setInfo(sjspBean.info.get(0).voide);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
		// Runs after parsing whether it succeeded or threw, so the spinner stops in every outcome.
		swipeLayout.setRefreshing(false);
	}

	@Override
	public void onClick(View v) {
		// 搜索
		// 直接跳转到搜索页面
		Intent intent = new Intent(getActivity(),SjspVideoSrarchA.class);
		// Every screen opened from this file is started with CLEAR_TOP, so opening one already on
		// the back stack brings it forward instead of stacking a duplicate.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Static so any context can open an entry; the branch depends on file_type, and for "video" on
	 * url length and video_type.
	 */
	public static void openSJSPItem(Context context, _4_SjspVideoBean bean) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(bean.file_type.equals("video")){
			// URLs shorter than 10 characters, or empty, are treated as unplayable and only
			// produce a toast.
			if(!TextUtils.isEmpty(bean.url)&&bean.url.length()>=10){
				if(bean.video_type.equals("HK")||bean.video_type.equals("RL")){
					try {
						// Throws when the live package is not installed; the catch below then
						// opens the install screen with isUpdate false.
						PackageInfo packageInfo=context.getPackageManager().getPackageInfo("com.welnorex.weather.scqjqx_live", 0);
						SharedPreferences sharedPreferences = context.getSharedPreferences(
								"live_component_xml", Context.MODE_PRIVATE);
						int currVersionCode = sharedPreferences.getInt(
								"live_component_version", 1000);
						// Example: with no stored value the threshold is 1000; an installed
						// versionCode of 1200 passes, launches the player and stores 1200, so a
						// later install below 1200 is sent to the update screen with isUpdate
						// true.
						if(packageInfo.versionCode<currVersionCode){
							openInstallLiveComponent(context,true);
						}else{
							ComponentName componentName=new ComponentName("com.welnorex.weather.scqjqx_live",
									"com.welnorex.weather.scqjqx_live.sjsp.SjspLiveA");
							intent.setComponent(componentName);
							intent.putExtra("live_url", bean.url);
							intent.putExtra("live_station_name", bean.name);
							intent.putExtra("live_station_info_url", UP.getInstance().getVideoInfoURL(bean.station));
							intent.putExtra("file_type", bean.video_type);
							context.startActivity(intent);
							sharedPreferences.edit().putInt("live_component_version",
									packageInfo.versionCode).commit();
						}
					} catch (Exception e) {
						// Catches any exception in the block, including a missing package or a
						// failed launch, and answers each with the install screen.
						openInstallLiveComponent(context,false);
					}
				}else{
					try {
						CU_T.getInstance().openNewPage(context, 4,
								"mp4" ,  bean.name , bean.url , "", Intent.FLAG_ACTIVITY_CLEAR_TOP, false);
					} catch (Exception e) {
						CU_T.getInstance().showToast(context, "暂时不支持这类视频!");
					}
				}
			}else{
				CU_T.getInstance().showToast(context, "暂时不支持这类视频!");
			}
		}else if(bean.file_type.equals("mp4")){
				CU_T.getInstance().openNewPage(context, 4,
						"mp4" ,  bean.name , bean.url , "", Intent.FLAG_ACTIVITY_CLEAR_TOP, false);
		}else if(bean.file_type.equals("image")){
			intent.setClass(context, SjspPicA.class);
			// Copies the images into an ArrayList, the concrete list type the extra is put as.
			intent.putExtra("images", new ArrayList<_4_SjspVideoImageBean>(bean.images));
			intent.putExtra("title",bean.name);
			context.startActivity(intent);
		}else{
			CU_T.getInstance().showToast(context,"暂不支持此文档类型！");
		}
	}



	/**
	 * isUpdate tells the download screen whether the live component is missing (false) or outdated
	 * (true).
	 */
	public static void openInstallLiveComponent(Context context, boolean isUpdate) {
		Intent intent=new Intent(context,SjspDownloadLiveComponentA.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("isUpdate", isUpdate);
		context.startActivity(intent);
	}


	/**
	 * 列表适配器：首项为轮播图，其余为分类视频
	 */
	private class InsideListAdapter extends BaseAdapter {

		private Context context;
		private List<_4_SjspDatasBean> datalist;
		private List<_4_SjspVideoBean> videolist;
		private LayoutInflater inflater;
		private BitmapUtils bitmapUtils;
		private BitmapDisplayConfig bitmapDisplayConfig;

		public InsideListAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
			this.context = context;
			bitmapUtils = new BitmapUtils(context);
			bitmapDisplayConfig = new BitmapDisplayConfig();
			// Thumbnails are decoded to at most 120x120, and failed loads show the default video
			// drawable.
			bitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(120, 120));
			bitmapDisplayConfig.setLoadFailedDrawable(context.getResources()
					.getDrawable(R.drawable.qj_4_video_default));
		}

		public BitmapUtils getBitmapUtils() {
			return bitmapUtils;
		}

		public void setInfo(List<_4_SjspVideoBean> list) {
			videolist = list;
		}

		public void setData(List<_4_SjspDatasBean> list) {
			datalist = list;
		}

		@Override
		public int getCount() {
			// Example: three categories give four rows, banner plus three; an empty or null list
			// gives zero rows, so no banner shows either.
			return datalist == null
					|| datalist.size() == 0 ? 0 : datalist.size() + 1;
		}

		@Override
		public _4_SjspDatasBean getItem(int position) {
			// Subtracts one for the banner row; row 1 maps to index 0.
			return datalist == null ? null : datalist.get(position - 1);
		}

		public _4_SjspVideoBean getItemForVideo(int position) {
			return videolist == null ? null : videolist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// No row reacts to list item clicks; taps are handled by the click listeners set on
			// each thumbnail and "more" view.
			return false;
		}

		/**
		 * 根据 position 返回视图类型
		 *
		 */
		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		/**
		 * 返回视图类型的总数
		 *
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * 根据返回值，来决定显示什么view
		 *
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			case 0:
				// Built only once per non-null cached banner; when videolist is empty the row
				// falls through to a blank placeholder view.
				if (infiniteLoopViewPagerView == null&& videolist!=null && videolist.size() != 0) {
					String[] url=new String[videolist.size()];
					String[] name=new String[videolist.size()];
					for(int i=0;i<url.length;i++){
						_4_SjspVideoBean bean = getItemForVideo(i);
						url[i]=bean.image;
						name[i]=bean.name;
					}
					infiniteLoopViewPagerView = new MyILVPView(context, url, name,new MyILVPView.OnMyInfiteLoopViewPagerItemClickListener() {
						@Override
						public void OnMyInfiteLoopViewPagerItemClick(View v, int position) {
							// position here is the banner page index, used directly as an index
							// into videolist.
							doItemClick(videolist.get(position));
						}
					},C.screenHeight/6f);
					//设置开始滚动时间
					infiniteLoopViewPagerView.setSleepTime(sleepTime);
					infiniteLoopViewPagerView.setListView(lV_list);
					infiniteLoopViewPagerView.setSwipeRefreshLayout(swipeLayout);
					// Started here because the fragment's onResume ran before this view existed.
					infiniteLoopViewPagerView.onResume();
				}
				if(infiniteLoopViewPagerView==null){
					convertView = new View(context);
				}else{
					// The interval is reapplied on every bind so a new roll_time reaches an
					// existing banner.
					infiniteLoopViewPagerView.setSleepTime(sleepTime);
					convertView = infiniteLoopViewPagerView;
				}
				break;

			default:
				ViewHolder holderview ;
				// Only type 1 rows use convertView, since separate view types keep banner and
				// category views from being recycled into each other.
				if (convertView == null) {
					holderview = new ViewHolder();
					convertView = inflater.inflate(
							R.layout.qj_4_main_list_item,
							null);
					holderview.iV_item_0 = (ImageView) convertView
							.findViewById(R.id.iV_item_0);
					holderview.iV_item_1 = (ImageView) convertView
							.findViewById(R.id.iV_item_1);
					holderview.iV_item_2 = (ImageView) convertView
							.findViewById(R.id.iV_item_2);
					holderview.tV_title = (TextView) convertView
							.findViewById(R.id.tV_title);
					holderview.tV_more = (TextView) convertView
							.findViewById(R.id.tV_more);
					holderview.tV_item_0 = (TextView) convertView
							.findViewById(R.id.tV_item_0);
					holderview.tV_item_1 = (TextView) convertView
							.findViewById(R.id.tV_item_1);
					holderview.tV_item_2 = (TextView) convertView
							.findViewById(R.id.tV_item_2);
					convertView.setTag(holderview);
				}else{
					holderview= (ViewHolder) convertView.getTag();
				}

				_4_SjspDatasBean datasBean = getItem(position);
				holderview.tV_title.setText(datasBean.title);
				// Every slot is reset when data is missing because a recycled row still holds the
				// previous row's images, labels and tags.
				if(datasBean.voide==null||datasBean.voide.size()<=0){
					holderview.iV_item_0
							.setImageResource(R.drawable.qj_4_video_default);
					holderview.tV_item_0.setText("");
					// A null tag makes onImageClickListener ignore taps on an empty slot.
					holderview.iV_item_0.setTag(null);
					holderview.iV_item_0.setOnClickListener(onImageClickListener);

					holderview.iV_item_1
							.setImageResource(R.drawable.qj_4_video_default);
					holderview.tV_item_1.setText("");
					holderview.iV_item_1.setTag(null);
					holderview.iV_item_1.setOnClickListener(onImageClickListener);

					holderview.iV_item_2
							.setImageResource(R.drawable.qj_4_video_default);
					holderview.tV_item_2.setText("");
					holderview.iV_item_2.setTag(null);
					holderview.iV_item_2.setOnClickListener(onImageClickListener);
				}else{
					if(datasBean.voide.size()>=1){
						_4_SjspVideoBean bean0 = datasBean.voide.get(0);
						// An empty image string shows the default drawable without a load request.
						if(bean0.image.equals("")){
							holderview.iV_item_0
									.setImageResource(R.drawable.qj_4_video_default);
						}else{
							bitmapUtils.display(holderview.iV_item_0, bean0.image,
											bitmapDisplayConfig);
						}
						holderview.tV_item_0.setText(bean0.name);
						holderview.iV_item_0.setTag(bean0);
						holderview.iV_item_0.setOnClickListener(onImageClickListener);

					}else{
						holderview.iV_item_0
								.setImageResource(R.drawable.qj_4_video_default);
						holderview.tV_item_0.setText("");
						holderview.iV_item_0.setTag(null);
						holderview.iV_item_0.setOnClickListener(onImageClickListener);
					}

					if(datasBean.voide.size()>=2){
						_4_SjspVideoBean bean1 = datasBean.voide.get(1);
						if(bean1.image.equals("")){
							holderview.iV_item_1
									.setImageResource(R.drawable.qj_4_video_default);
						}else{
							bitmapUtils.display(holderview.iV_item_1, bean1.image,
											bitmapDisplayConfig);
						}
						holderview.tV_item_1.setText(bean1.name);
						holderview.iV_item_1.setTag(bean1);
						holderview.iV_item_1.setOnClickListener(onImageClickListener);

					}else{
						holderview.iV_item_1
								.setImageResource(R.drawable.qj_4_video_default);
						holderview.tV_item_1.setText("");
						holderview.iV_item_1.setTag(null);
						holderview.iV_item_1.setOnClickListener(onImageClickListener);
					}

					if(datasBean.voide.size()>=3){
						_4_SjspVideoBean bean2 = datasBean.voide.get(2);
						if(bean2.image.equals("")){
							holderview.iV_item_2
									.setImageResource(R.drawable.qj_4_video_default);
						}else{
							bitmapUtils.display(holderview.iV_item_2, bean2.image,
											bitmapDisplayConfig);
						}
						holderview.tV_item_2.setText(bean2.name);
						holderview.iV_item_2.setTag(bean2);
						holderview.iV_item_2.setOnClickListener(onImageClickListener);

					}else{
						holderview.iV_item_2
								.setImageResource(R.drawable.qj_4_video_default);
						holderview.tV_item_2.setText("");
						holderview.iV_item_2.setTag(null);
						holderview.iV_item_2.setOnClickListener(onImageClickListener);
					}
				}

				// The row position is stored so onMoreClickListener can look up the category
				// through getItem.
				holderview.tV_more.setTag(position);
				holderview.tV_more.setOnClickListener(onMoreClickListener);
				break;
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView iV_item_0, iV_item_1, iV_item_2;
			TextView tV_title, tV_more, tV_item_0, tV_item_1, tV_item_2;
		}

		private View.OnClickListener onMoreClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				_4_SjspDatasBean datasBean = getItem(position);
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("voide_id", datasBean.id);
				intent.putExtra("title", datasBean.title);
				// A category type of "2" opens SjspVideoList1A; any other value opens
				// SjspVideoList2A.
				if(datasBean.type.equals("2")){
					intent.setClass(getActivity(), SjspVideoList1A.class);
				}else{
					intent.setClass(getActivity(), SjspVideoList2A.class);
				}
				startActivity(intent);
			}
		};

		private View.OnClickListener onImageClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					_4_SjspVideoBean bean = (_4_SjspVideoBean) v.getTag();
					if (bean != null) {
						doItemClick(bean);
					}
				}
			}
		};

		/**
		 * Both thumbnail and banner taps arrive here, so every entry opens through the same
		 * openSJSPItem routing.
		 */
		private void doItemClick(_4_SjspVideoBean bean) {
			openSJSPItem(context, bean);
		}
	}
}
