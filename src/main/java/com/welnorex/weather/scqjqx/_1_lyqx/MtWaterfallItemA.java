/*
 * Shows the detail screen for one picture post: a large picture with a like button, an info row,
 * and a paged list of comments under it, plus comment posting and saving the full image to
 * storage. onCreate builds a _1_MtDatasBean from intent extras, and init wires the views, sends a
 * view request and loads page 1. Each page request goes through updateData with a
 * MyRequsetCallBack, which writes the server's page counters back into pageNum and totalPage and
 * then either replaces the adapter's header and comment data (page 1) or appends to it. The swipe
 * layout's refreshing flag doubles as a busy marker: the scroll listener won't ask for a page
 * while it is set, and each page, comment and failure callback clears it. InsideListAdapter reads
 * the activity's bean for the picture's URL and aspect ratio and calls back into doZanOrSee for
 * likes.
 */
package com.welnorex.weather.scqjqx._1_lyqx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean._1_MtDatasBean;
import com.welnorex.weather.scqjqx.bean._1_MtItemBean;
import com.welnorex.weather.scqjqx.bean._1_MtItemDatasBean;
import com.welnorex.weather.scqjqx.bean._1_MtItemInfoBean;
import com.welnorex.weather.scqjqx.bean._1_MtItemZanOrSeeBean;
import com.welnorex.weather.scqjqx.bean._1_MtPageBean;
import com.welnorex.weather.scqjqx.bean.__BaseSuccBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.io.File;
import java.util.List;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.bitmap.bitmap.BitmapDisplayConfig;
import welnorex.api.bitmap.bitmap.callback.BitmapLoadCallBack;
import welnorex.api.bitmap.bitmap.callback.BitmapLoadFrom;
import welnorex.api.net.HttpUtils;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.HttpHandler;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

/**
 * 描述：图片详情及评论
 */
public class MtWaterfallItemA extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, TextWatcher {
	private ImageView iV_back;
	private ImageView iV_download;
	private TextView tV_title;

	private Bitmap bmp_bg_main;
	private ImageView iV_main_bg;

	private ListView lV_list;

	private SwipeRefreshLayout swipeLayout;

	private TextView tV_submit;
	/**
	 * Hint color that the submit text falls back to while the input is empty; submitColorStateList
	 * is used once it has text.
	 */
	private int submitColorDefault;
	private ColorStateList submitColorStateList;
	/**
	 * Last text reported by onTextChanged, read by afterTextChanged to pick the submit color.
	 */
	private CharSequence inputCharSequence;
	private EditText eT_content;

	private InsideListAdapter adapter;
	/**
	 * Current comment page, reset to 1 by onRefresh and then overwritten by the page number the
	 * server returns.
	 */
	private int pageNum = 1;
	/**
	 * Stays -1 until a response carries page info, so before that pageNum < totalPage is false and
	 * reaching the end only shows the no-more-content toast.
	 */
	private int totalPage = -1;
	
	/**
	 * Post data from the intent; id keys every request, image is the download and display URL, and
	 * width and height set the picture row's aspect ratio.
	 */
	private _1_MtDatasBean bean;
	
	/**
	 * Kept so the progress dialog's back key can cancel the running download.
	 */
	private HttpHandler<File> httpHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_1_waterfall_item_a);
		Intent intent = getIntent();
		bean = new _1_MtDatasBean();
		bean.address = intent.getStringExtra("address");
		bean.id = intent.getStringExtra("id");
		bean.content = intent.getStringExtra("content");
		bean.time = intent.getStringExtra("time");
		bean.image = intent.getStringExtra("image");
		bean.thnum_image = intent.getStringExtra("thnum_image");
		// Both sizes default to 100, so missing extras give a square picture row, since only their
		// ratio is used.
		bean.height = intent.getIntExtra("height", 100);
		bean.width = intent.getIntExtra("width", 100);
		init();
	}

	private void init() {
		iV_back = (ImageView) findViewById(R.id.iV_back);
		iV_back.setOnClickListener(this);
		iV_download=(ImageView) findViewById(R.id.iV_download);
		iV_download.setOnClickListener(this);
		tV_title = (TextView) findViewById(R.id.tV_title);
		
		iV_main_bg = (ImageView) findViewById(R.id.iV_main_bg);
		// Background decoded at a reduced 480x800 size; onDestroy recycles it.
		bmp_bg_main = CU_T.getInstance().getSmallBmpFromResource(this, R.drawable.qj_detail_bg,
				480, 800);
		iV_main_bg.setImageBitmap(bmp_bg_main);

		tV_submit = (TextView) findViewById(R.id.tV_submit);
		tV_submit.setOnClickListener(this);
		submitColorStateList = getResources()
				.getColorStateList(R.drawable.qj_1_submit_text);
		submitColorDefault = getResources().getColor(
				R.color.qj_text_hint);
		eT_content = (EditText) findViewById(R.id.eT_content);
		eT_content.addTextChangedListener(this);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(
				R.color.qj_refresh_1,
				R.color.qj_refresh_2,
				R.color.qj_refresh_3,
				R.color.qj_refresh_4);
		lV_list = (ListView) findViewById(R.id.lV_list);
		lV_list.setCacheColorHint(0);
		lV_list.setDividerHeight(0);
		lV_list.setOnScrollListener(mYOnScrollListener);
		adapter = new InsideListAdapter(this);
		lV_list.setAdapter(adapter);
		// Status 2 records a view; the callback only reacts to status 1, so this request shows
		// nothing whatever its result. onRefresh then loads page 1.
		doZanOrSee(2);
		onRefresh();
	}

	/**
	 * Index of the last row on screen, kept up to date by onScroll and compared with the adapter's
	 * last index.
	 */
	private int lastVisibleIndex = 0;

	private AbsListView.OnScrollListener mYOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only once scrolling stops on the last row while no request is
			// running. The last row includes the two header rows, so the end of the comments also
			// triggers it.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lastVisibleIndex == adapter.getCount() - 1 && !swipeLayout.isRefreshing()) {
				// For example pageNum 2 and totalPage 3 asks for page 3; at pageNum 3 the toast
				// shows instead.
				if (pageNum < totalPage) {
					swipeLayout.setRefreshing(true);
					updateData(pageNum + 1);
				} else {
					CU_T.getInstance().showToast(MtWaterfallItemA.this,
							"已没有更多内容");
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example first visible row 4 with 5 rows visible gives 8.
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		}
	};

	/**
	 * 请求指定页的数据,回调对象中处理返回的string字符串
	 * 
	 * @param pageNum
	 */
	private void updateData(int pageNum) {
		// Setting the flag here also blocks the scroll listener from starting a second request
		// until MyRequsetCallBack clears it.
		if (!swipeLayout.isRefreshing()) {
			swipeLayout.setRefreshing(true);
		}
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		// The callback is given the requested page so it knows whether to replace or append the
		// comments.
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance()
				.getMTItemURL(),
				UP.getInstance().getMTItemParams(this, bean.id, pageNum),
				new MyRequsetCallBack(pageNum), 
				C.token,
				true);
	}

	@Override
	public void onRefresh() {
		// Runs from the swipe gesture, from init and after a posted comment; each time the list
		// restarts from page 1.
		pageNum = 1;
		updateData(pageNum);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iV_back:
			finish();
			break;
		case R.id.iV_download:
			// The saved name is IMG_ plus the URL's last path segment, e.g. ".../p/abc.jpg"
			// becomes C.filePath + "/IMG_abc.jpg"; with no slash, lastIndexOf gives -1 and the
			// whole string is used.
			int lastIndex=bean.image.lastIndexOf("/");
			String filepathNname=C.filePath+"/IMG_"+bean.image.substring(lastIndex+1);
			File saveFile=new File(filepathNname);
			// A file already at that path stops the download, so each image is saved at most once
			// under its name.
			if(saveFile.exists()&&saveFile.isFile()){
				CU_T.getInstance().showToast(this, "图片已经下载到"+C.filePath+"中,请勿重复下载");
				break;
			}
			downloadFile(bean.image, filepathNname);
			break;
		case R.id.tV_submit:
			doAddContent(eT_content.getText());
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a progress dialog on start and closes it on success, failure or back-key cancel; a
	 * failure also removes any partial file.
	 */
	private void downloadFile(String url, final String filePath) {
		HttpUtils http = new HttpUtils();
		httpHandler = http.download(url, filePath, true, true, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				
				CU_T.getInstance().openProgressDialog(
						MtWaterfallItemA.this,
						new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									// Back during the download cancels the request and removes the
									// partial file, as no callback follows a cancel. onKey returns
									// false, so the key still reaches the dialog's own handling.
									httpHandler.cancel();
									new File(filePath).delete();
									CU_T.getInstance().closeProgressDialog();
									CU_T.getInstance().showToast(MtWaterfallItemA.this,"已取消图片下载");
								}
								return false;
							}
						}, "正在下载此图片...");
			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				CU_T.getInstance().showToast(MtWaterfallItemA.this,"图片已经下载到"+C.filePath+"中");
				CU_T.getInstance().closeProgressDialog();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed download deletes whatever was written so the exists check in onClick
				// won't treat it as done.
				File file=new File(filePath);
				if(file.exists()&&file.isFile()){
					file.delete();
				}
				CU_T.getInstance().closeProgressDialog();
				CU_T.getInstance().showToast(MtWaterfallItemA.this,"很抱歉,网络不稳定,图片下载失败了");
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The bitmap is recycled only after the activity stops drawing it; the field is nulled so
		// it is not recycled twice.
		if (bmp_bg_main != null) {
			bmp_bg_main.recycle();
			bmp_bg_main = null;
		}
		super.onDestroy();
	}

	/**
	 * 点赞(1)或浏览(2)
	 */
	private void doZanOrSee(final int status) {
		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Only a like (status 1) shows the server's message and updates the screen; the
				// view request from init gets no feedback.
				if (status == 1) {
					_1_MtItemZanOrSeeBean _1_MtItemZanBean = new Gson().fromJson(
							responseInfo.result, _1_MtItemZanOrSeeBean.class);
					CU_T.getInstance().showToast(MtWaterfallItemA.this,
							_1_MtItemZanBean.error);
					if (_1_MtItemZanBean.success) {
						if (adapter.getInfoBean() != null) {
							// The count is bumped locally instead of reloading, and status 2
							// switches the icon to liked; nothing changes if page 1 has not loaded
							// the info yet.
							adapter.getInfoBean().prainse=adapter.getInfoBean().prainse+1;
							adapter.setStatus(2);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (status == 1) {
					CU_T.getInstance().showToast(MtWaterfallItemA.this,
							"点赞失败");
				}
			}
		};
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance()
				.getMTItemZanOrSeeURL(),
				UP.getInstance().getMTItemZanOrSeeParams(this, bean.id,
						status), callBack, 
						C.token,
						true);
	}

	private void doAddContent(final CharSequence content) {
		// The trimmed text is written back and the cursor moved to its end, so whitespace-only
		// input clears the field and hits the empty-input toast.
		final String tempContent = content.toString().trim();
		eT_content.setText(tempContent);
		eT_content.setSelection(tempContent.length());
		if (tempContent.equals("")) {
			CU_T.getInstance().showToast(this, "请输入回复内容");
		} else {
			RequestCallBack<String> callBack = new RequestCallBack<String>() {
				@Override
				public void onStart() {
					// The spinner started here is cleared either by the page reload after success
					// or by onFailure.
					swipeLayout.setRefreshing(true);
					CU_T.getInstance().showToast(
							MtWaterfallItemA.this, "正在提交您的回复内容...");
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					__BaseSuccBean __BaseSuccBean = new Gson().fromJson(
							responseInfo.result, __BaseSuccBean.class);
					if (__BaseSuccBean.success == true) {
						// Reloading page 1 makes the new comment appear; clearing the field also
						// fires afterTextChanged, which resets the submit color.
						onRefresh();
						eT_content.setText("");
						CU_T.getInstance().closeKeyBoard(eT_content);
						CU_T.getInstance().showToast(
								MtWaterfallItemA.this, "评论成功");
					} else {
						// A response with success false takes the failure path; onFailure ignores
						// its arguments, so passing nulls is enough.
						this.onFailure(null, null);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					swipeLayout.setRefreshing(false);
					CU_T.getInstance().showToast(
							MtWaterfallItemA.this, "评论失败");
				}
			};
			HttpUtilsUse httpUtils = new HttpUtilsUse();
			httpUtils.send(HttpRequest.HttpMethod.POST, UP
					.getInstance().getMTItemAddContentURL(), UP
					.getInstance().getMTItemAddContentParams(this, bean.id,
							tempContent),
							callBack
					,C.token,
					true
					);
		}
	}

	/**
	 * Row 0 is the big picture with the like icon, row 1 is the info row, and rows from 2 on are
	 * comments, each with its own view type and holder.
	 */
	private class InsideListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<_1_MtItemDatasBean> dataList;
		private _1_MtItemInfoBean infoBean;
		/**
		 * 2 shows the liked icon and any other value the unliked one; set from the page-1 response
		 * and after a successful like.
		 */
		private int status = 1;
		private Context context;
		private BitmapUtils bitmapUtils;

		public InsideListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.bitmapUtils = new BitmapUtils(context);
		}

		public void setInfo(_1_MtItemInfoBean infoBean) {
			this.infoBean = infoBean;
		}

		public _1_MtItemInfoBean getInfoBean() {
			return infoBean;
		}

		public void setDataList(List<_1_MtItemDatasBean> list) {
			dataList = list;
		}

		public List<_1_MtItemDatasBean> getDataList() {
			return dataList;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		@Override
		public int getCount() {
			// With no comments there are 2 rows once the info is loaded and 1 (the picture)
			// before; with comments it is their count plus 2, e.g. 5 comments give 7 rows.
			return dataList == null || dataList.size() == 0 ? infoBean != null ? 2
					: 1
					: dataList.size() + 2;
		}

		@Override
		public _1_MtItemDatasBean getItem(int position) {
			// Positions are offset by the two header rows; only comment rows (position 2 and up)
			// call this.
			return dataList == null ? null : dataList.get(position - 2);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// No row reacts as a list item; the picture and like icon have their own click
			// listeners.
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			int type;
			switch (position) {
			case 0:
				type = 0;
				break;
			case 1:
				type = 1;
				break;
			default:
				type = 2;
				break;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@SuppressLint({ "InflateParams", "CutPasteId" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			case 0:
				ViewHolder0 holderview0 = null;
				if (convertView == null) {
					holderview0 = new ViewHolder0();
					convertView = inflater.inflate(
							R.layout.qj_1_waterfall_item_list_item_0, null);
					holderview0.iV_big_pic = (ImageView) convertView
							.findViewById(R.id.iV_big_pic);
					holderview0.iV_zan = (ImageView) convertView
							.findViewById(R.id.iV_zan);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holderview0.iV_big_pic
							.getLayoutParams();
					// Height keeps the picture's aspect ratio across the screen width minus 10dp;
					// e.g. width 1080px, 10dp = 30px, image 800 wide by 600 high gives 1050 * 600
					// / 800 = 787. Multiplying before dividing keeps integer precision, and this
					// only runs when the row is first inflated.
					layoutParams.height = (C.screenWidth - CU_T
							.getInstance().dip2px(context, 10))
							* bean.height
							/ bean.width;
					holderview0.iV_big_pic.setLayoutParams(layoutParams);
					// The picture loads once per inflated row; only on a completed load are the
					// URL tag and click listener set, so an unloaded picture opens nothing.
					bitmapUtils.display(holderview0.iV_big_pic, bean.image,
							new BitmapLoadCallBack<ImageView>() {
								@Override
								public void onLoadCompleted(ImageView container,
										String uri, Bitmap bitmap,
										BitmapDisplayConfig config,
										BitmapLoadFrom from) {
									container.setImageBitmap(bitmap);
									container.setTag(uri);
									container
											.setOnClickListener(onBigPicClickListener);
								}

								@Override
								public void onLoadFailed(ImageView container,
										String uri, Drawable drawable) {

								}
							});
					convertView.setTag(holderview0);
				} else {
					holderview0 = (ViewHolder0) convertView.getTag();
				}
				// The icon is chosen on every bind, so notifyDataSetChanged after a like redraws
				// it.
				holderview0.iV_zan.setOnClickListener(onZanClickListener);
				if (status == 2) {
					holderview0.iV_zan
							.setImageResource(R.drawable.qj_1_liked);
				} else {
					holderview0.iV_zan
							.setImageResource(R.drawable.qj_1_like);
				}
				break;
			case 1:
				ViewHolder1 holderview1 = null;
				if (convertView == null) {
					holderview1 = new ViewHolder1();
					convertView = inflater.inflate(
							R.layout.qj_1_waterfall_item_list_item_1, null);
					holderview1.tV_user = (TextView) convertView
							.findViewById(R.id.tV_user);
					holderview1.tV_weather = (TextView) convertView
							.findViewById(R.id.tV_weather);
					holderview1.tV_time = (TextView) convertView
							.findViewById(R.id.tV_time);
					holderview1.tV_address = (TextView) convertView
							.findViewById(R.id.tV_address);
					holderview1.tV_see = (TextView) convertView
							.findViewById(R.id.tV_see);
					holderview1.tV_zan = (TextView) convertView
							.findViewById(R.id.tV_zan);
					convertView.setTag(holderview1);
				} else {
					holderview1 = (ViewHolder1) convertView.getTag();
				}
				// infoBean is set along with the comment list from the page-1 response, and
				// getCount shows this row only once that response has arrived.
				holderview1.tV_user.setText(infoBean.name);
				holderview1.tV_time.setText(CU_T.getInstance()
						.getFormatTime(infoBean.time, "yyyy年MM月dd日 HH:mm"));
				holderview1.tV_address
						.setText(infoBean.address.equals("") ? "未知地址"
								: infoBean.address);
				holderview1.tV_weather.setText(infoBean.weather);
				holderview1.tV_see.setText(infoBean.browse + "");
				holderview1.tV_zan.setText(infoBean.prainse + "");
				break;
			default:
				ViewHolder2 holderview2 = null;
				if (convertView == null) {
					holderview2 = new ViewHolder2();
					convertView = inflater.inflate(
							R.layout.qj_1_waterfall_item_list_item_2, null);
					holderview2.tV_user = (TextView) convertView
							.findViewById(R.id.tV_user);
					holderview2.tV_time = (TextView) convertView
							.findViewById(R.id.tV_time);
					holderview2.tV_content = (TextView) convertView
							.findViewById(R.id.tV_content);
					convertView.setTag(holderview2);
				} else {
					holderview2 = (ViewHolder2) convertView.getTag();
				}
				_1_MtItemDatasBean _1_MtItemDatasBean = getItem(position);
				holderview2.tV_user.setText(_1_MtItemDatasBean.name);
				holderview2.tV_time.setText(CU_T.getInstance()
						.getFormatTime(_1_MtItemDatasBean.time, "/", "/", "",
								true));
				holderview2.tV_content.setText(_1_MtItemDatasBean.content);
				break;
			}
			return convertView;
		}

		private View.OnClickListener onZanClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doZanOrSee(1);
			}
		};

		private View.OnClickListener onBigPicClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						MtWaterfallItemPicA.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The tag holds the URI stored by onLoadCompleted, and the picture screen gets it
				// under the bitmap_url key.
				intent.putExtra("bitmap_url", v.getTag().toString());
				context.startActivity(intent);
			}
		};

		private class ViewHolder0 {
			ImageView iV_big_pic;
			ImageView iV_zan;
		}

		private class ViewHolder1 {
			TextView tV_user;
			TextView tV_weather;
			TextView tV_time;
			TextView tV_see;
			TextView tV_zan;
			TextView tV_address;
		}

		private class ViewHolder2 {
			TextView tV_user;
			TextView tV_time;
			TextView tV_content;
		}
	}

	private class MyRequsetCallBack extends RequestCallBack<String> {
		/**
		 * The page this request asked for, kept apart from the activity's pageNum, which the
		 * server's page info overwrites.
		 */
		private int mPageNum = 1;

		public MyRequsetCallBack(int pageNum) {
			mPageNum = pageNum;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Gson gson = new Gson();
			_1_MtItemBean _1_MtItemBean = gson.fromJson(
					responseInfo.result, _1_MtItemBean.class);
			if (_1_MtItemBean.success) {
				_1_MtPageBean pageBean = _1_MtItemBean.pageBean;
				if (pageBean != null) {
					// The server's counters replace the local ones, and the scroll listener uses
					// them for its next-page check.
					pageNum = pageBean.pageNum;
					totalPage = pageBean.totalPage;
				}
				// An empty or missing info list, or success false, falls through to the no-data
				// toast and leaves the list as it was.
				if (_1_MtItemBean.info != null
						&& _1_MtItemBean.info.size() != 0) {
					// Page 1 replaces the header info, like status and comments; later pages
					// append to the list stored by page 1, so they depend on it having loaded.
					if (mPageNum == 1) {
						_1_MtItemInfoBean _1_MtItemInfoBean = _1_MtItemBean.info
								.get(0);
						tV_title.setText(_1_MtItemInfoBean.name);
						adapter.setStatus(_1_MtItemBean.status);
						adapter.setDataList(_1_MtItemBean.datas);
						adapter.setInfo(_1_MtItemInfoBean);
					} else {
						List<_1_MtItemDatasBean> dataList = adapter
								.getDataList();
						dataList.addAll(_1_MtItemBean.datas);
					}
					adapter.notifyDataSetChanged();
					swipeLayout.setRefreshing(false);
					return;
				}
			}
			swipeLayout.setRefreshing(false);
			CU_T.getInstance().showToast(MtWaterfallItemA.this,
					"暂无数据");
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			swipeLayout.setRefreshing(false);
			CU_T.getInstance().showToast(MtWaterfallItemA.this,
					"数据获取失败");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Kept for afterTextChanged, which gets no length of its own to check here.
		inputCharSequence = s;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any text, even spaces, switches the submit label to the state-list color; an empty field
		// returns it to the hint color.
		if (inputCharSequence.length() > 0) {
			tV_submit.setTextColor(submitColorStateList);
		} else {
			tV_submit.setTextColor(submitColorDefault);
		}
	}
}
