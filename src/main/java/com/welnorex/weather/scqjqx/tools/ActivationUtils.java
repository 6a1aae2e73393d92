/*
 * Checks with the server whether this device is activated and subscribed, saves the answer, and
 * then either continues the caller's navigation or shows a dialog from which the user can send an
 * activation or subscription text message. Both request methods post the same auth URL and
 * parameters from UP with C.token, save the parsed bean through CU_T, branch on its customized
 * code, and close CU_T's progress dialog once the response arrives. Both dialog methods use the
 * same custom title layout and send every message through sendShortMessage. The activation buttons
 * also post the activation URL with no callback. C.device_code is appended to each message, so it
 * needs to be set before a button is tapped.
 */
package com.welnorex.weather.scqjqx.tools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._4_sjsp.F4;
import com.welnorex.weather.scqjqx.bean.qj_main_DeviceAuthBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;

import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

/**
 * 激活工具类
 */
@SuppressLint("InflateParams")
public class ActivationUtils {

	/**
	 * volatile lets the double-checked locking in getInstance hand a fully built instance to other
	 * threads.
	 */
	private static volatile ActivationUtils instance = null;// 单例模式

	/**
	 * Checks for null once without the lock and again inside it, so two threads racing on first
	 * use still create only one instance.
	 */
	public static ActivationUtils getInstance() {
		if (instance == null) {
			synchronized (ActivationUtils.class) {
				if (instance == null) {
					instance = new ActivationUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * 设备激活
	 * 
	 * @param context
	 * @param mIntent
	 *            激活成功后跳转
	 * @param fragment
	 *            激活成功后跳转
	 * @param mFragmentTransaction
	 *            激活成功后跳转
	 */
	public void deviceActivation(final Context context, final Intent mIntent, final Class<?> className, final F4 fragment, final FragmentTransaction mFragmentTransaction) {
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getDeviceAuthUrl(), UP.getInstance().getDeviceAuthParams(context), new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A parse failure, a null bean or a null customized value throws into the empty
				// catch, so no dialog appears and no navigation happens, but the progress dialog
				// below still closes.
				Gson gson = new Gson();
				try {
					qj_main_DeviceAuthBean deviceAuthBean = gson.fromJson(responseInfo.result, qj_main_DeviceAuthBean.class);
					CU_T.getInstance().saveDeviceAuth(context, deviceAuthBean);// 保存激活信息

					// equals is called on customized, so the server must send a non-null value. A
					// code other than the three shown saves the bean and does nothing else.
					if (deviceAuthBean.customized.equals("001")) {// 已激活
						// A non-empty prompt takes priority over navigation: the user sees the
						// tips dialog and the caller's intent or fragment is not used.
						if (!TextUtils.isEmpty(deviceAuthBean.prompt)) {
							showCustomTips(context, deviceAuthBean.prompt);// 提示信息
						} else {
							// An activity start wins when both className and mIntent are given.
							// Otherwise the fragment replaces the content of fL_show if both
							// fragment and transaction are non-null. With neither pair complete,
							// nothing happens. className is only null-checked here, and the intent
							// itself carries the target.
							if (className == null || mIntent == null) {
								if (fragment == null || mFragmentTransaction == null) {
									// 不跳转
								} else {
									// commitAllowingStateLoss lets the replace go through even if
									// the host's state was already saved before the asynchronous
									// response arrived, where commit would throw.
									mFragmentTransaction.replace(R.id.fL_show, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
								}
							} else {// 开通即跳转
								context.startActivity(mIntent);
							}
						}
					} else if (deviceAuthBean.customized.equals("002")) {// 未激活
						showActivationTips(context, "发送短信至服务器激活客户端，本次操作将产生的费用由运营商收取。");
					} else if (deviceAuthBean.customized.equals("003")) {// 未定制
						showCustomTips(context, "每月仅需2元，即可随时查看探测站、趋势预报、每日天气解读、天气实景视频等。体验不一样的气象服务。现在定制,如果你已定制，请激活。");
					}
				} catch (Exception e) {
				}
				CU_T.getInstance().closeProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure leaves the saved auth untouched and shows no dialog, only a
				// toast.
				CU_T.getInstance().closeProgressDialog();
				CU_T.getInstance().showToast(context, "网络连接错误");
			}
		}, C.token, true);
	}

	/**
	 * 设备激活接口
	 * 
	 * @param context
	 * @param resultListener
	 *            激活检查结果回调
	 */
	public void checkDeviceActivation(final Context context, final ActivationResultListener resultListener) {
		// Sends the same request as deviceActivation, but instead of navigating it reports the
		// outcome through resultListener.
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getDeviceAuthUrl(), UP.getInstance().getDeviceAuthParams(context), new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Gson gson = new Gson();
					qj_main_DeviceAuthBean deviceAuthBean = gson.fromJson(responseInfo.result, qj_main_DeviceAuthBean.class);
					CU_T.getInstance().saveDeviceAuth(context, deviceAuthBean);// 保存激活信息
					// The listener gets true and the code before any dialog is shown, even when
					// the code is unknown. If parsing throws first, the listener is never called.
					if (resultListener != null) {
						resultListener.activationResult(true, deviceAuthBean.customized);
					}
					// Unlike deviceActivation, a code of 001 with an empty prompt shows nothing
					// here; any continuation is left to the listener.
					if (deviceAuthBean.customized.equals("001")) {// 已激活
						if (!TextUtils.isEmpty(deviceAuthBean.prompt)) {
							showCustomTips(context, deviceAuthBean.prompt);// 提示信息
						}
					} else if (deviceAuthBean.customized.equals("002")) {// 未激活
						showActivationTips(context, "发送短信至服务器激活客户端，本次操作将产生的费用由运营商收取。");
					} else if (deviceAuthBean.customized.equals("003")) {// 未定制
						showCustomTips(context, "每月仅需2元，即可随时查看探测站、趋势预报、每日天气解读、天气实景视频等。体验不一样的气象服务。现在定制,如果你已定制，请激活。");
					}
				} catch (Exception e) {
				}
				CU_T.getInstance().closeProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On network failure the listener gets false and null, so callers must check
				// isCheckSuccess before using customized.
				if (resultListener != null) {
					resultListener.activationResult(false, null);
				}
				CU_T.getInstance().closeProgressDialog();
				CU_T.getInstance().showToast(context, "网络连接错误");
			}
		}, C.token, true);
	}

	/**
	 * Callback for checkDeviceActivation. isCheckSuccess is true only when a response was received
	 * and parsed far enough to read customized.
	 */
	public interface ActivationResultListener {
		public void activationResult(boolean isCheckSuccess, String customized);
	}

	/**
	 * 提示激活
	 */
	public void showActivationTips(final Context context, final String msg) {
		// Dialog building sits in a try with an empty catch, so a context that cannot host a
		// dialog ends with no dialog and no error.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			LayoutInflater mLayoutInflater = LayoutInflater.from(context);
			View view = mLayoutInflater.inflate(R.layout.qj_main_dialogtitle, null);
			TextView mTextView_title = (TextView) view.findViewById(R.id.tv_title);
			mTextView_title.setText("温馨提示");
			builder.setCustomTitle(view);

			builder.setMessage(msg);
			builder.setPositiveButton("激活", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface mDialogInterface, int which) {
					mDialogInterface.cancel();
					// 激活
					String strMessage = new StringBuilder().append("[移动气象通]2").append(C.device_code).toString();
					String phoneNum = "10600000000";
					sendShortMessage(context, phoneNum, strMessage);

					HttpUtilsUse httpUtils = new HttpUtilsUse();
					// Posted right after the message is handed to SmsManager, without waiting for
					// any send result. The null callback means the server's reply is discarded.
					httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getDeviceActivationUrl(), UP.getInstance().getDeviceAuthParams(context), null, C.token, true);
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface mDialogInterface, int which) {
					mDialogInterface.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			// Touching outside does not close the dialog, but the back key still cancels it,
			// because the key listener returns false and leaves the key to default handling.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return false;
				}
			});
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * 提示定制
	 */
	public void showCustomTips(final Context context, final String msg) {
		// Offers three actions: subscribe by text, activate by text plus a server post, or cancel.
		// It is used for the 003 case and to show a server prompt in the 001 case.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			LayoutInflater mLayoutInflater = LayoutInflater.from(context);
			View view = mLayoutInflater.inflate(R.layout.qj_main_dialogtitle, null);
			TextView mTextView_title = (TextView) view.findViewById(R.id.tv_title);
			mTextView_title.setText("温馨提示");
			builder.setCustomTitle(view);

			builder.setMessage(msg);
			builder.setPositiveButton("定制", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface mDialogInterface, int which) {
					mDialogInterface.cancel();
					// 定制
					String strMessage = new StringBuilder().append("tqyb[请点击发送此短信完成定制]").append(C.device_code).toString();
					String phoneNum = "10600000000";
					sendShortMessage(context, phoneNum, strMessage);
				}
			});
			builder.setNeutralButton("激活", new android.content.DialogInterface.OnClickListener() {
				// Does the same steps as the activation button in showActivationTips. It does not
				// call cancel itself and relies on the dialog's default dismissal after a button
				// click.
				public void onClick(DialogInterface mDialogInterface, int which) {
					// 激活
					String strMessage = new StringBuilder().append("[移动气象通]2").append(C.device_code).toString();
					String phoneNum = "10600000000";
					sendShortMessage(context, phoneNum, strMessage);
					HttpUtilsUse httpUtils = new HttpUtilsUse();
					httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getDeviceActivationUrl(), UP.getInstance().getDeviceAuthParams(context), null, C.token, true);
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface mDialogInterface, int which) {
					mDialogInterface.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return false;
				}
			});
			dialog.show();
		} catch (Exception e) {
		}
	}

	// 发送短信
	private void sendShortMessage(final Context context, String phoneNum, String strMessage) {
		// The toast is shown before sending, so it appears even if sendTextMessage then throws and
		// the exception is swallowed. Null sent and delivery intents mean no send or delivery
		// result comes back.
		try {
			CU_T.getInstance().showToast(context, "信息已发送");
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(phoneNum, null, strMessage, null, null);
		} catch (Exception e) {
		}
	}
}
