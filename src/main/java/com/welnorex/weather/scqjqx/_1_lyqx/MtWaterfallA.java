/*
 * Shows photo posts for a chosen city in a multi-column list, fetched from a POST endpoint one
 * page at a time, with pull-to-refresh, loading the next page when scrolled to the end, a dropdown
 * city picker, and a camera capture that uploads in two steps. updateData sends each request with
 * a MyRequsetCallBack that remembers its page and city index. That callback caches city-0 replies
 * in SharedPreferences, drops replies for a city no longer selected, and hands the rest to
 * doOnSuccess. doOnSuccess stores the server's pageNum/totalPage and either replaces or extends
 * the adapter's list. The SwipeRefreshLayout's refreshing state also serves as the "request
 * running" flag that the paging scroll listener checks. openCamera stores the photo paths in
 * fields that onActivityResult later reads.
 */
package com.welnorex.weather.scqjqx._1_lyqx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean._1_MtBean;
import com.welnorex.weather.scqjqx.bean._1_MtDatasBean;
import com.welnorex.weather.scqjqx.bean._1_MtPageBean;
import com.welnorex.weather.scqjqx.bean._1_MtUploadBean;
import com.welnorex.weather.scqjqx.bean._1_MtUploadImageBean;
import com.welnorex.weather.scqjqx.bean._1_MtUploadReturnBean;
import com.welnorex.weather.scqjqx.bean._1_MtUploadReturnIdBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.tools.CU_T;
import com.welnorex.weather.scqjqx.tools.PlaPauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.bitmap.bitmap.BitmapDisplayConfig;
import welnorex.api.bitmap.bitmap.core.BitmapSize;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;
import welnorex.api.views.pinterestlikeadapterview.MultiColumnListView;
import welnorex.api.views.pinterestlikeadapterview._PLA_AbsListView;
import welnorex.api.views.pinterestlikeadapterview._PLA_AdapterView;

public class MtWaterfallA extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, _PLA_AdapterView.OnItemClickListener {

	/**
	 * Serves as both the SharedPreferences file name and the key inside it, and holds the last raw
	 * JSON reply received for city index 0.
	 */
	private static final String XML_SAVE_NAME = "data_cache_" + MtWaterfallA.class.getSimpleName().toLowerCase(Locale.getDefault()) + "_json";

	/**
	 * Only the initial empty list handed to the adapter; once a page-1 reply arrives, the adapter
	 * holds the reply's list instead and this field no longer tracks what is shown.
	 */
	private List<_1_MtDatasBean> dataList = new ArrayList<_1_MtDatasBean>();

	private InsideAdapter adapter;
	private MultiColumnListView pla_list;
	private QJ_1_PopSelectView popSelectView;

	private TextView tV_title;
	private SwipeRefreshLayout swipeLayout;

	// paging
	private int pageNum = 1;
	/**
	 * Stays -1 until a reply carries a pageBean; while it is -1, pageNum < totalPage is false, so
	 * reaching the end only shows the "no more" toast.
	 */
	private int totalPage = -1;

	/**
	 * cityCode and cityName are parallel arrays of 22 entries each; the popup list is built from
	 * cityName, so a popup position is used directly as an index into cityCode and both arrays
	 * must stay aligned.
	 */
	private String[] cityCode = {"12028", "12109", "12150", "12168", "12142", "12100", "12049", "12057", "12072", "12084", "12105", "12187", "12064", "12181", "12124", "12090", "12042", "12080", "12118", "12075", "12046", ""};
	private String[] cityName = {"成都", "乐山", "甘孜", "阿坝", "雅安", "内江", "绵阳", "南充", "遂宁", "泸州", "资阳", "广元", "达州", "德阳", "凉山", "宜宾", "攀枝花", "巴中", "眉山", "广安", "自贡", "其他"};
	private int nowCityPosition = 0;

	private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// A fresh empty list clears the old city's items at once instead of leaving them on
			// screen until the reply arrives.
			adapter.setDataList(new ArrayList<_1_MtDatasBean>());
			adapter.notifyDataSetChanged();

			// Set before the request so that replies still pending for the previous city fail the
			// cityPotion check in onSuccess and are dropped.
			nowCityPosition = position;
			tV_title.setText(cityName[nowCityPosition]);
			updateData(1, cityCode[nowCityPosition], nowCityPosition);
		}
	};

	// scroll listener
	private int lastVisibleIndex = 0;
	private _PLA_AbsListView.OnScrollListener mYOnScrollListener = new _PLA_AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(_PLA_AbsListView view, int scrollState) {

			// scrolling has stopped
			if (scrollState == SCROLL_STATE_IDLE) {

				// lastVisibleIndex comes from onScroll; a next-page request fires only when
				// scrolling stops with the final adapter row visible and no request is running.
				if (lastVisibleIndex == adapter.getCount() - 1 && !swipeLayout.isRefreshing()) {

					// pageNum holds the page number reported by the last reply, e.g. pageNum 2
					// with totalPage 5 requests page 3.
					if (pageNum < totalPage) {
						// Turning the spinner on before sending stops a second scroll stop from
						// firing a duplicate request while this one runs.
						swipeLayout.setRefreshing(true);
						updateData(pageNum + 1, cityCode[nowCityPosition], nowCityPosition);
					} else {
						CU_T.getInstance().showToast(MtWaterfallA.this, "已没有更多内容");
					}
				}
			}
		}

		@Override
		public void onScroll(_PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Index of the bottom visible row, e.g. firstVisibleItem 10 with 6 rows visible gives
			// 15, which is compared with getCount() - 1 when scrolling stops.
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		}
	};

	// other
	private String photoFilePath = "", photoMinFilePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_1_waterfall_a);
		initViews();
	}

	private void initViews() {

		// data
		ArrayList<String> popSelectList = new ArrayList<String>();
		for (String string : cityName) {
			popSelectList.add(string);
		}

		// find
		findViewById(R.id.iV_back).setOnClickListener(this);
		findViewById(R.id.iV_camera).setOnClickListener(this);
		tV_title = (TextView) findViewById(R.id.tV_title);
		tV_title.setOnClickListener(this);
		pla_list = (MultiColumnListView) findViewById(R.id.pla_list);

		// list
		adapter = new InsideAdapter(MtWaterfallA.this);
		// The wrapper receives the adapter's BitmapUtils together with mYOnScrollListener, so the
		// paging logic only runs if scroll events are passed on to it.
		pla_list.setOnScrollListener(new PlaPauseOnScrollListener(adapter.getBitmapUtils(), true, true, mYOnScrollListener));
		pla_list.setOnItemClickListener(this);

		adapter.setDataList(dataList);
		pla_list.setAdapter(adapter);

		// refresh
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.qj_refresh_1, R.color.qj_refresh_2,
				R.color.qj_refresh_3, R.color.qj_refresh_4);

		// pop
		popSelectView = new QJ_1_PopSelectView(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, popSelectList);
		popSelectView.setOnItemClickListener(popItemClickListener);
		// 是否显示缓存
		SharedPreferences sp = getSharedPreferences(XML_SAVE_NAME, Context.MODE_PRIVATE);
		// An empty default means nothing has been cached yet, so nothing is drawn before the
		// network reply.
		String result = sp.getString(XML_SAVE_NAME, "");
		if (!result.equals("")) {
			nowCityPosition = 0;
			tV_title.setText(cityName[nowCityPosition]);
			// Rendered as page 1, so the cached items replace the empty list and pageNum/totalPage
			// are restored from the cached pageBean.
			doOnSuccess(result, 1);
		}
		// A fresh page-1 request for city 0 always follows any cached render, which stays shown
		// until the reply replaces it.
		tV_title.setText(cityName[nowCityPosition]);
		updateData(1, cityCode[nowCityPosition], nowCityPosition);
	}

	private void updateData(final int pageNum, String station, int cityPosition) {

		// Only sets the spinner when it is off, because the scroll listener has already turned it
		// on for page loads.
		if (!swipeLayout.isRefreshing()) swipeLayout.setRefreshing(true);

		// net
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		// The page number and station code go into the request parameters, while the callback
		// keeps the page and city index as they were at send time.
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getMTURL(), UP.getInstance().getMTParams(MtWaterfallA.this, pageNum, station), new MyRequsetCallBack(pageNum, cityPosition),
				C.token, true);

	}

	/**
	 * Holds the page and city index of its own request, because nowCityPosition may change before
	 * the reply comes back.
	 */
	private class MyRequsetCallBack extends RequestCallBack<String> {

		private int mPageNum = 1;
		private int cityPotion;

		public MyRequsetCallBack(int pageNum, int cityPosition) {
			mPageNum = pageNum;
			cityPotion = cityPosition;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {

			// Every page fetched for city 0 is stored, so the cache holds whichever city-0 reply
			// came most recently.
			if (cityPotion == 0) {
				SharedPreferences sp = getSharedPreferences(XML_SAVE_NAME, Context.MODE_PRIVATE);
				sp.edit().putString(XML_SAVE_NAME, responseInfo.result).commit();
			}
			// A reply for a city no longer chosen is not shown.
			if (cityPotion != nowCityPosition) return;
			doOnSuccess(responseInfo.result, mPageNum);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Clearing the spinner lets the scroll listener trigger a retry, since it refuses to
			// load while refreshing.
			swipeLayout.setRefreshing(false);
			CU_T.getInstance().showToast(MtWaterfallA.this, "数据获取失败");
		}
	}

	/**
	 * Parses the reply and updates the paging counters before checking the items, so a reply with
	 * no items still updates pageNum/totalPage. Page 1 replaces the adapter's list with the
	 * reply's list, and later pages are appended to it; e.g. 20 items on page 1 plus 20 on page 2
	 * give 40 rows.
	 */
	private void doOnSuccess(String result, int mPageNum) {
		// 页数
		Gson gson = new Gson();
		_1_MtBean mtBean = gson.fromJson(result, _1_MtBean.class);
		if (mtBean.success) {

			_1_MtPageBean pageBean = mtBean.pageBean;
			if (pageBean != null) {
				pageNum = pageBean.pageNum;
				totalPage = pageBean.totalPage;
			}

			// A failed reply, or one with a null or empty datas list, falls through to the "no
			// data" toast and leaves the current rows unchanged.
			if (mtBean.datas != null && mtBean.datas.size() != 0) {

				if (mPageNum == 1) {
					adapter.setDataList(mtBean.datas);
				} else {
					// Appends to the list the adapter already holds, which is the list from the
					// last page-1 reply, not the activity's dataList field.
					List<_1_MtDatasBean> dataList = adapter.getDataList();
					dataList.addAll(mtBean.datas);
				}

				adapter.notifyDataSetChanged();
				swipeLayout.setRefreshing(false);

				return;
			}
		}
		swipeLayout.setRefreshing(false);
		CU_T.getInstance().showToast(MtWaterfallA.this, "暂无数据");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tV_title:
			if (popSelectView != null) {
				// The popup opens under the title, shifted 10dp left and 10dp up.
				popSelectView.showAsDropDown(v, CU_T.getInstance().dip2px(this, -10), CU_T.getInstance().dip2px(this, -10));
			}
			break;
		case R.id.iV_back:
			finish();
			break;
		case R.id.iV_camera:
			openCamera();
			break;
		}
	}

	@Override
	public void onItemClick(_PLA_AdapterView<?> parent, View view, int position, long id) {

		// The clicked position is used directly as an index into the adapter's list; getItemId
		// also just returns the position.
		_1_MtDatasBean bean = adapter.getItem(position);

		Intent intent = new Intent(MtWaterfallA.this, MtWaterfallItemA.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("address", bean.address);
		intent.putExtra("id", bean.id);
		intent.putExtra("content", bean.content);
		intent.putExtra("time", bean.time);
		intent.putExtra("image", bean.image);
		intent.putExtra("thnum_image", bean.thnum_image);
		intent.putExtra("width", bean.width);
		intent.putExtra("height", bean.height);

		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Reset before the request so that paging starts again from page 1, and the page-1 reply
		// replaces the list instead of appending to it.
		pageNum = 1;
		updateData(pageNum, cityCode[nowCityPosition], nowCityPosition);
	}

	private class InsideAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<_1_MtDatasBean> dataList;
		private BitmapUtils bitmapUtils;
		private BitmapDisplayConfig bitmapDisplayConfig;

		// data
		private float realWidth;

		public InsideAdapter(Context context) {
			inflater = LayoutInflater.from(context);

			bitmapUtils = new BitmapUtils(context);

			bitmapDisplayConfig = new BitmapDisplayConfig();
			// Thumbnails are loaded with an 85x85 maximum bitmap size.
			bitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(85, 85));

			// data
			realWidth = (C.screenWidth - CU_T.getInstance().dip2px(context, 18)) / 3.0f;
			realWidth = (float) (realWidth * 1.5);
		}

		public void setDataList(List<_1_MtDatasBean> dataList) {
			this.dataList = dataList;
		}

		public List<_1_MtDatasBean> getDataList() {
			return dataList;
		}

		public BitmapUtils getBitmapUtils() {
			return bitmapUtils;
		}

		@Override
		public int getCount() {
			// A null or empty list both count as zero rows.
			return dataList != null && dataList.size() != 0 ? dataList.size() : 0;
		}

		@Override
		public _1_MtDatasBean getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A new row is inflated only when there is no recycled view to reuse; the holder saved
			// in the tag avoids repeating findViewById.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.qj_1_waterfall_list_item, null);

				holder.iV_item = (ImageView) convertView.findViewById(R.id.iV_item);
				holder.tV_item_0 = (TextView) convertView.findViewById(R.id.tV_item_0);
				holder.tV_item_1 = (TextView) convertView.findViewById(R.id.tV_item_1);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			_1_MtDatasBean datasBean = getItem(position);

			// set
			if (datasBean.layoutParams == null) {
				datasBean.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (realWidth / datasBean.width * datasBean.height));
			}
			holder.iV_item.setLayoutParams(datasBean.layoutParams);

			// The list shows the thnum_image URL; the full image URL is only passed to the detail
			// screen.
			bitmapUtils.display(holder.iV_item, datasBean.thnum_image, bitmapDisplayConfig);
			holder.tV_item_0.setText(datasBean.address);

			String mTime = CU_T.getInstance().getFormatTime(datasBean.time, "MM月dd日");
			holder.tV_item_1.setText(mTime);

			return convertView;
		}

		private class ViewHolder {
			ImageView iV_item;
			TextView tV_item_0;
			TextView tV_item_1;
		}

	}

	private void openCamera() {

		// The file name base is a timestamp under C.pathItem[1]; the full-size photo and its
		// "_min" thumbnail share this base.
		String filePath = C.pathItem[1] + "/" + CU_T.getInstance().getUnFormatTime();
		photoFilePath = filePath + ".jpg";
		photoMinFilePath = filePath + "_min.jpg";

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// EXTRA_OUTPUT makes the camera app write the full-size image to photoFilePath instead of
		// returning it in the result Intent.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoFilePath)));
		// Request code 225 must match the check in onActivityResult.
		startActivityForResult(cameraIntent, 225);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Existence of the file is checked before the result code, so a cancelled capture that
		// still left a file behind gets that file deleted below.
		if (requestCode == 225) {

			final File file = new File(photoFilePath);
			if (file != null && file.exists() && file.isFile()) {

				if (resultCode == RESULT_OK) {

					// data
					final _1_MtUploadBean uploadBean = new _1_MtUploadBean();
					uploadBean.address = C.addr;
					// An empty location city id is sent as "0".
					uploadBean.cityId = C.locCityId.equals("") ? "0" : C.locCityId;
					uploadBean.latitude = C.lat + "";
					uploadBean.longitude = C.lon + "";
					uploadBean.content = "";
					uploadBean.title = "";

					_1_MtUploadImageBean uploadImageBean = new _1_MtUploadImageBean();
					uploadImageBean.address = C.addr;
					uploadImageBean.latitude = C.lat + "";
					uploadImageBean.longitude = C.lon + "";
					uploadImageBean.time = CU_T.getInstance().getUnFormatTime();
					uploadBean.image = new ArrayList<_1_MtUploadImageBean>();
					uploadBean.image.add(uploadImageBean);

					// 发送请求
					RequestCallBack<String> uploadTextCallBack = new RequestCallBack<String>() {

						@Override
						public void onStart() {
							CU_T.getInstance().openProgressDialog(MtWaterfallA.this, null, "您拍摄的美图正在上传中，请耐心等待！");
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Gson gson = new Gson();
							_1_MtUploadReturnBean textReturnBean = gson.fromJson(responseInfo.result, _1_MtUploadReturnBean.class);
							if (textReturnBean.success && textReturnBean.id != null && textReturnBean.id.size() != 0) {

								// save min
								Bitmap thumbBitmap = CU_T.getInstance().getSmallandRightBitmap(photoFilePath, 600, 900);
								CU_T.getInstance().saveBitmap2SD(photoMinFilePath, thumbBitmap);
								thumbBitmap.recycle();

								// delete big
								file.delete();

								// get min
								final File uploadFile = new File(photoMinFilePath);
								if (uploadFile != null && uploadFile.exists() && uploadFile.isFile()) {

									// Only the first returned id is sent with the image file.
									_1_MtUploadReturnIdBean returnIdBean = textReturnBean.id.get(0);

									// 发送请求
									RequestCallBack<String> uploadFileCallBack = new RequestCallBack<String>() {

										@Override
										public void onStart() {
											super.onStart();
										}

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											Gson gson = new Gson();
											_1_MtUploadReturnBean fileReturnBean = gson.fromJson(responseInfo.result, _1_MtUploadReturnBean.class);
											if (fileReturnBean.success) {
												CU_T.getInstance().showToast(MtWaterfallA.this, "您拍摄的美图上传完成！");
												CU_T.getInstance().closeProgressDialog();
												uploadFile.delete();
											} else {
												// A reply without success is routed into onFailure,
												// so the dialog closes and the thumbnail is deleted
												// as it is for a network error.
												onFailure(null, null);
											}
										}

										@Override
										public void onFailure(HttpException error, String msg) {
											CU_T.getInstance().showToast(MtWaterfallA.this, "图片上传失败");
											CU_T.getInstance().closeProgressDialog();
											uploadFile.delete();
										}
									};

									HttpUtilsUse httpUtils = new HttpUtilsUse();
									httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getMTUploadFileURL(),
											UP.getInstance().getMTUploadFileParams(MtWaterfallA.this, returnIdBean.id, uploadFile), uploadFileCallBack, C.token, true);

									return;
								}
							}

							// Reached when the text reply failed, returned no id, or the thumbnail
							// file is missing, and handled like a network failure.
							onFailure(null, null);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							CU_T.getInstance().showToast(MtWaterfallA.this, "图片信息上传失败");
							CU_T.getInstance().closeProgressDialog();
							file.delete();
						}
					};

					HttpUtilsUse httpUtil = new HttpUtilsUse();
					httpUtil.send(HttpRequest.HttpMethod.POST, UP.getInstance().getMTUploadTextURL(), UP.getInstance().getMTUploadTextParams(MtWaterfallA.this, uploadBean), uploadTextCallBack,
							C.token, true);

				} else {
					// Any file the camera wrote is deleted when the capture did not return
					// RESULT_OK.
					file.delete();
				}
			}
		}

	}
}
