/*
 * Handles push service events. On a successful bind it stores the push user and channel ids in C,
 * then requests a token from the server and saves the returned token and an ad display interval.
 * On a notification tap it reads optional JSON extras to choose between starting the update
 * service, opening a page, or launching the start activity. The remaining callbacks are empty or
 * only log.
 */
package com.welnorex.weather.scqjqx.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.welnorex.weather.scqjqx._5_gd.VersionS;
import com.welnorex.weather.scqjqx._main.LogoA;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;

import java.util.HashMap;
import java.util.List;

import welnorex.api.net.HttpUtils;
import welnorex.api.net.JSONResolve;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收百度推送
 */
public class BaiDuPushReceiver extends PushMessageReceiver {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.baidu.android.pushservice.PushMessageReceiver#onBind(android.content.Context, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// Only error code 0 counts as a bind success. Any other code is logged, and no ids are
		// stored or sent.
		if (errorCode == 0) {
			sendBDPushCodes(context, appid, userId, channelId);
		} else {
			Log.i("百度推送绑定失败", "百度推送绑定失败");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.baidu.android.pushservice.PushMessageReceiver#onDelTags(android.content.Context, int, java.util.List, java.util.List, java.lang.String)
	 */
	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.baidu.android.pushservice.PushMessageReceiver#onListTags(android.content.Context, int, java.util.List, java.lang.String)
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.baidu.android.pushservice.PushMessageReceiver#onMessage(android.content.Context, java.lang.String, java.lang.String)
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.baidu.android.pushservice.PushMessageReceiver#onNotificationArrived(android.content.Context, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		Log.e("消息已经接收到", "消息已经接收到");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.baidu.android.pushservice.PushMessageReceiver#onNotificationClicked(android.content.Context, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		// A null or empty extra string takes the plain launch branch below.
		if (customContentString != null && !TextUtils.isEmpty(customContentString)) {
			JSONObject jo;
			// Defaults are empty strings, so a missing file_type key sends the tap to openNewPage
			// rather than the update path.
			String file_type = "";// 文件类型
			String url = "";// 网址
			String content = "";// 文章
			try {
				jo = new JSONObject(customContentString);
				if (jo.has("msgTitle")) {
					// msgTitle, when present, replaces the notification title passed in.
					title = jo.getString("msgTitle");// 标题
				}
				if (jo.has("file_type")) {
					file_type = jo.getString("file_type");// 文件类型
				}
				if (jo.has("url")) {
					url = jo.getString("url");// 网址
					// Removes the single quotes that may wrap or pad the pushed URL.
					url = url.replace("'", "");
				}
				if (jo.has("content")) {
					content = jo.getString("content");// 文章
				}
			} catch (JSONException e) {
				// On malformed JSON the stack trace is printed and any values read before the
				// error are kept. Unless file_type was already read, the tap still goes to
				// openNewPage.
				e.printStackTrace();
			}

			// Only the exact value system leads to the update check, which gets the whole extra
			// JSON string rather than the parsed fields.
			if (file_type.equals("system")) {// 系统升级
				checkUpdata(context, customContentString);
			} else {// 其他，打开网址
				// FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
				// activity.
				CU_T.getInstance().openNewPage(context, 0, file_type, title, url, content, Intent.FLAG_ACTIVITY_NEW_TASK, true);
			}
		} else { // 只是普通消息通知
			// With no extras, the tap starts LogoA in a new task.
			Intent intent = new Intent(context, LogoA.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.baidu.android.pushservice.PushMessageReceiver#onSetTags(android.content.Context, int, java.util.List, java.util.List, java.lang.String)
	 */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.baidu.android.pushservice.PushMessageReceiver#onUnbind(android.content.Context, int, java.lang.String)
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {

	}

	/**
	 * 将百度推送的参数发送服务器存储
	 * 
	 * @param context
	 * @param appid
	 * @param userId
	 * @param channelId
	 */
	private void sendBDPushCodes(final Context context, String appid, String userId, String channelId) {
		// The ids are written to the shared fields in C even if the token request that follows
		// fails.
		C.push_code = userId;
		C.channel_id = channelId;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getTokenURL(), UP.getInstance().getTokenMap(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Only these keys are copied from the response into the map, and the reads below
				// look them up by name.
				String[] contents = new String[] { "msg", "token", "update", "success", "display_time" };
				HashMap<String, Object> hashmap = JSONResolve.getInstance().parseHashMap1(responseInfo.result, contents, true);
				String msg = CU_T.getInstance().getSTRValue(hashmap, "msg");
				String token = CU_T.getInstance().getSTRValue(hashmap, "token");
				// The token is replaced only when msg is 001 and the returned token is non-empty,
				// so an empty token keeps the current C.token.
				if (msg.equals("001")) {// 返回成功，获取唯一token
					if (!TextUtils.isEmpty(token)) {
						C.token = token;
					}
				}

				// A missing or non-numeric display_time makes parseInt throw, which leaves the
				// stored interval unchanged. For example, 6 stores 6 under ad_space_time_in_hour.
				try {// 保存广告展示间隔时间
					SharedPreferences sp = context.getSharedPreferences("welcome_xml", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					String display_time_str = CU_T.getInstance().getSTRValue(hashmap, "display_time");
					int display_time = Integer.parseInt(display_time_str);
					editor.putInt("ad_space_time_in_hour", display_time).commit();
				} catch (Exception e) {
				}

			}

			// A failed token request is ignored, leaving C.token and the stored interval as they
			// were.
			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});

	}

	/**
	 * 检测系统升级
	 */
	private void checkUpdata(Context context, String jsonStr) {
		// Starts the update service only when the network is up and the service is not already
		// running, so repeated taps do not start a second check.
		if (CU_T.getInstance().isNetworkOK(context) && !CU_T.getInstance().isServiceRunning(context, VersionS.class.getName(), 200)) {
			Intent mIntent = new Intent(context, VersionS.class);
			// Sets isNeedShowInfo and isFromUser to true and passes the pushed JSON string along
			// for VersionS to read.
			mIntent.putExtra("isNeedShowInfo", true);
			mIntent.putExtra("jsonStr", jsonStr);
			mIntent.putExtra("isFromUser", true);
			context.startService(mIntent);
		}
	}
}
