/*
 * Offers the live-video component for download, then hands the file to the installer. The static
 * getVersionInfo stores version, URL and size in the "live_component_xml" preferences; onCreate
 * reads them to name the local file and fill the notice, and onClick uses the stored URL. The
 * action button's tag holds its state: "下载" starts a download whose callbacks update the progress
 * text, and success switches the tag to "安装" and clicks the button itself, so installation follows
 * at once. Cancelling stops a running download, removes its file and closes the screen.
 */
package com.welnorex.weather.scqjqx._4_sjsp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean._Main_VersionBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.io.File;

import welnorex.api.net.HttpUtils;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.HttpHandler;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

/**
 * 下载直播组件
 */
public class SjspDownloadLiveComponentA extends Activity implements
		View.OnClickListener {
	private TextView tV_do, tV_show_info;
	private HttpHandler<File> httpHandler;
	/**
	 * onCreate overwrites this with a name that carries the stored component version, so this
	 * initial value is never used for a download.
	 */
	private String downloadFilePath = C.pathItem[4] + "/scqjqx_live_android.apk";

	private String show_info_for_new = "您将打开直播视频，您需安装由全景气象免费提供的视频直播组件才能继续观看，请下载安装。";
	private String show_info_for_update = "全景气象视频直播组件已经升级，您需要更新才能继续观看，请下载安装。";
	private boolean isUpdate = false;// 是更新还是下载

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_4_download_live_component_a);
		// This is the preference file getVersionInfo writes; until that has run, the defaults
		// below apply.
		sp = getSharedPreferences("live_component_xml", Context.MODE_PRIVATE);
		
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		// With the default version 1000 the file becomes scqjqx_live_android_1000.apk under
		// C.pathItem[4], so each component version gets its own file name.
		downloadFilePath = C.pathItem[4] + "/scqjqx_live_android_" + sp.getInt("live_component_version", 1000) + ".apk"; 
		initViews();
	}

	private void initViews() {
		this.findViewById(R.id.tV_cancel).setOnClickListener(this);
		tV_show_info = (TextView) this.findViewById(R.id.tV_show_info);
		showInfo();
		tV_do = (TextView) this.findViewById(R.id.tV_do);
		tV_do.setOnClickListener(this);

		// Removes any file left from an earlier visit, so the button always starts in the download
		// state.
		File file = new File(downloadFilePath);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
		tV_do.setText("下载");
		// onClick checks the tag, not the visible text; the text later shows percentages while the
		// tag stays "下载".
		tV_do.setTag(tV_do.getText());
	}

	private void showInfo() {
        if (!isUpdate) {
        	// Version name and size come from getVersionInfo; without it the notice shows v1.0 and
        	// an empty size.
        	tV_show_info.setText(show_info_for_new + "\n版本:v" + sp.getString("live_component_version_name", "1.0") + "\n大小:" + sp.getString("live_component_size", ""));
        } else {
        	tV_show_info.setText(show_info_for_update + "\n版本:v" + sp.getString("live_component_version_name", "1.0") + "\n大小:" + sp.getString("live_component_size", ""));
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tV_cancel:
			doCancel();
			break;

		case R.id.tV_do:
			String do_tag = "" + tV_do.getTag();
			// The tag is "安装" only after downloadSucc, and then the file goes to CU_T's installAPK
			// and the screen closes. With "下载", the stored URL is used, or the current server base
			// plus a fixed APK path when none was stored.
			if (do_tag.equals("安装")) {
				// 安装
				CU_T.getInstance().installAPK(this, downloadFilePath);
				finish();
			} else if (do_tag.equals("下载")) {
				// 下载
				downloadFileWithProgress(sp.getString("live_component_url", UP
						.getInstance().getNowUseHttpUrl()
						+ "/Softwares/android/scqjqx_live_android.apk"), downloadFilePath);
			}
			break;
		default:
			break;
		}
	}

	private void downloadFileWithProgress(String url, final String filePath) {
		HttpUtils http = new HttpUtils();
		// Each callback checks isFinishing, so UI updates stop once the screen is closing; the
		// handler is kept so doCancel can stop the transfer.
		httpHandler = http.download(url, filePath, true, true,
				new RequestCallBack<File>() {
					@Override
					public void onStart() {
						if (!isFinishing()) {
							downloadStart();
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						if (!isFinishing()) {
							downloadProgress(total, current);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (!isFinishing()) {
							downloadSucc(filePath);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (!isFinishing()) {
							downloadFail(filePath, false);
						}
					}
				});
	}

	/**
	 * 下载开始
	 */
	private void downloadStart() {
		// The button stays unclickable during the transfer, so a second tap cannot start a
		// parallel download; downloadFail makes it clickable again.
		tV_do.setClickable(false);
		tV_do.setText("0.00%");
	}

	/**
	 * 下载的进度
	 */
	private void downloadProgress(long total, long current) {
		// Shows two decimals: current 512 of total 2048 gives 512 / 2048.0 * 100 = 25, shown as
		// "25.00%".
		tV_do.setText(CU_T.getInstance().getTrim(
				current / (float) total * 100, "0.00")
				+ "%");
	}

	/**
	 * 下载完成
	 */
	private void downloadSucc(String filePath) {
		// Setting the tag to "安装" and calling onClick directly starts installation without another
		// tap.
		tV_do.setText("安装");
		tV_do.setTag(tV_do.getText());
		onClick(tV_do);
	}

	/**
	 * 下载失败
	 */
	private void downloadFail(String filePath, boolean isOnClilk) {
		// This is true only when called from doCancel; network failures pass false and get the
		// network-error toast.
		if (isOnClilk) {
			CU_T.getInstance().showToast(this, "已取消下载");
		} else {
			CU_T.getInstance().showToast(this, "很抱歉,网络不稳定,下载失败了");
		}
		// Deletes the partial file and restores the download state so the user can try again.
		File file = new File(filePath);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
		tV_do.setText("下载");
		tV_do.setTag(tV_do.getText());
		tV_do.setClickable(true);
	}

	private void doCancel() {
		// A null handler means no download was started, so the screen simply closes.
		if (httpHandler != null) {
			downloadFail(downloadFilePath, true);
			httpHandler.cancel();
			httpHandler = null;
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true for every key marks all key presses as handled, so the back key does not
		// close this screen; the cancel button is the way out.
		return true;
	}
	
	/**
	 * 获取版本信息
	 */
	public static void getVersionInfo(final Context context){
		// Fetches component version data by POST and stores it for later visits. Parse errors and
		// request failures are ignored, which leaves earlier or default values in place.
		RequestCallBack<String> requestCallBack = new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{
					_Main_VersionBean bean = new Gson().fromJson(responseInfo.result, _Main_VersionBean.class);
					
					SharedPreferences sp = context.getSharedPreferences("live_component_xml", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("live_component_version", bean.live_component_version);
					// Splits the version number into major and minor parts by 1000: 1002 becomes
					// "1.2" and 1025 becomes "1.25".
					editor.putString("live_component_version_name", bean.live_component_version/1000 + "." + bean.live_component_version%1000);
					editor.putString("live_component_url", bean.url);
					// Converts bytes to megabytes: 5242880 / 1024 / 1024 = 5.0, stored as
					// "5.00MB".
					editor.putString("live_component_size", CU_T.getInstance().getTrim(bean.live_component_size/1024f/1024f, "#0.00") + "MB");
					editor.commit();
				}catch (Exception e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		
		};
		
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getNewVersionURL(), UP.getInstance().getNewVersionForComponentParams(context), requestCallBack, C.token, true);
	}
}
