/*
 * Shows one swipeable page per saved city, with current conditions, warnings, a temperature
 * forecast line, rain images and spoken text. The data is fetched with POST requests and cached as
 * JSON in the mySaveCitys table. getLocAndSaveCitysData reads the saved rows into the parallel
 * arrays cityid, city_Name and cityProvinceName and sets cityNum. initViewPage then inflates one
 * page per city into allCitysView and puts a null slot for it in allArrayList. requestData stores
 * the reply in that city's row, and parseJsonAndUpdateUI parses it back into allArrayList before
 * updateData fills the page. Each time the city list changes, getLocAndSaveCitysData, initViewPage
 * and onRefresh are called in that order.
 */
package com.welnorex.weather.scqjqx._0_tqqs;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._5_gd.F5_More;
import com.welnorex.weather.scqjqx.bean.qj_0_DayLineInfo;
import com.welnorex.weather.scqjqx.bean.qj_0_citybg;
import com.welnorex.weather.scqjqx.bean.qj_0_docBean;
import com.welnorex.weather.scqjqx.bean.qj_0_forecastBean;
import com.welnorex.weather.scqjqx.bean.qj_0_imageBean;
import com.welnorex.weather.scqjqx.bean.qj_0_infoBean;
import com.welnorex.weather.scqjqx.bean.qj_0_timeBean;
import com.welnorex.weather.scqjqx.bean.qj_0_tqqsBean;
import com.welnorex.weather.scqjqx.bean.qj_0_warnBean;
import com.welnorex.weather.scqjqx.bean.qj_0_zdskBean;
import com.welnorex.weather.scqjqx.bean.qj_main_DeviceAuthBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.M;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.custom.JiangShuiViewPage;
import com.welnorex.weather.scqjqx.custom.ScrollTempLine0;
import com.welnorex.weather.scqjqx.custom.ScrollTextView;
import com.welnorex.weather.scqjqx.sql.Sql;
import com.welnorex.weather.scqjqx.tools.ActivationUtils;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.ArrayList;
import java.util.HashMap;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.bitmap.bitmap.BitmapDisplayConfig;
import welnorex.api.bitmap.bitmap.callback.BitmapLoadCallBack;
import welnorex.api.bitmap.bitmap.callback.BitmapLoadFrom;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

/**
 * Acts as the click listener for the title bar icons and as the refresh listener for every page's
 * SwipeRefreshLayout. A pull on any page therefore goes through onRefresh, which refreshes the
 * page at flag.
 */
public class F0 extends Fragment implements OnClickListener, OnRefreshListener{
	private View view;
	private ViewPager guidePages;
	private LinearLayout.LayoutParams inOutSideParam;
	private LinearLayout llt_small_circle;
	private BitmapUtils bitmapUtils;
	/**
	 * Number of rows read by the last getLocAndSaveCitysData call. It bounds the page loops, the
	 * dot rows and the adapter's page count.
	 */
	int cityNum = 0;
	/**
	 * Per-page arrays indexed by page position, with ten slots each. A later load overwrites only
	 * the first cityNum entries, so slots past cityNum keep values from an earlier load.
	 */
	private String[] cityid = new String[] { "", "", "", "", "", "", "", "", "", "" };
	private String[] city_Name = new String[] { "", "", "", "", "", "", "", "","",""};
	private String[] cityProvinceName = new String[] {"","","","","","","","","","" };
	/**
	 * Filled lazily by requestBGData. An empty entry makes disPic request the URL instead of
	 * loading an image.
	 */
	private String[] cityBgUrl = new String[]{"","","","","","","","","",""};
	/**
	 * Holds one inflated page per city, in the same order as cityid. viewPagerAdapter serves these
	 * views directly.
	 */
	private ArrayList<View> allCitysView = new ArrayList<View>();
	/**
	 * Holds the parsed data for each page, or null until parseJsonAndUpdateUI parses a cached
	 * reply for it. onPageSelected refreshes any page whose slot is still null.
	 */
	private ArrayList<qj_0_tqqsBean> allArrayList = new ArrayList<qj_0_tqqsBean>();
	private int flag = 0;//当前显示的城市位置
	private TextView tv_cityName;
	private ImageView iv_location,iv_add,iv_setting,iv_setting_1,iv_setting_2,iv_setting_3;
    private viewPagerAdapter pageAdapter;
	private ImageView iv_bg, iv_bg_1;
	private LinearLayout titleLayout; 
	private Animation anim1;
	private Animation anim2;
	/**
	 * The last loaded background. anim1's onAnimationStart copies it into iv_bg, so it has to be
	 * set before anim2 is started.
	 */
	private Bitmap mBitmap;
	/**
	 * The waiting thread started by getLocAndSaveCitysData. isAlive is checked so that a second
	 * one is not started while the first still waits.
	 */
	private Thread locThread;
	/**
	 * Bound to the looper of the thread that creates the fragment, so message 624 from locThread
	 * is handled there. Nothing is done once the activity is finishing or gone.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(getActivity() != null && !getActivity().isFinishing()){
				switch(msg.what){
				case 624:// 定位成功
					// Reloads only when a city id is set and C.isLoc is true. It runs the same
					// three-call sequence as the city buttons in onClick.
					if (!C.locCityId.equals("") && C.isLoc == true){
						getLocAndSaveCitysData();
						initViewPage();
						onRefresh();
					}
					break;
				default:
					break;
				}
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so the pages survive. It may still
		// be attached to its previous parent, so it is detached before being returned, since a
		// view with a parent cannot be added again.
		if(view==null){
		    view=inflater.inflate(R.layout.qj_0_f0, container, false);
		}
		// Runs on every onCreateView, so it binds the views again and requests data again each
		// time the fragment's view is created.
		initView();
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	private ArrayList<qj_0_DayLineInfo> lineInfoList;
	private void initView() {
		// Sets the height of each page's inner layout: the screen height minus the status bar,
		// minus 50dp, minus a band that is 100/640 of the screen width. For example, a 720×1280
		// screen with a 50px status bar, where dip2px gives 100px, yields 1280 − 50 − 100 − 112 =
		// 1018px.
		inOutSideParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				C.screenHeight
				- CU_T.getInstance().getStatusBarHeight(getActivity())
				 - CU_T.getInstance().dip2px(getActivity(), 50)
				 - (int) (C.screenWidth * 100f / 640f));

		iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
		iv_bg_1 = (ImageView) view.findViewById(R.id.iv_bg_1);
		titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
		// Moves the title bar below the status bar by using C.statusBarHeight as its top margin.
		RelativeLayout.LayoutParams marginL = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
		marginL.topMargin = C.statusBarHeight;
		titleLayout.setLayoutParams(marginL);
		bitmapUtils = new BitmapUtils(getActivity());
		// While this activity is shown, the hardware volume keys adjust the music stream.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		tv_cityName = (TextView) view.findViewById(R.id.tv_cityName);
		iv_add = (ImageView) view.findViewById(R.id.iv_city_add);
		iv_add.setOnClickListener(this);
		iv_location = (ImageView) view.findViewById(R.id.iv_location);
		iv_setting = (ImageView) view.findViewById(R.id.iv_setting);
		iv_setting.setOnClickListener(this);
		iv_setting_1 = (ImageView) view.findViewById(R.id.iv_setting_1);
		iv_setting_1.setOnClickListener(this);
		iv_setting_2 = (ImageView) view.findViewById(R.id.iv_setting_2);
		iv_setting_2.setOnClickListener(this);
		iv_setting_3 = (ImageView) view.findViewById(R.id.iv_setting_3);
		iv_setting_3.setOnClickListener(this);
		guidePages = (ViewPager) view.findViewById(R.id.guidePages);
		llt_small_circle = (LinearLayout) view.findViewById(R.id.llt_small_circle);
		// The city arrays and cityNum must be filled before initViewPage, which creates its pages
		// from them.
		getLocAndSaveCitysData();
        initViewPage();
		anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.qj_0_anim_bg_in);
		anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.qj_0_anim_bg_out);
		// anim1 is the incoming half of the background swap. When it starts it copies mBitmap into
		// iv_bg, falling back to the default drawable when no bitmap is loaded.
		anim1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				try{
					if(mBitmap==null){
						mBitmap = CU_T.getInstance().readBitMap(getActivity(),
								R.drawable.qj_0_bg_default);
					}
				}catch(Exception e){
					mBitmap = CU_T.getInstance().readBitMap(getActivity(),
							R.drawable.qj_0_bg_default);
				}
				iv_bg.setImageBitmap(mBitmap);
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				
			}
			
		});
		// anim2 plays first, on the old image. anim1 starts only when anim2 ends, so the new
		// bitmap appears between the two animations.
		anim2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_bg.startAnimation(anim1);
				
			}
			
		});
		
		// Requests data for the page at flag, which is 0 the first time the fragment is created.
		requestData(flag);
	}

	/**
	 * Rebuilds every page from the city arrays. Both lists are cleared first so their indices
	 * match positions 0..cityNum-1, and a new adapter replaces the old one.
	 */
	private void initViewPage() {
		allCitysView.clear();
		allArrayList.clear();
		for (int i = 0; i < cityNum; i++) {
			View pager_itemView = LayoutInflater.from(getActivity()).inflate(R.layout.qj_0_pageitem, null);
			RelativeLayout rL_inOutSide = (RelativeLayout) pager_itemView.findViewById(R.id.rL_inOutSide);
			rL_inOutSide.setLayoutParams(inOutSideParam);

			ScrollTextView tv_shortyb = (ScrollTextView) pager_itemView.findViewById(R.id.tv_shortyb);
			ScrollTextView tv_ybdesc = (ScrollTextView) pager_itemView.findViewById(R.id.tv_ybdesc);
			ImageView iv_map = (ImageView)pager_itemView.findViewById(R.id.iv_map);
			LinearLayout llt_allquanshi = (LinearLayout) pager_itemView.findViewById(R.id.llt_allquanshi);
			LinearLayout llt_alljianshui = (LinearLayout) pager_itemView.findViewById(R.id.llt_alljianshui);

			// Only a province name containing "四川" shows the short forecast, the map and the two
			// extra sections. Other pages hide them, except iv_map, which keeps the visibility it
			// was inflated with.
			if (!TextUtils.isEmpty(cityProvinceName[i])
					&& cityProvinceName[i].contains("四川")) {
				tv_shortyb.setVisibility(View.VISIBLE);
				tv_ybdesc.setVisibility(View.GONE);
				iv_map.setVisibility(View.VISIBLE);
				llt_allquanshi.setVisibility(View.VISIBLE);
				llt_alljianshui.setVisibility(View.VISIBLE);
			} else {
				tv_shortyb.setVisibility(View.GONE);
				tv_ybdesc.setVisibility(View.GONE);
				llt_allquanshi.setVisibility(View.GONE);
				llt_alljianshui.setVisibility(View.GONE);
			}

			allCitysView.add(i, pager_itemView);
			// Reserves a slot so that parseJsonAndUpdateUI can later call allArrayList.set for
			// this index.
			allArrayList.add(i, null);
			
			SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) pager_itemView.findViewById(R.id.refresh_root);
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mSwipeRefreshLayout.getLayoutParams();
			// Places the refresh area below both the status bar and the 50dp title bar.
			p.topMargin = C.statusBarHeight
					+ CU_T.getInstance().dip2px(pager_itemView.getContext(), 50);
			mSwipeRefreshLayout.setLayoutParams(p);
			mSwipeRefreshLayout.setColorScheme(R.color.qj_refresh_1,
					R.color.qj_refresh_2,
					R.color.qj_refresh_3,
					R.color.qj_refresh_4);
			// Every page registers this fragment, so a pull anywhere calls onRefresh, which
			// refreshes the page at flag.
			mSwipeRefreshLayout.setOnRefreshListener(this);
		}
		llt_small_circle.removeAllViews();
		LinearLayout.LayoutParams params_circle;// 小圆圈相关

		// Builds one dot per city, with dot 0 on to match page 0. onPageSelected rebuilds the row
		// so that the dot for the selected position is on.
		ImageView[] img_dian = new ImageView[cityNum];

		for (int j = 0; j < cityNum; j++) {
			ImageView iv_circle = new ImageView(getActivity());
			params_circle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params_circle.setMargins(10, 0, 0, 0);
			iv_circle.setLayoutParams(params_circle);
			img_dian[j] = iv_circle;
			if (j == 0)// 第一个页面 定位图地
			{
				img_dian[j].setImageResource(R.drawable.qj_page_dot_on);
			} else {
				img_dian[j].setImageResource(R.drawable.qj_page_dot_off);
			}
			llt_small_circle.addView(img_dian[j]);
		}
        pageAdapter = new viewPagerAdapter();
		guidePages.setAdapter(pageAdapter);
		guidePages.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Switching pages stops any running speech. The voice icon of the newly shown page
				// is then reset to its idle image.
				if(xunfei != null){
					xunfei.stopSpeak();
					xunfei = null;
				}
				flag = position;
				C.pageflag = position;
				if (position < allCitysView.size()) {
					View pageView = allCitysView.get(position);
					ImageView iv_voice = (ImageView) pageView.findViewById(R.id.iv_voice);
					iv_voice.setImageDrawable(getResources().getDrawable(
							R.drawable.qj_0_voice));
				}
				// A page that has no parsed data yet, because it is new or its last parse failed,
				// is refreshed when it is shown.
				if (allArrayList.get(position) == null)
					onRefresh();
				tv_cityName.setText(city_Name[position]);
				// The location icon is shown only on page 0.
				if (position == 0) {
					iv_location.setVisibility(View.VISIBLE);
				} else {
					iv_location.setVisibility(View.GONE);
				}
				llt_small_circle.removeAllViews();
				LinearLayout.LayoutParams params_circle;// 小圆圈相关

				ImageView[] img_dian = new ImageView[cityNum];
				for (int j = 0; j < cityNum; j++) {
					ImageView iv_circle = new ImageView(getActivity());
					params_circle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params_circle.setMargins(10, 0, 0, 0);
					iv_circle.setLayoutParams(params_circle);
					img_dian[j] = iv_circle;
					if (j == position) {
						img_dian[j].setImageResource(R.drawable.qj_page_dot_on);
					} else {
						img_dian[j].setImageResource(R.drawable.qj_page_dot_off);
					}
					llt_small_circle.addView(img_dian[j]);
				}

				// Loads the background image for the new page, or requests its URL first when none
				// is stored.
				disPic(flag);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	/**
	 * If the page's background URL is known, it is loaded into iv_bg_1, and the result is swapped
	 * into iv_bg through anim2 and then anim1. Otherwise the URL is requested first, and this
	 * method runs again from the callback once one comes.
	 */
	private void disPic(int flag){
		String url = cityBgUrl[flag];
		if(!TextUtils.isEmpty(url)){
			bitmapUtils.display(iv_bg_1, url, new BitmapLoadCallBack<View>() {
				
				@Override
				public void onLoadCompleted(View container, String uri, Bitmap bitmap,
						BitmapDisplayConfig config, BitmapLoadFrom from) {
					// A completed load with no bitmap falls back to the default drawable. In both
					// callbacks anim2 then starts the swap into iv_bg.
					if(bitmap!=null){
						mBitmap=bitmap;
					}else{
						mBitmap = CU_T.getInstance().readBitMap(getActivity(),
								R.drawable.qj_0_bg_default);
					}
					iv_bg.startAnimation(anim2);
				}

				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
					mBitmap = CU_T.getInstance().readBitMap(getActivity(),
							R.drawable.qj_0_bg_default);
					iv_bg.startAnimation(anim2);
				}
			});
		}else{
			requestBGData(flag);
		}
	}

	/**
	 * @tag:设置定位城市和绑定所有城市
	 */
	private void getLocAndSaveCitysData() {
		// Reads the location fields once here and passes them on to updateDataFromSQL.
		String nowCityId = C.locCityId;
		String nowCityName = C.locCityName;
		String nowProvinceName = C.province;
		// If any location field is missing, a background thread polls C.isLoc every 5 seconds and
		// then posts 624 to reload the pages on the main thread. One such thread runs at a time.
		if((locThread == null || !locThread.isAlive()) && (TextUtils.isEmpty(C.locCityId) || TextUtils.isEmpty(C.locCityName)
				|| TextUtils.isEmpty(C.province) || !C.isLoc)){
			locThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while(C.isLoc == false){
						SystemClock.sleep(5000);
					}
					handler.sendEmptyMessage(624);
				}
			});
			locThread.start();
		}
		// Writes the current location city into mySaveCitys before the table is read, so the query
		// below already includes it.
		updateDataFromSQL(nowCityId, nowCityName,nowProvinceName);
		ArrayList<String[]> queryList = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys");
		ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
		// The first row is sent with type 1 and every other row with type 2. For example, rows A
		// and B give the maps {id=A, type=1} and {id=B, type=2}, which generateJson turns into the
		// bind request's payload.
		for (int i = 0; i < queryList.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", queryList.get(i)[0]);
			if (i == 0) {
				map.put("type", "1");
			} else {
				map.put("type", "2");
			}
			mapList.add(map);
		}
		String strJson = PubMethod.generateJson(mapList);
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		// The bind request is sent without a callback, so its outcome does not affect the pages.
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getCityBIND(),
				UP.getInstance().getCityBINDParams(getActivity(), "1", strJson), null, C.token, true);

		// Columns 0, 1 and 5 of each row hold the id, the name and the province. cityNum ends
		// equal to the number of rows read.
		cityNum = 0;
		for (int i = 0; i < queryList.size(); i++) {
			cityid[i] = queryList.get(i)[0];
			city_Name[i] = queryList.get(i)[1];
			cityProvinceName[i] = queryList.get(i)[5];
			cityNum++;
		}
		// The title shows the first city. onPageSelected changes it when the user swipes to
		// another page.
		iv_location.setVisibility(View.VISIBLE);
		tv_cityName.setText(city_Name[0]);
	}

	/**
	 * Requests the background URL for one page. The page index is passed as the callback's tag and
	 * read back with getUserTag to choose the cityBgUrl slot.
	 */
	private void requestBGData(final int flag){
		String cityId = cityid[flag];
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getCityBG(),
				UP.getInstance().getCityBGParams(getActivity(), cityId),
				new RequestCallBack<String>(flag + "") {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (getActivity() != null && !getActivity().isFinishing()) {
							try {
								String strJson = responseInfo.result;
								Gson gson = new Gson();
								qj_0_citybg city_bg = gson.fromJson(strJson, qj_0_citybg.class);
								// An empty url is still stored, but disPic is called only for a
								// non-empty one, so a reply without a URL does not start another
								// request. Parse errors leave the slot unchanged.
								int tag = Integer.parseInt(getUserTag().toString());
								String imageUrl = city_bg.url;
								cityBgUrl[tag] = imageUrl;
								if (!TextUtils.isEmpty(imageUrl))
									disPic(tag);
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() != null && !getActivity().isFinishing()) {
							try {
								int tag = Integer.parseInt(getUserTag().toString());
								// Only a URL already known is shown again; with none, disPic
								// would go back to requestBGData for the same page at once.
								if (!TextUtils.isEmpty(cityBgUrl[tag]))
									disPic(tag);
							} catch (Exception e1) {
							}
						}
					}
				}, C.token, true);
	}
	/**
	 * @tag 请求页面数据
	 */
	private void requestData(final int flag) {

		// A flag outside allCitysView does nothing, so no spinner is shown and no request is sent.
		if (flag < allCitysView.size()) {
			SwipeRefreshLayout mPullDownScrollView = (SwipeRefreshLayout) allCitysView.get(flag).findViewById(R.id.refresh_root);
			// Turns the spinner on for refreshes started from code as well as for pulls.
			if (!mPullDownScrollView.isRefreshing()) {
				mPullDownScrollView.setRefreshing(true);
			}
			// The background request and the data request are sent together and complete
			// independently of each other.
			requestBGData(flag);
			HttpUtilsUse httpUtils = new HttpUtilsUse();
			httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getCityTQQS(),
					UP.getInstance().getCityTQQSParams(getActivity(), cityid[flag]),
					new RequestCallBack<String>(flag + "") {
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (getActivity() != null && !getActivity().isFinishing()) {
								int index = Integer.parseInt(getUserTag().toString());
								// An empty body skips the cache write; the tag, the page's
								// index, is read either way.
								if (!TextUtils.isEmpty(responseInfo.result)) {
									try {
										updateJsonDataFromSQL(cityid[index], responseInfo.result);
									} catch (Exception e) {
									}
								}
								if (index < allCitysView.size()) {
									((SwipeRefreshLayout) allCitysView.get(index).findViewById(R.id.refresh_root))
											.setRefreshing(false);
									parseJsonAndUpdateUI(index);
								}
								CU_T.getInstance().closeProgressDialog();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (getActivity() != null && !getActivity().isFinishing()) {
								int index = 0;
								try {
									index = Integer.parseInt(getUserTag().toString());

								} catch (Exception e) {
								}
								// If the tag cannot be read, index stays 0. On failure the page is
								// still drawn from the JSON cached by an earlier success, so it
								// shows older data rather than nothing.
								if (index < allCitysView.size()) {
									((SwipeRefreshLayout) allCitysView.get(index).findViewById(R.id.refresh_root))
											.setRefreshing(false);
									parseJsonAndUpdateUI(index);
								}
								CU_T.getInstance().closeProgressDialog();
							}
						}
					}, C.token, true);
		}
	}

	/**
	 * @tag:刷新时更新被选择的城市运行管理数据
	 */
	private boolean updateDataFromSQL(String id, String name,String province_name) {
		// Removes a plain "n" row for this id, so the location city is not listed twice. isdelete
		// records whether such a row existed.
		String[] deleteArgs = {id,"n"};
		boolean isdelete = Sql.deleteOneData("mySaveCitys", "id=? and isLocCity=?", deleteArgs);
		//判断刚才被删除的id是否还有其它的
		//不过滤此步骤不能置换旧的为n

		ArrayList<String[]> queryLast = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys");
		if(queryLast != null){
			for (String[] strings : queryLast) {
				if(strings[2].equals("yn") && !strings[0].equals(id)){
					ContentValues valuess = new ContentValues();
					valuess.put(C.TableNameMySaveCitys_field[0], strings[0]);
					valuess.put(C.TableNameMySaveCitys_field[1], strings[1]);
					valuess.put(C.TableNameMySaveCitys_field[2], "n");
					valuess.put(C.TableNameMySaveCitys_field[5],strings[5]);
					Sql.insertOneData("mySaveCitys", valuess);
				}
			}
		}

		ContentValues values = new ContentValues();
		values.put(C.TableNameMySaveCitys_field[0], id);
		values.put(C.TableNameMySaveCitys_field[1], name);
		values.put(C.TableNameMySaveCitys_field[5], province_name);
		String[] updateArgs = {"y","yn"};
		// The mark is yn when a plain row for this id was just deleted. Otherwise only the first
		// row returned is checked: it stays yn if it already is this id marked yn, and becomes y
		// in every other case.
		if(isdelete){
			values.put(C.TableNameMySaveCitys_field[2], "yn");
		}else{
			ArrayList<String[]> queryLast_1 = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys");
			for (String[] strings : queryLast_1) {
				if(strings[2].equals("yn") && strings[0].equals(id)){
					values.put(C.TableNameMySaveCitys_field[2], "yn");
				}else{
					values.put(C.TableNameMySaveCitys_field[2], "y");
				}
				break;
			}
		}
		// Overwrites every row marked y or yn. Example: rows {A,yn} and {B,n} with new city C. No
		// C row is deleted, {A,n} is inserted, the first row {A,yn} is not C so the mark is y, and
		// {A,yn} becomes {C,y}.
		return Sql.updataOneData("mySaveCitys", values, "isLocCity=? OR isLocCity=?", updateArgs);
	}

	/**
	 * @tag:刷新时更新被选择的城市运行管理数据
	 */
	private boolean updateJsonDataFromSQL(String id, String json) {
		// Stores the raw reply in column 3 of the city's row, which is the column
		// parseJsonAndUpdateUI reads back.
		ContentValues values = new ContentValues();
		values.put(C.TableNameMySaveCitys_field[3], json);
		String[] whereArgs = { id };
		return Sql.updataOneData("mySaveCitys", values, "id=?", whereArgs);
	}

	private void parseJsonAndUpdateUI(int flag) {
		// 转义单引号，防止拼接进SQL时被注入
		ArrayList<String[]> queryList = Sql.queryListNewJSON(C.sqlHelper,
				"select * from mySaveCitys where id = '" + String.valueOf(cityid[flag]).replace("'", "''") + "'");
		// Always ends in updateData, even when no row is found or the JSON is bad, so the page is
		// redrawn from whatever allArrayList already holds for it.
		if (queryList != null && queryList.size() > 0) {
			if (queryList.get(0) != null && queryList.get(0)[3] != null) {
				try {
					String jsonStr = queryList.get(0)[3];
					Gson gson = new Gson();
					qj_0_tqqsBean tqqsBean = gson.fromJson(jsonStr, qj_0_tqqsBean.class);
					if (tqqsBean != null) {
						// A parse that returns null leaves the previous bean in place.
						allArrayList.set(flag, tqqsBean);
					}
				} catch (Exception e) {
				}
			}
		}
		updateData(flag);
	}

	@Override
	public void onClick(View v) {
		if(getActivity()!=null && !getActivity().isFinishing()){
			Intent intent;
			switch (v.getId()) {
	
			// Request code 300 is the one onActivityResult checks for city list changes.
			case R.id.iv_city_add:
				intent = new Intent(getActivity(), CityManager.class);
				startActivityForResult(intent,300);
				break;
			case R.id.iv_setting://分享功能
				try{
					intent = new Intent(getActivity(), F5_More.class);
					qj_0_tqqsBean bean;
					// Takes the share text from the visible page's bean. If pages exist but that
					// bean is null, no ShareText extra is added; with no pages, an empty one is
					// added.
					if(allArrayList != null && allArrayList.size() > 0){
						bean = allArrayList.get(flag);
						if (intent != null && bean != null)
							intent.putExtra("ShareText", bean.fenxiang);
					}else{
						intent.putExtra("ShareText", "");
					}
					startActivity(intent);
				}catch(Exception e){
					
				}
				break;
			case R.id.iv_setting_1://重庆
				// Each of these three buttons sets fixed location fields and then runs the same
				// reload as a location fix.
				C.locCityId = "10040";
				C.locCityName = "重庆";
				C.province = "重庆";
				getLocAndSaveCitysData();
		        initViewPage();
				onRefresh();
				break;
			case R.id.iv_setting_2://成都
				C.locCityId = "12028";
				C.locCityName = "成都";
				C.province = "四川";
				getLocAndSaveCitysData();
		        initViewPage();
				onRefresh();
				break;
			case R.id.iv_setting_3://渝北
				C.locCityId = "10046";
				C.locCityName = "渝北";
				C.province = "重庆";
				getLocAndSaveCitysData();
		        initViewPage();
				onRefresh();
				break;
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned position chooses the page to show. Without data, page 0 is shown.
		if(data!=null){
			flag = data.getIntExtra("position", 0);
		}else{
			flag = 0;
		}
		// For result 1111 the pager moves to flag whether or not the list was rebuilt. For 1112 it
		// moves only after a rebuild. Clearing C.citysChangeflag stops a later result from
		// rebuilding again.
		if (resultCode == 1111) {
			if (C.citysChangeflag != 0) {
				switch (requestCode) {
				case 300:
					C.citysChangeflag = 0;
					getLocAndSaveCitysData();
					initViewPage();
					onRefresh();
					break;
				}
			}
			guidePages.setCurrentItem(flag);
		} else if (resultCode == 1112) {
			if (C.citysChangeflag != 0) {
				switch (requestCode) {
				case 300:
					C.citysChangeflag = 0;
					getLocAndSaveCitysData();
					initViewPage();
					onRefresh();
					guidePages.setCurrentItem(flag);
					break;
				}
			}
		}
		// Keeps C.pageflag equal to flag, as onPageSelected also does.
		C.pageflag = flag;
		super.onActivityResult(requestCode, resultCode, data);
	}
	@SuppressLint("NewApi")
	private void updateData(final int flag) {
		// Fills the page at flag from its bean. With no bean, the optional sections are hidden
		// instead.
		if (allCitysView != null && allCitysView.size() > flag) {
			View curr_pageview = allCitysView.get(flag);

			LinearLayout llt_warning = (LinearLayout) curr_pageview.findViewById(R.id.llt_warning);
			TextView tv_weather_statu = (TextView) curr_pageview.findViewById(R.id.tv_weather_statu);
			TextView tv_temp = (TextView) curr_pageview.findViewById(R.id.tv_temp);
			TextView tv_winddire = (TextView) curr_pageview.findViewById(R.id.tv_winddire);
			TextView tv_time = (TextView) curr_pageview.findViewById(R.id.tv_time);
			TextView tv_air = (TextView) curr_pageview.findViewById(R.id.tv_air);
			TextView tv_update_time = (TextView) curr_pageview.findViewById(R.id.tv_update_time);
			TextView tv_ybdesc = (TextView) curr_pageview.findViewById(R.id.tv_ybdesc);
			TextView tv_shortyb = (TextView) curr_pageview.findViewById(R.id.tv_shortyb);

			final LinearLayout llt_qushi = (LinearLayout) curr_pageview.findViewById(R.id.llt_qushi);
			LinearLayout llt_allqushi = (LinearLayout) curr_pageview.findViewById(R.id.llt_allqushi);
			TextView tv_quanshi = (TextView) curr_pageview.findViewById(R.id.tv_quanshi);
			LinearLayout llt_allquanshi = (LinearLayout) curr_pageview.findViewById(R.id.llt_allquanshi);
			LinearLayout llt_alljiangshui = (LinearLayout) curr_pageview.findViewById(R.id.llt_alljianshui);
			final JiangShuiViewPage vp_rain = (JiangShuiViewPage) curr_pageview.findViewById(R.id.vp_rain);
			final ImageView iv_voice = (ImageView) curr_pageview.findViewById(R.id.iv_voice);
			final ImageView iv_map = (ImageView)curr_pageview.findViewById(R.id.iv_map);
            final qj_0_tqqsBean bean = allArrayList.get(flag);
			if(bean != null){
				vp_rain.setViewPager(guidePages);
				iv_map.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each map tap posts to getCityMapBrowerNum without a callback and then
						// opens Map for this page's city.
						HttpUtilsUse httpUtils = new HttpUtilsUse();
				    	httpUtils.send(HttpRequest.HttpMethod.POST,
				    			UP.getInstance().getCityMapBrowerNum(),
				    			UP.getInstance().getCityMapBrowerNumParams(getActivity()),
				    			null, C.token, true);
				    	Intent intent = new Intent(getActivity(), Map.class);
				    	intent.putExtra("cityId",cityid[flag]);
				    	// When C.isLoc is true the map gets C.lon and C.lat. Otherwise it gets the
				    	// bean's city coordinates, or the fixed defaults if they fail to parse.
				    	// With no cityinfo, no coordinates are added.
				    	if(C.isLoc){
				    		intent.putExtra("longitude", C.lon);
							intent.putExtra("latitude", C.lat);
						}else{
							double longitude = 104.074005,latitude = 30.697455;
							if(bean.cityinfo != null){
				    			try{
				    				longitude = Double.parseDouble(bean.cityinfo.longitude);
				    				latitude = Double.parseDouble(bean.cityinfo.latitude);
				    			}catch(Exception e){
				    				longitude = 104.074005;
				    			}
				    			intent.putExtra("longitude",longitude);
				    			intent.putExtra("latitude",latitude);
				    		}
						}
				    	qj_main_DeviceAuthBean deviceAuthBean =  CU_T.getInstance().findDeviceAuth(getActivity());
				    	// Opens Map directly only when the device auth's customized value is
				    	// "001". Otherwise the same intent is handed to
				    	// ActivationUtils.deviceActivation.
				    	if(deviceAuthBean != null && deviceAuthBean.customized.equals("001")){
				    		getActivity().startActivity(intent);
				    	}else{
				    		ActivationUtils.getInstance().deviceActivation(getActivity(), intent, Map.class,null, null);
				    	}
					}
				});

				qj_0_zdskBean zdskBean = bean.zdsk;
				if (zdskBean != null) {
					String temperature, three_status, humidity, wind_direction_cn, wind, air_aqi, shortyb;
					temperature = zdskBean.temperature;
					three_status = zdskBean.three_status;
					humidity = zdskBean.humidity;
					wind_direction_cn = zdskBean.wind_direction_cn;
					wind = zdskBean.wind;
					air_aqi = zdskBean.air_aqi;
					shortyb = zdskBean.title;
					int drawableLeft = 0;
					try{
						// If one_code is not a number, icon index 0 is used; past the table, its last icon.
						drawableLeft = Math.min(Integer.parseInt(zdskBean.one_code), M.weatherIconId_D_0.length - 1);
					}catch(Exception e){}
					tv_temp.setText(temperature + "°");
					tv_weather_statu.setText(three_status);
					// Joins the wind and humidity into one line. For example, direction "东风", wind
					// "3级" and humidity "60" give "东风3级  湿度60%".
					tv_winddire.setText(wind_direction_cn + wind + "  湿度" + humidity + "%");
					if (!CU_T.getInstance().strIsEmpty(air_aqi)) {
						tv_air.setVisibility(View.VISIBLE);
						tv_air.setText("空气质量: " + air_aqi);
					} else {
						tv_air.setVisibility(View.GONE);
					}
					if(!TextUtils.isEmpty(shortyb)){
						// setCompoundDrawables draws using the drawable's own bounds, so the icon
						// is given a 20dp square before it is set as the left drawable.
						Drawable drawable= getResources().getDrawable(M.weatherIconId_D_0[drawableLeft]);
						drawable.setBounds(0, 0, CU_T.getInstance().dip2px(getActivity(), 20),
								CU_T.getInstance().dip2px(getActivity(), 20));
						tv_shortyb.setCompoundDrawables(drawable, null, null, null);
						tv_shortyb.setText(shortyb);
					}else{
						tv_shortyb.setVisibility(View.GONE);
					}
				}
				qj_0_timeBean timeBean = bean.time;
				if (timeBean != null) {
					String time, nongli_year;
					time = timeBean.time;
					nongli_year = timeBean.nongli_year;
					// time is read as yyyyMMddHHmmss. Characters 4–7 become MM/dd and characters
					// 8–11 become HH:mm. Any other length leaves both texts unchanged.
					if (time.length() == 14) {
						tv_time.setText(time.substring(4, 6) + "/" + time.substring(6, 8) + "   " + nongli_year);
						tv_update_time.setText(time.substring(8, 10) + ":" + time.substring(10, 12) + "    更新");
					}
				}

				qj_0_infoBean infoBean = bean.info;
				tv_ybdesc.setVisibility(View.GONE);
				if (infoBean != null) {
					final String strUrl, title, file_type, content;
					strUrl = infoBean.url;
					title = infoBean.title;
					file_type = infoBean.file_type;
					content = infoBean.content;
					if (!TextUtils.isEmpty(title))
						tv_ybdesc.setText(title);
					else
						tv_ybdesc.setVisibility(View.GONE);
					// Tapping the description opens the info item through openNewPage, using its
					// file type, title, url and content.
					tv_ybdesc.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CU_T.getInstance().openNewPage(getActivity(), 0, file_type, title, strUrl, content,
									Intent.FLAG_ACTIVITY_CLEAR_TOP, false);
						}
					});
				}
				// The warning strip is cleared on every redraw so icons do not pile up. Only the
				// first warning's icon is shown.
				llt_warning.removeAllViews();
				final ArrayList<qj_0_warnBean> list_warn = bean.warn;
				if (list_warn != null && list_warn.size() > 0) {
					final qj_0_warnBean warnBean = list_warn.get(0);
					LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
							CU_T.getInstance().dip2px(getActivity(), 50), LayoutParams.MATCH_PARENT);
					final ImageView iv_waining = new ImageView(getActivity());
					iv_waining.setScaleType(ScaleType.FIT_XY);
					try{
						int type = Integer.parseInt(warnBean.type);
						iv_waining.setImageResource(M.getWarnIconId(getActivity(), type));
					}catch(Exception e){}
					iv_waining.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// With a single warning, a tap opens it directly. With several, a tap
							// opens WarnList for this city.
							if (list_warn.size() == 1) {
								final String url, title, file_type, content;
								url = warnBean.url;
								title = warnBean.title;
								file_type = warnBean.file_type;
								content = warnBean.content;
								CU_T.getInstance().openNewPage(getActivity(), 0, file_type, title, url,
										content, Intent.FLAG_ACTIVITY_CLEAR_TOP, false);
							} else {
								Intent intent = new Intent(getActivity(), WarnList.class);
								intent.putExtra("cityid", cityid[flag]);
								startActivity(intent);
							}

						}
					});
					llt_warning.addView(iv_waining, lParam);
					// With more than one warning, a badge showing the count follows the icon;
					// three warnings show "3".
					if (list_warn.size() != 1) {// 预警数量
						LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
								CU_T.getInstance().dip2px(getActivity(), 25), LayoutParams.MATCH_PARENT);
						TextView tv_warnnum = new TextView(getActivity());
						tv_warnnum.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_border000000));
						tv_warnnum.setLeft(CU_T.getInstance().dip2px(tv_warnnum.getContext(), -10));
						tv_warnnum.setGravity(Gravity.CENTER);
						tv_warnnum.setTextSize(22);
						tv_warnnum.setText(list_warn.size()+"");
						tv_warnnum.setTextColor(Color.parseColor("#FFFFFF"));
						llt_warning.addView(tv_warnnum, tvlp);
					}
					llt_warning.invalidate();
				}
				final String strTTS = bean.bofang;
				// Toggles speech. If speech is running it is stopped. Otherwise the icon loops
				// through three 300ms frames while strTTS is spoken, and onCompleted restores the
				// icon and clears xunfei.
				iv_voice.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (xunfei != null) {
							xunfei.stopSpeak();
							xunfei = null;
							iv_voice.setImageDrawable(getResources().getDrawable(
									R.drawable.qj_0_voice));
						} else {
							AnimationDrawable frameAnim = new AnimationDrawable();
							frameAnim.addFrame(
									getResources().getDrawable(R.drawable.qj_0_voice_playing_1),
									300);
							frameAnim.addFrame(getResources().getDrawable(R.drawable.qj_0_voice_playing_2),
									300);
							frameAnim.addFrame(
									getResources().getDrawable(R.drawable.qj_0_voice),
									300);
							frameAnim.setOneShot(false);
							iv_voice.setImageDrawable(frameAnim);
							frameAnim.start();
							startVoice(strTTS, new SynthesizerListener() {

								@Override
								public void onSpeakResumed() {
								}

								@Override
								public void onSpeakProgress(int arg0, int arg1, int arg2) {
								}

								@Override
								public void onSpeakPaused() {
								}

								@Override
								public void onSpeakBegin() {
								}

								@Override
								public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
								}

								@Override
								public void onCompleted(SpeechError arg0) {
									iv_voice.setImageDrawable(getResources().getDrawable(
											R.drawable.qj_0_voice));
									xunfei = null;
								}

								@Override
								public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
								}
							});
						}
					}
				});

				// The forecast line is drawn by openQushi into llt_qushi, which is emptied first
				// so redraws do not stack lines.
				ArrayList<qj_0_forecastBean> list_forecast = bean.forecast;
				if (list_forecast != null && list_forecast.size() > 0) {
					llt_allqushi.setVisibility(View.VISIBLE);
					llt_qushi.removeAllViews();
					openQushi(list_forecast, llt_qushi);
				} else {
					llt_allqushi.setVisibility(View.GONE);
				}

				qj_0_docBean quanshiBean = bean.doc;
				if (quanshiBean != null) {
					llt_allquanshi.setVisibility(View.VISIBLE);
					String strContext = quanshiBean.content;
					tv_quanshi.setText(strContext);
				} else {
					llt_allquanshi.setVisibility(View.GONE);
				}

				// Builds one rain page per image, each with its own dot row in which dot i is on.
				// For example, three images give three pages, and the second page's dots read off,
				// on, off.
				ArrayList<qj_0_imageBean> list_jiangshui = bean.image;// 降水
				final ArrayList<View> viewList = new ArrayList<View>();
				if (list_jiangshui != null && list_jiangshui.size() > 0) {
					llt_alljiangshui.setVisibility(View.VISIBLE);
					for (int i = 0; i < list_jiangshui.size(); i++) {
						View view = LayoutInflater.from(getActivity()).inflate(
								R.layout.qj_0_jiangshui_viewpage_item, null);
						LinearLayout llt_circle = (LinearLayout) view.findViewById(R.id.llt_circle);
						TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
						qj_0_imageBean imageBean = list_jiangshui.get(i);
						if (imageBean != null) {

							final String title = imageBean.title;
							tv_title.setText(title);
							final String url = imageBean.url;
							ImageView iv_pageItem = (ImageView) view.findViewById(R.id.iv_rain);
							if (!TextUtils.isEmpty(url)) {
								bitmapUtils.display(iv_pageItem, url);
							}
						}

						for (int j = 0; j < list_jiangshui.size(); j++) {
							ImageView iv_circle = new ImageView(getActivity());
							LinearLayout.LayoutParams params_circle = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							params_circle.setMargins(10, 15, 0, 15);
							iv_circle.setLayoutParams(params_circle);
							if (j == i) {
								iv_circle.setImageResource(R.drawable.qj_page_dot_on);
							} else {
								iv_circle.setImageResource(R.drawable.qj_page_dot_off);
							}
							llt_circle.addView(iv_circle);
						}
						viewList.add(view);
					}
					jiangShuiViewPagerAdapter rainPagerAdapter = new jiangShuiViewPagerAdapter(viewList);
					vp_rain.setAdapter(rainPagerAdapter);
				} else {
					llt_alljiangshui.setVisibility(View.GONE);
				}
			}else{
				tv_shortyb.setVisibility(View.GONE);
				tv_ybdesc.setVisibility(View.GONE);
				llt_allquanshi.setVisibility(View.GONE);
				llt_alljiangshui.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Non-null while speech is active. startVoice sets it, and a stop tap, completion, a page
	 * change or onPause clears it.
	 */
	MyXunFeiVoiceTool xunfei = null;

	/**
	 * Null or empty text starts nothing. An existing instance is reused for the new text.
	 */
	private void startVoice(String voiceStr, SynthesizerListener mTtsListener) {
		// 语音播报开始
		if (voiceStr != null && !voiceStr.equals("")) {
			if (xunfei == null)
				xunfei = new MyXunFeiVoiceTool();
			xunfei.oncreat(getActivity(), voiceStr, mTtsListener);
		}
	}

	/**
	 * Serves a fixed list of views. instantiateItem returns the view itself as the page key, and
	 * isViewFromObject matches it by identity.
	 */
	class jiangShuiViewPagerAdapter extends PagerAdapter {
		ArrayList<View> viewList;

		public jiangShuiViewPagerAdapter(ArrayList<View> viewList) {
			super();
			this.viewList = viewList;
		}

		@Override
		public int getCount() {
			return viewList == null ? 0 : viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = viewList.get(position);
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * Reads allCitysView on every call, so the count and the views come from the current list.
	 * initViewPage installs a new instance after each rebuild.
	 */
	class viewPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return allCitysView == null ? 0 : allCitysView.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = allCitysView.get(position);
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Builds temperature-line points for up to seven forecast days and adds a single
	 * ScrollTempLine0, as wide as the screen, to llt_qushi.
	 */
	private void openQushi(ArrayList<qj_0_forecastBean> aL_root, LinearLayout llt_qushi) {
		if (aL_root == null || aL_root.size() == 0) {
			return;
		}
		int num;
		lineInfoList = new ArrayList<qj_0_DayLineInfo>();
		// Caps the number of days at seven: 10 entries give 7 points and 4 entries give 4. Null
		// entries are skipped, so there can be fewer points.
		if (7 < aL_root.size()) {
			num = 7;
		} else {
			num = aL_root.size();
		}
		for (int i = 0; i < num; i++) {
			qj_0_forecastBean forecastBean = aL_root.get(i);
			if (forecastBean != null) {
				qj_0_DayLineInfo LineInfo = new qj_0_DayLineInfo();
				try {
					// highest sets both the maximum and the plotted value. A value that fails to
					// parse leaves them unset and does not skip the day.
					float highest = Float.parseFloat(forecastBean.highest);
					LineInfo.setMax(highest);
					LineInfo.setValue(highest);
				} catch (Exception e) {
				}
				try {
					float lowest = Float.parseFloat(forecastBean.lowest);
					LineInfo.setMin(lowest);
				} catch (Exception e) {
				}
				LineInfo.setUnit("°");
				LineInfo.setWeek(forecastBean.week);

				String date = forecastBean.date;
				String oneStatu = forecastBean.one_code_cn;
				String twoStatus = forecastBean.two_code_cn;
				LineInfo.setDate(date);
				LineInfo.setDayStatus(oneStatu);
				LineInfo.setNightStatus(twoStatus);
				// date is read as yyyyMMdd, and characters 4–7 become MM/dd. A null date or one
				// shorter than 8 characters gives an empty time label.
				if (date != null && date.length() >= 8) {
					LineInfo.setTime(date.substring(4, 6) + "/" + date.substring(6, 8));
				} else {
					LineInfo.setTime("");
				}
				String weatherTypeHigh = forecastBean.one_code;
				try {
					// A code past the end of the icon table, or one that is not a number, uses the
					// table's last icon; the night icon below follows the same rule.
					int id = Integer.parseInt(weatherTypeHigh);
					if (id < M.weatherIconId_D_0.length)
						LineInfo.setMaxIcon(M.weatherIconId_D_0[id]);
					else
						LineInfo.setMaxIcon(
								M.weatherIconId_D_0[M.weatherIconId_D_0.length - 1]);
				} catch (Exception e) {
					LineInfo.setMaxIcon(
							M.weatherIconId_D_0[M.weatherIconId_D_0.length - 1]);
				}
				String weatherTypelow = forecastBean.two_code;
				try {
					int id = Integer.parseInt(weatherTypelow);
					if (id < M.weatherIconId_N_0.length)
						LineInfo.setMinIcon(M.weatherIconId_N_0[id]);
					else
						LineInfo.setMinIcon(
								M.weatherIconId_N_0[M.weatherIconId_N_0.length - 1]);
				} catch (Exception e) {
					LineInfo.setMinIcon(
							M.weatherIconId_N_0[M.weatherIconId_N_0.length - 1]);
				}
				lineInfoList.add(LineInfo);
			}
		}
		// If every entry was null, no line is drawn.
		if (lineInfoList == null || lineInfoList.size() == 0) {
			return;
		}
		ScrollTempLine0 tempLine = new ScrollTempLine0(getActivity());

		tempLine.setData(lineInfoList);
		tempLine.setClickable(true);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(C.screenWidth, LayoutParams.MATCH_PARENT);
		tempLine.setLayoutParams(params);
		llt_qushi.addView(tempLine);
	}
	@Override
	public void onRefresh() {
		// Refreshes the page at flag, whichever page's layout was pulled.
		requestData(flag);
	}
	@Override
	public void onPause() {
		// Stops speech and resets the voice icon of the page at flag. The spinner is also cleared
		// so the page is not left spinning after the fragment resumes.
		if(xunfei != null && flag < allCitysView.size()){
			ImageView iv_voice = (ImageView) allCitysView.get(flag).findViewById(R.id.iv_voice);// 语音播放按钮;
			iv_voice.setImageDrawable(getResources().getDrawable(
					R.drawable.qj_0_voice));
			xunfei.stopSpeak();
			xunfei = null;
		}
		if(flag < allCitysView.size()){
			((SwipeRefreshLayout) allCitysView.get(flag).findViewById(R.id.refresh_root)).setRefreshing(false);
		}
		super.onPause();
	}
}
