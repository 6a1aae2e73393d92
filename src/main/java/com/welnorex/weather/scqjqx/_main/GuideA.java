/*
 * Shows a first-run guide of two image pages and a last page with a start button, and also fetches
 * and stores the ad data that ADA and LogoA read. onCreate starts the ad request, fills the page
 * list and attaches an adapter that serves those views. Pressing start clears the first-use flag
 * and opens MainActivity. requestADData posts to the advertise URL, parses the JSON reply and, on
 * success, passes the entries to downlodaImage. That method queues each image download into one
 * local folder and records the names, click URLs, count, roll time and a new-image flag in
 * welcome_xml.
 */
package com.welnorex.weather.scqjqx._main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean.qj_main_GuangGaoBean;
import com.welnorex.weather.scqjqx.bean.qj_main_GuangGaoDataBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import welnorex.api.net.download.DownloadManager;
import welnorex.api.net.download.DownloadService;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

/**
 * LogoA.java的引导动画页
 */
public class GuideA extends Activity{
	/**
	 * 引导页面控制器
	 */
	private ViewPager vp_welcome = null;
	/**
	 * 引导页面的图片数组索引
	 */
	private ArrayList<View> list = new ArrayList<View>();
	/**
	 * The same welcome_xml preferences that LogoA and ADA use; the start button writes the
	 * first-use flag here.
	 */
	private SharedPreferences sp;
	
	
	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestADData(getApplicationContext());
		setContentView(R.layout.qj_main_guide_a);
		
		sp = getSharedPreferences("welcome_xml", MODE_PRIVATE);
		
		/*存放引导页面的图片数组 */
		int[] image_array = new int[] { R.drawable.qj_main_guide_page_1,
				R.drawable.qj_main_guide_page_2};
		
		// Builds three pages: indexes 0 and 1 take the two drawables, and index 2 takes the layout
		// with the start button, so image_array is never read at index 2.
		for (int i = 0; i < 3; i++) {
			if (i != 2) {
				//res/layout/qj_main_guide_item.xml
				ImageView page_item = (ImageView) LayoutInflater.from(this).inflate(R.layout.qj_main_guide_item, null);
				page_item.setBackgroundResource(image_array[i]);
				this.list.add(page_item);
			}else {
				//res/layout/qj_main_guide_item_in.xml
				View view = LayoutInflater.from(this).inflate(R.layout.qj_main_guide_item_in, null);
				view.findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The first-use flag LogoA reads is stored before leaving so the guide is
						// marked as finished.
						sp.edit().putBoolean("is_first_use", false).commit();
						Intent intent = new Intent(GuideA.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
				this.list.add(view);
			}
		}

		this.vp_welcome = (ViewPager) findViewById(R.id.vp_welcome);
		this.vp_welcome.setAdapter(new ViewPagerAdapter());
		this.vp_welcome.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	/**
	 * 适配器主要完成三个方法instantiateItem()完成页面的初始化，
	 * 即把view增加到ViewPager对象中；destroyItem()可以将指定位置上的对象删除。
	 * isViewFromObject()是判断显示的是否是一个对象，直接返回即可。
	 */
	private class ViewPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			// With the list filled in onCreate this returns 3.
			return list == null ? 0 : list.size();
		}
		/**
		 * 判断显示的是否是一个对象，直接返回即可。这个函数用来判断当前所看的view是否就是由instantiateItem函数返回的对象
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		/**
		 * 完成页面的初始化，即把view增加到ViewPager对象中
		 * 这个函数首先会调用，第二个参数position影用来指出即将加到ViewPager中的数据属于哪一个页面。
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = list.get(position);
			((ViewPager) container).addView(view, 0);
			return view;
		}
		/**
		 * 当新的页面被显示时，被隐藏的页面会调用这个函数
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	/**
	 * 广告数据请求
	 * @param context 上下文
	 */
	public static void requestADData(final Context context){
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		// The request carries C.token; network failures are ignored, so the stored ad data keeps
		// its previous values.
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getAdvertiseURL(), UP.getInstance().getAdvertiseParams(context), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Gson gson = new Gson();
					qj_main_GuangGaoBean guangGaoBean = gson.fromJson(responseInfo.result,qj_main_GuangGaoBean.class);
					// Stored data changes only when the reply reports success; an exception while
					// parsing or handling the reply is caught and dropped.
					if (guangGaoBean.success) {
						downlodaImage(context, guangGaoBean.datas, guangGaoBean.roll_time);
					}
				} catch (Exception e) {}
			}
		},C.token,true);
	}
	/**
	 * 保存广告数据到SharedPreferences并下载广告图片
	 * @param context 上下文
	 * @param imageList 图片列表
	 * @param roll_time 滚动间隔（秒）
	 */
	public static void downlodaImage(Context context, List<qj_main_GuangGaoDataBean> imageList, int roll_time){
		// A null list leaves the preferences unchanged, while an empty list stores image_num 0,
		// which makes ADA go straight to MainActivity.
		if (imageList!=null) {
			SharedPreferences sp = context.getSharedPreferences("welcome_xml", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			DownloadManager downloadManager = DownloadService.getDownloadManager(context);
			int i = 0;
			boolean is_new = false;
			for (qj_main_GuangGaoDataBean bean : imageList) {
				String imageUrl = bean.image;
				// The file name is the text after the last slash, for example "img/banner.jpg"
				// gives "banner.jpg"; a URL without a slash is used whole.
				String picName = imageUrl.substring((imageUrl.lastIndexOf("/")+1), imageUrl.length());
				String herfUrl =bean.url;
				// Downloads go into the last folder of C.pathItem, the same folder ADA loads its
				// images from.
				String path = C.pathItem[C.pathItem.length-1]+"/"+picName;
				downloadManager.addNewDownload(imageUrl, path, 0, null);
				//判断图片有更新
				File file = new File(path);
				// The check runs right after the download is queued and looks only for a file at
				// the target path.
				if(!file.exists()){
					is_new = true;
				}
				
				// Once one missing file sets is_new, it stays true for the rest of the loop, so
				// the final stored value is true if any listed image had no file yet.
				editor.putBoolean("image_is_new", is_new);
				editor.putString("image_name_"+i, picName);
				editor.putString("image_url_"+i, herfUrl);
				i++;
			}
			editor.putInt("roll_time", roll_time);
			// i ends equal to the list size and limits how many image_name_ and image_url_ entries
			// ADA reads.
			editor.putInt("image_num", i);
			editor.commit();
		}
	}
}
