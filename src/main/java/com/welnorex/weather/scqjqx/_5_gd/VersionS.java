/*
 * Checks for a newer app package and downloads it with a progress notification. A start whose
 * intent has "isFromUser" set takes the version JSON from the intent or asks the server for it.
 * When the returned url ends in ".apk", the service opens VersionInfoA and waits for its local
 * broadcast. On confirmation it downloads into C.filePath, updating notification 225; removing
 * that notification cancels the download. A finished download is handed to the installer, and
 * every path ends in stopSelf, with onDestroy removing the notification and both receivers.
 */
package com.welnorex.weather.scqjqx._5_gd;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.io.File;
import java.util.HashMap;

import welnorex.api.net.HttpUtils;
import welnorex.api.net.JSONResolve;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.HttpHandler;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

public class VersionS extends Service {

	private NotificationManager notificationManager;
	/**
	 * Only when the starter asks for it is the "already the latest version" toast shown.
	 */
	private boolean isNeedShowInfo = false;
	/**
	 * Kept so stopDownload can cancel a running download.
	 */
	private HttpHandler<File> httpHandler;
	private String downloadFileName = "";
	private NotificationCompat.Builder builder;
	/**
	 * Set by doOnSuccess and read by the dialog receiver to name and fetch the file.
	 */
	private String url = "";
	private MyBroadcastReceiver myBroadcastReceiver = null;
	private MyDialogBroadcastReceiver myDialogBroadcastReceiver = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any other start, including a null intent, stops the service at once.
		if (intent != null && intent.getBooleanExtra("isFromUser", false)) {
			intent.putExtra("isFromUser", false);
			isNeedShowInfo = intent.getBooleanExtra("isNeedShowInfo", false);
			String jsonStr = intent.getStringExtra("jsonStr");
			if (!TextUtils.isEmpty(jsonStr)) {// 已带有版本信息,直接处理
				doOnSuccess(jsonStr);
			} else {// 向服务器查询最新版本
				UP apiUrls = UP.getInstance();
				HttpUtilsUse httpUtils = new HttpUtilsUse();
				httpUtils.send(HttpRequest.HttpMethod.POST,
						apiUrls.getNewVersionURL(),
						apiUrls.getNewVersionParams(this),
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								doOnSuccess(responseInfo.result);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								stopSelf();
							}
						}, C.token, true);
			}
		} else {
			stopSelf();
		}
		// The service is not restarted after being killed, so a null intent only reaches here
		// through a direct call.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void doOnSuccess(String result) {
		String[] strs = { "url", "msg" };
		HashMap<String, Object> allHashMap = JSONResolve.getInstance()
				.parseHashMap1(result, strs, false);
		String url = CU_T.getInstance().getSTRValue(allHashMap, "url")
				.trim();

		// No update unless the url is longer than 7 characters and ends in ".apk"; e.g. "a.apk" is
		// only 5 characters and is rejected.
		if (url == null || url.length() <= 7 || !url.endsWith(".apk")) {
			if (isNeedShowInfo) {
				CU_T.getInstance().showToast(this, "已经是最新版本");
			}
			stopSelf();
		} else {
			this.url = url;
			String msg = CU_T.getInstance()
					.getSTRValue(allHashMap, "msg");
			showUpdateDialog(msg);
		}
	}

	private void showUpdateDialog(String msg) {
		// The reply receiver is registered before the dialog opens, so the user's answer cannot
		// arrive first.
		registerMyDialogBroadcast();
		Intent intent = new Intent(this, VersionInfoA.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 不加这句是错误的
		intent.putExtra("msg", msg);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		// Each field is nulled after release, so a later pass skips it.
		if (notificationManager != null) {
			notificationManager.cancel(225);
			notificationManager = null;
		}
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
			myBroadcastReceiver = null;
		}
		if (myDialogBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					myDialogBroadcastReceiver);
			myDialogBroadcastReceiver = null;
		}

		super.onDestroy();
	}

	private void initNotification() {
		try {
			// Registered first because the notification's delete intent broadcasts this class's
			// name, which MyBroadcastReceiver listens for.
			registerMyBroadcast();
			notificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

			builder = new NotificationCompat.Builder(this)
					.setTicker("正在下载新版本...")
					.setSmallIcon(
							R.drawable.qj_5_update_notification_icon)
					.setContentTitle("正在下载安装包...").setContentText("已下载：0.00%(移除通知停止下载)")
					.setContentIntent(pendingIntent)
					.setDeleteIntent(
							PendingIntent.getBroadcast(this, 0, new Intent(
									this.getClass().getName()), 0));
			notificationManager.notify(225, builder.build());
		} catch (Exception e) {
			// A null builder makes every download callback stop instead of updating.
			builder = null;
			CU_T.getInstance().showToast(this, "下载失败!");
		}
	}

	// 下载文件
	private void downloadFileWithProgress(String httpUrl, String saveFolderPath,
			String saveFileName) {
		this.initNotification();
		HttpUtils httpUtils = new HttpUtils();
		httpHandler = httpUtils.download(httpUrl, saveFolderPath + "/"
				+ saveFileName, true, true, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				if (builder == null || notificationManager == null) {
					stopDownload();
					return;
				}
				builder.setContentText("已下载：0.00%(移除通知停止下载)");
				notificationManager.notify(225, builder.build());
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (builder == null || notificationManager == null) {
					stopDownload();
					return;
				}
				// The percentage is current/total*100, e.g. 512 of 2048 bytes gives 25, formatted
				// by getTrim with the pattern "0.00".
				builder.setContentText("已下载:"
						+ CU_T.getInstance().getTrim(
								((float) current / total) * 100, "0.00")
						+ "%(移除通知停止下载)");
				notificationManager.notify(225, builder.build());
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if (builder == null || notificationManager == null) {
					stopSelf();
					return;
				}
				builder.setContentText("下载完成");
				notificationManager.notify(225, builder.build());
				// The path matches the save path built in MyDialogBroadcastReceiver.
				CU_T.getInstance().installAPK(VersionS.this,
						C.filePath + "/" + downloadFileName);
				stopSelf();

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				CU_T.getInstance().showToast(VersionS.this,
						"很抱歉,网络不稳定,下载失败了");
				stopSelf();
			}
		});
	}

	/**
	 * Uses a global receiver because the delete intent is sent through the system notification,
	 * not from within this app.
	 */
	public void registerMyBroadcast() {

		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
			myBroadcastReceiver = null;
		}
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(this.getClass().getName());
		registerReceiver(myBroadcastReceiver, intentFilter);
	}

	/**
	 * A local broadcast is enough here, since only VersionInfoA sends the reply.
	 */
	public void registerMyDialogBroadcast() {

		if (myDialogBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					myDialogBroadcastReceiver);
			myDialogBroadcastReceiver = null;
		}
		myDialogBroadcastReceiver = new MyDialogBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(this.getClass().getName() + "DIALOG");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				myDialogBroadcastReceiver, intentFilter);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				notificationManager.cancel(225);
				stopDownload();
			}
		}

	}

	private class MyDialogBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// A missing extra counts as cancel.
				boolean isCancel = intent.getBooleanExtra("cancel", true);
				if (isCancel) {
					stopSelf();
				} else {
					// E.g. ".../app-v2.apk" gives "app-v2.apk"; any old file with that name is
					// deleted so the download starts fresh.
					int i = url.lastIndexOf("/");// 取url最后一个"/"之后的部分作为文件名
					downloadFileName = url.substring(i + 1);
					File tempFile = new File(C.filePath + "/"
							+ downloadFileName);
					if (tempFile.exists()) {
						tempFile.delete();
					}
					downloadFileWithProgress(url, C.filePath,
							downloadFileName);
				}
			}
		}

	}

	/**
	 * Called when the notification is removed or could not be set up. It cancels the download if
	 * one started, deletes the partial file and stops the service.
	 */
	private void stopDownload() {
		if (httpHandler != null) {
			CU_T.getInstance().showToast(this, "已取消下载");
			httpHandler.cancel();
		}

		File file = new File(C.filePath + "/" + downloadFileName);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
		stopSelf();
	}

}
