/*
 * Shows one swipeable page per saved city; each page is a pull-to-refresh list. The list's first
 * row is a grid of selected life-index cells, read from the city's cached forecast JSON, and the
 * remaining rows are items fetched by POST for that city. initView reads the saved cities once,
 * builds a page view, a dot and a list adapter for each city, and then loads the current page. The
 * field flag holds the selected page and is shared by onRefresh, the item click handler and the
 * page change listener. hashmap records which pages have started a load, so selecting a page loads
 * it only the first time, and each request callback finds its page through the index carried as
 * its user tag.
 */
package com.welnorex.weather.scqjqx._3_shqx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean.qj_0_lifeindexBean;
import com.welnorex.weather.scqjqx.bean.qj_0_tqqsBean;
import com.welnorex.weather.scqjqx.bean.qj_0_zdskBean;
import com.welnorex.weather.scqjqx.bean.qj_3_DataBean;
import com.welnorex.weather.scqjqx.bean.qj_3_ShqxBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.sql.Sql;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import welnorex.api.bitmap.BitmapUtils;
import welnorex.api.bitmap.bitmap.BitmapDisplayConfig;
import welnorex.api.bitmap.bitmap.callback.BitmapLoadCallBack;
import welnorex.api.bitmap.bitmap.callback.BitmapLoadFrom;
import welnorex.api.bitmap.bitmap.core.BitmapSize;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest.HttpMethod;

/**
 * Acts as its own refresh listener, so a swipe on any page reloads the page at flag.
 */
@SuppressLint("InflateParams") public class F3 extends Fragment implements OnRefreshListener{
	/**
	 * Page views in queryList order, built once and kept for the fragment's lifetime so the pager
	 * can re-add them.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	private int flag = 0;
	/**
	 * Adapters in page order: adapterList.get(i) fills the list inside viewList.get(i).
	 */
	private ArrayList<InsideListAdapter> adapterList = new ArrayList<InsideListAdapter>();
	/**
	 * Replaced by each InsideListAdapter constructor, so every list shares the instance built
	 * last.
	 */
	private BitmapUtils bitmapUtils = null;
	private LinearLayout llt_small_circle;
	/**
	 * Rows of mySaveCitys: column 0 is sent as the city id, column 1 is shown as the name, and
	 * column 3 holds cached JSON parsed as qj_0_tqqsBean.
	 */
	private ArrayList<String[]> queryList;
	private ImageView iv_isloc=null;
	private ViewPager vp_shqx;
	private TextView tv_cityName;
	private View view;
	// page index -> "true" once a load has been started for that page
	private HashMap<String,String> hashmap = new HashMap<String,String>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept in a field, so initView and its first load run only on the
		// first call.
		if(view==null){
			view=inflater.inflate(R.layout.qj_3_f3, container, false);
			initView();
		}
		// A kept view may still be attached to an earlier container, and a View can have only one
		// parent, so it must be detached before it is returned again.
		ViewGroup parent = (ViewGroup)view.getParent();
		if(parent!=null){
			parent.removeView(view);
		}
		return view;
	}
	private void initView(){
		TextView tV_fitSystemWindow=(TextView) view.findViewById(R.id.tV_fitSystemWindow);
		android.widget.LinearLayout.LayoutParams para = (android.widget.LinearLayout.LayoutParams) tV_fitSystemWindow.getLayoutParams();
		// Sizes the spacer to the status bar height so the content starts below it.
		para.height = C.statusBarHeight;
		tV_fitSystemWindow.setLayoutParams(para);
		iv_isloc=(ImageView) view.findViewById(R.id.iv_isloc);
		bitmapUtils = new BitmapUtils(getActivity());
		vp_shqx=(ViewPager) view.findViewById(R.id.vp_shqx);
		tv_cityName=(TextView) view.findViewById(R.id.tv_cityName);
		llt_small_circle=(LinearLayout) view.findViewById(R.id.llt_small_circle);
		// Read once; the pages, dots and adapters built next follow this list's order and size.
		queryList=Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys");
		initViewPage();
		vp_shqx.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				flag=arg0;
				// The page index doubles as the row index into queryList.
				tv_cityName.setText(queryList.get(flag)[1]);
				if(flag==0){
					iv_isloc.setVisibility(View.VISIBLE);
				}else{
					iv_isloc.setVisibility(View.GONE);
				}
				// initViewPage added one dot per page, so child i stands for page i.
				for(int i=0;i<llt_small_circle.getChildCount();i++){
					if(i==flag){
						((ImageView)llt_small_circle.getChildAt(i)).setImageResource(R.drawable.qj_page_dot_on);
					}else{
						((ImageView)llt_small_circle.getChildAt(i)).setImageResource(R.drawable.qj_page_dot_off);
					}
				}
				// Only pages not yet marked in hashmap load on selection; a revisited page keeps
				// its data until it is swiped.
				if(hashmap.get(flag+"") == null || !hashmap.get(flag+"").equals("true")){
					onRefresh();
					}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Restores the page chosen elsewhere when the index is in range, else stays on page 0.
		// The location marker shows only on page 0.
		flag=C.pageflag;
		if(flag<queryList.size()){
			vp_shqx.setCurrentItem(flag);
		}else{
			flag=0;
		}
		if(flag==0){
			iv_isloc.setVisibility(View.VISIBLE);
		}else{
			iv_isloc.setVisibility(View.GONE);
		}
		// Loads whichever page ended up current.
		onRefresh();
	}
 private void initViewPage(){
	 // Clearing first keeps the dots and page views aligned with queryList.
	 llt_small_circle.removeAllViews();
	 viewList.clear();
	for(int i=0;i<queryList.size();i++){
    	ImageView iv_circle=new ImageView(getActivity());
		LayoutParams lp_iv=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Leaves a 10 px left gap between dots; the first dot starts on because the pager opens at
		// page 0.
		lp_iv.setMargins(10, 0, 0, 0);
		iv_circle.setLayoutParams(lp_iv);
		if(i==0){
			iv_circle.setImageResource(R.drawable.qj_page_dot_on);
		}else{
			iv_circle.setImageResource(R.drawable.qj_page_dot_off);
		}
		llt_small_circle.addView(iv_circle);
    	View viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.qj_3_pageitem, null);
		SwipeRefreshLayout refresh_layout = (SwipeRefreshLayout)viewItem.findViewById(R.id.refresh);
		refresh_layout.setColorScheme(R.color.qj_refresh_1,R.color.qj_refresh_2,R.color.qj_refresh_3,R.color.qj_refresh_4);
		// Every page shares this fragment as its listener, so any swipe reloads the page at flag.
		refresh_layout.setOnRefreshListener(this);
		ListView zrc_list = (ListView) viewItem.findViewById(R.id.zrc_list);
		InsideListAdapter adapter = new InsideListAdapter(zrc_list.getContext());
		zrc_list.setAdapter(adapter);
		adapterList.add(adapter);
		zrc_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Row 0 is the grid header, and the adapter also disables it; row n maps to datas
				// index n-1, so row 3 opens datas.get(2).
				if(arg2!=0){
					try{
					// Uses the current page's adapter; any failure, such as no reply loaded yet,
					// is swallowed and the tap does nothing.
					qj_3_DataBean dataBean=adapterList.get(flag).qj_3_shqxBean.datas.get(arg2-1);
					String file_type=dataBean.file_type;
					String title=dataBean.title;
					String url=dataBean.url;
					String content=dataBean.content;
					CU_T.getInstance().openNewPage(getActivity(), 3, file_type, title, url, content,Intent.FLAG_ACTIVITY_CLEAR_TOP, false);
					}catch(Exception e){
					}
				}
			}
		});
		viewList.add(viewItem);
	}
	vp_shqx.setAdapter(new viewPagerAdapter());
	// Needs at least one saved city, because get(0) throws on an empty list.
	tv_cityName.setText(queryList.get(0)[1]);
}
	/**
	 * Serves the prebuilt views from viewList instead of inflating new ones.
	 */
	class viewPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return viewList==null?0:viewList.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==(View)arg1;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = viewList.get(position);
			((ViewPager)container).addView(view, 0);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in viewList with its list and data.
			container.removeView((View)object);
		}
	}
	@Override
	public void onRefresh() {
		// Reloads the page at flag, which is the page the user sees.
		updateData(flag+"");
	}
	/**
	 * Starts one page's load, where flag is the page index as a string. The page is marked loaded
	 * before the request is sent, so onPageSelected will not start a second load for it, even if
	 * the request later fails. A bad index is swallowed before the request; cached JSON that does
	 * not parse only leaves the header as it was, and the request is still sent.
	 */
	private void updateData(final String flag) {
		try{
		// An index that does not parse or is out of range throws here, and the outer catch drops
		// the whole load.
		SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)viewList.get(Integer.parseInt(flag)).findViewById(R.id.refresh);
		if(!refreshLayout.isRefreshing()){
			refreshLayout.setRefreshing(true);
		}
		hashmap.put(flag, "true");
		int flag_i=0;
		try{
		// The same string already parsed above, so flag_i equals the page index.
		flag_i=Integer.parseInt(flag);
		}catch(Exception e){
		}
		String strJson=queryList.get(flag_i)[3];
		Gson gson = new Gson();
		try{
		// Fills the header grid from cached JSON at once, before the network reply arrives.
		qj_0_tqqsBean tqqsBean = gson.fromJson(strJson, qj_0_tqqsBean.class);
		adapterList.get(flag_i).setSHZS(tqqsBean);
		adapterList.get(flag_i).notifyDataSetChanged();
		}catch(Exception e){
		}
		// The city id from column 0 selects what the server returns for this page.
		String cityid=queryList.get(flag_i)[0];
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		// the page index travels with the request as its user tag
		httpUtils.send(HttpMethod.POST, UP.getInstance().getSHQXURL(), UP.getInstance().getSHQXParams(getActivity(),cityid), new RequestCallBack<String>(flag) {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo){
				// Replies can arrive after the fragment has left its activity, and the code below
				// needs a live activity.
				if(getActivity()!=null&&!getActivity().isFinishing()){
				Gson gson = new Gson();
				qj_3_ShqxBean shqxBean;
				try{
				shqxBean = gson.fromJson(responseInfo.result, qj_3_ShqxBean.class);
				}catch(Exception e){
					// a reply that does not parse is handled like a failed request
					onFailure(null, null);
					return;
				}
				int flag_i=0;
				try{
				// The tag is the index given to the callback's constructor, so the reply updates
				// the page that asked even if the user has since swiped away.
				flag_i=Integer.parseInt(getUserTag()+"");
				}catch(Exception e){
				}
				((SwipeRefreshLayout)viewList.get(flag_i).findViewById(R.id.refresh)).setRefreshing(false);
				adapterList.get(Integer.parseInt(getUserTag()+"")).setItemData(shqxBean);
				adapterList.get(Integer.parseInt(getUserTag()+"")).notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if(getActivity()!=null&&!getActivity().isFinishing()){
					int flag_i=0;
					try{
					flag_i=Integer.parseInt(getUserTag()+"");
					}catch(Exception e){
					}
					((SwipeRefreshLayout)viewList.get(flag_i).findViewById(R.id.refresh)).setRefreshing(false);
					// Shows a toast saying the network connection failed; the page keeps whatever
					// data it already had.
					CU_T.getInstance().showToast(getActivity(), "网络连接失败");
				}
			}
		},C.token, true);
		}catch(Exception e){}  
	}
	public class InsideListAdapter extends BaseAdapter {
		/**
		 * Set from the network reply; it supplies rows 1 onward.
		 */
		private qj_3_ShqxBean qj_3_shqxBean=null;
		/**
		 * Set from the cached JSON; it supplies the row 0 grid.
		 */
		private qj_0_tqqsBean tqqsBean=null;
		public void setSHZS(qj_0_tqqsBean object) {
			this.tqqsBean=object;
		}
		public void setItemData(Object object) {
			this.qj_3_shqxBean=(qj_3_ShqxBean) object;
		}
		private BitmapDisplayConfig bitmapDisplayConfig;
		public InsideListAdapter(Context context) {
			// Assigns the fragment's field, because the adapter has none of its own.
			bitmapUtils = new BitmapUtils(context);
			bitmapDisplayConfig = new BitmapDisplayConfig();
			// Caps the decoded size of the row 1 image at 400 by 400.
			bitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(400, 400));
		}
		/**
		 * A row 0 header plus one row per item; for example, 4 items give 5 rows, no items but
		 * cached JSON give 1, and neither gives 0.
		 */
		public int getCount() {
			int count=0;
			if(qj_3_shqxBean==null || qj_3_shqxBean.datas==null || qj_3_shqxBean.datas.size()<=0){
				if(tqqsBean==null){
					count=0;
				}else{
					count=1;
				}
			}else{
				count=qj_3_shqxBean.datas.size()+1;
			}
			return count;
		}
		public boolean isEnabled(int position) {
			// Row 0 holds the grid, so it cannot be clicked.
			if(position==0){
				return  false;
			}else{
				return  super.isEnabled(position);
			}
		}

		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Every row uses one layout with three sections; each position shows one section and hides
		 * the other two, so a recycled view works at any position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView holderview;
			if (convertView == null) {
				holderview = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.qj_3_listitem,null);
				holderview.gv_shzs=(GridView) convertView.findViewById(R.id.gv_shzs);
				holderview.llt_listitem=(LinearLayout) convertView.findViewById(R.id.llt_listitem);
				holderview.rllt_list_two=(RelativeLayout)convertView.findViewById(R.id.rllt_list_two);
				holderview.iv_image_1=(ImageView) convertView.findViewById(R.id.iv_image_1);
				holderview.tv_content_1=(TextView) convertView.findViewById(R.id.tv_content_1);
				holderview.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
				holderview.iv_image=(ImageView) convertView.findViewById(R.id.iv_image);
				convertView.setTag(holderview);
			} else {
				holderview = (HolderView) convertView.getTag();
			}
			if(position == 0){
				holderview.gv_shzs.setVisibility(View.VISIBLE);
				holderview.llt_listitem.setVisibility(View.GONE);
				holderview.rllt_list_two.setVisibility(View.GONE);
				if(tqqsBean==null){
				}else{
					ArrayList<qj_0_lifeindexBean> beanList=tqqsBean.lifeindex;
					if(beanList==null || beanList.size()<=0){
					}else{
						// Rows are half the entry count, plus one when that half is non-zero.
						int beanSize=beanList.size()/2;
						if(beanSize!=0){
							beanSize=beanSize+1;
						}
						android.widget.LinearLayout.LayoutParams para = (android.widget.LinearLayout.LayoutParams) holderview.gv_shzs.getLayoutParams();
						// For example, 6 entries give 3, raised to 4 rows, for 70*4 + 5*3 + 5 =
						// 300 dp; 1 entry gives 0 rows, for 0 + 5*(-1) + 5 = 0.
						para.height = CU_T.getInstance().dip2px(getActivity(), 70)*beanSize+CU_T.getInstance().dip2px(getActivity(), 5)*(beanSize-1) + CU_T.getInstance().dip2px(getActivity(), 5);
						holderview.gv_shzs.setLayoutParams(para);
						holderview.gv_shzs.setAdapter(new gridViewAdapter(tqqsBean));
					}
				}
			}else if(position == 1){
				holderview.gv_shzs.setVisibility(View.GONE);
				holderview.llt_listitem.setVisibility(View.GONE);
				holderview.rllt_list_two.setVisibility(View.VISIBLE);
				if(qj_3_shqxBean==null){
				}else{
					List<qj_3_DataBean> dataList=qj_3_shqxBean.datas;
					if(dataList==null || dataList.size()<=0){
					}else{
						// Position 1 shows datas.get(0) with the large image.
						qj_3_DataBean datasBean = dataList.get(position-1);
						String content=datasBean.title;
						holderview.tv_content.setText(content);
						bitmapUtils.display(holderview.iv_image, datasBean.image,bitmapDisplayConfig, new BitmapLoadCallBack<ImageView>() {
							@Override
		            		public void onLoadCompleted(ImageView container,String uri, Bitmap bitmap,BitmapDisplayConfig config, BitmapLoadFrom from) {
								RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) container.getLayoutParams();
								// Once the image loads, its height is set to a fifth of the screen
								// height.
								para.height = (int) (C.screenHeight/(float)5);
								container.setLayoutParams(para);
								container.setImageBitmap(bitmap);
		            		}
				            @Override
				            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
								RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) container.getLayoutParams();
								// On failure the image collapses to zero height, leaving only the
								// title.
								para.height = 0;
								container.setLayoutParams(para);
				            }
				        });
					}
				}
			}else{
				holderview.gv_shzs.setVisibility(View.GONE);
				holderview.llt_listitem.setVisibility(View.VISIBLE);
				holderview.rllt_list_two.setVisibility(View.GONE);
				// Positions above 1 exist only when datas has at least two items, so qj_3_shqxBean
				// is set here.
				List<qj_3_DataBean> dataList=qj_3_shqxBean.datas;
				if(dataList==null || dataList.size()<=0){
				}else{
					qj_3_DataBean datasBean = dataList.get(position-1);
					String content_1=datasBean.title;
					String url=datasBean.thumImg;
					holderview.tv_content_1.setText(content_1);
					// Loads the thumbnail with the default display settings, not the 400-pixel
					// cap.
					bitmapUtils.display(holderview.iv_image_1, url);
				}
			}
			return convertView;
		}
		/**
		 * Holds the child views looked up once per row layout and reused through the view's tag.
		 */
		public class HolderView {
			GridView gv_shzs;		
			LinearLayout llt_listitem;
			RelativeLayout rllt_list_two;
			ImageView iv_image_1;
			TextView tv_content_1;
			TextView tv_content;
			ImageView iv_image;
		}
	}
	/**
	 * Supplies the cells of the header grid from the tqqsBean given at construction.
	 */
	class gridViewAdapter extends BaseAdapter{
		public gridViewAdapter(qj_0_tqqsBean tqqsBean){
			this.tqqsBean=tqqsBean;
		}
		qj_0_tqqsBean tqqsBean;
		ArrayList<qj_0_lifeindexBean> shzsList=new ArrayList<qj_0_lifeindexBean>(); 
		@Override
		public int getCount() {
			// Rebuilds shzsList on every call, and getView reads it, so getView relies on the grid
			// asking for the count first.
			shzsList.clear();
			ArrayList<qj_0_lifeindexBean> lifeindexList = tqqsBean.lifeindex;
			for(int i=0;i<lifeindexList.size();i++){
				qj_0_lifeindexBean lifeindexBean = lifeindexList.get(i);
				if(lifeindexBean!=null){
					String type = lifeindexBean.type;
					// Keeps only these five types, in their lifeindex order, and skips null
					// entries.
					if(type.equals("9")||type.equals("1")||type.equals("3")||type.equals("5")||type.equals("13")){
						shzsList.add(lifeindexBean);
					}
				}
			}
			// For example, 3 matches give 4 cells with the sun cell last, while 6 matches give 5
			// life-index cells and no sun cell.
			if(shzsList.size()<=5){
				return shzsList.size()+1;
			}else{
				return 5;
			}
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public boolean isEnabled(int position) {
			// Grid cells are not clickable.
			return false;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			HolderView holderview;
			if (convertView == null) {
				holderview = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.qj_3_gridview_item,null);
				holderview.tv_attracted=(TextView) convertView.findViewById(R.id.tv_attracted);
				holderview.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
				holderview.iv_pic=(ImageView) convertView.findViewById(R.id.iv_pic);
				convertView.setTag(holderview);
			} else {
				holderview = (HolderView) convertView.getTag();
			}
			// The cell after the matched entries shows sunrise and sunset from zdsk instead of a
			// life-index entry. It exists only when five or fewer entries matched.
			if(position==shzsList.size()){
				String richu=null;
				String riluo=null;

				convertView.setBackgroundResource(R.drawable.qj_3_index_sun_bg);
				holderview.iv_pic.setImageResource(R.drawable.qj_3_index_sun_icon);
				qj_0_zdskBean zdskBean = tqqsBean.zdsk;
				// sunset_one goes to the title under the sunrise label, and sunset_two goes to the
				// other line under the sunset label.
				richu=zdskBean.sunset_one;
				riluo = zdskBean.sunset_two;
				String content="日落"+riluo;
				holderview.tv_attracted.setText(content);
				holderview.tv_title.setText("日出"+richu);
			}else{
				qj_0_lifeindexBean lifeindexBean = shzsList.get(position);
				String type = lifeindexBean.type;
				try{
				// Entries here passed the getCount filter, so the type always parses and one of
				// the five cases matches.
				switch (Integer.parseInt(type)) {
				case 1: 
					convertView.setBackgroundResource(R.drawable.qj_3_index_1_bg);
					holderview.iv_pic.setImageResource(R.drawable.qj_3_index_1_icon);
					break;
				case 3:
					convertView.setBackgroundResource(R.drawable.qj_3_index_3_bg);
					holderview.iv_pic.setImageResource(R.drawable.qj_3_index_3_icon);
					break;
				case 5:
					convertView.setBackgroundResource(R.drawable.qj_3_index_5_bg);
					holderview.iv_pic.setImageResource(R.drawable.qj_3_index_5_icon);
					break;
				case 9:	
					convertView.setBackgroundResource(R.drawable.qj_3_index_9_bg);
					holderview.iv_pic.setImageResource(R.drawable.qj_3_index_9_icon);
					break;
				case 13:
					convertView.setBackgroundResource(R.drawable.qj_3_index_13_bg);
					holderview.iv_pic.setImageResource(R.drawable.qj_3_index_13_icon);
					break;
				default:
					break;
				}
				holderview.tv_attracted.setText(lifeindexBean.attracted);
				holderview.tv_title.setText(lifeindexBean.title);
				}catch(Exception e){};
			}
			return convertView;
		}
		/**
		 * Holds a grid cell's child views, reused through the view's tag.
		 */
		public class HolderView {
			TextView tv_attracted;
			ImageView iv_pic;
			TextView tv_title;
		}		
	}
}
