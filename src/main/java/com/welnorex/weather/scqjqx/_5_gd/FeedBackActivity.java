/*
 * Collects feedback text together with the user's phone and name and posts them to the feedback
 * URL. onCreate binds the views, and onClick handles back and submit. On submit, the phone is
 * validated with CU_T and empty feedback is rejected; either problem shows a toast and sends
 * nothing. Otherwise the three strings are posted. A reply parsed with success true closes the
 * screen. A null or unsuccessful reply, or a network failure, re-enables submit and shows a
 * failure toast so the user can retry.
 */
package com.welnorex.weather.scqjqx._5_gd;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean.qj_5_pushAndLogAndOpinionBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.tools.CU_T;

import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

public class FeedBackActivity extends Activity implements View.OnClickListener {
	
	private Button btn_submit;
	private ImageView iv_back;
	private EditText et_feedback;
	private EditText et_name;
	private EditText et_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_5_feedback);
		btn_submit = (Button)findViewById(R.id.submit);
		btn_submit.setOnClickListener(this);
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		et_feedback =(EditText)findViewById(R.id.et_feedback);
		et_phone =(EditText)findViewById(R.id.et_phone);
		et_name =(EditText)findViewById(R.id.et_name);


	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.submit:
				// The values are read once at tap time and made final for the callback. The name
				// is sent as typed, even when empty, since nothing checks it.
				final String strPhone = et_phone.getText().toString();
				final String strFeedback = et_feedback.getText().toString();
				final String strName = et_name.getText().toString();
				// The phone is checked before the feedback text, so when both are invalid only the
				// phone message appears; break skips the request.
				if(!CU_T.getInstance().isPhoneNumber(strPhone)){
					CU_T.getInstance().showToast(FeedBackActivity.this, "手机号码不存在");
					break;
				}
				if(TextUtils.isEmpty(strFeedback)){
					CU_T.getInstance().showToast(FeedBackActivity.this, "意见反馈不能为空");
					break;
				}
				
				// No progress dialog is shown; the submit button is disabled until the reply, so
				// repeated taps do not send duplicate feedback requests.
				btn_submit.setEnabled(false);
				HttpUtilsUse httpUtils = new HttpUtilsUse();
				httpUtils.send(HttpRequest.HttpMethod.POST,UP.getInstance().getYJFKURL(),
						UP.getInstance().getYJFKParams(this,strFeedback,strPhone,strName),
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
									Gson gson = new Gson();
								    qj_5_pushAndLogAndOpinionBean	bean=gson.fromJson(responseInfo.result, qj_5_pushAndLogAndOpinionBean.class);
									// A null bean covers an empty response body. Only success true
									// ends the screen, and the button stays disabled as the screen
									// closes.
									if(bean!=null&&bean.success){
										CU_T.getInstance().showToast(FeedBackActivity.this, "意见反馈成功");
										finish();
									}else{
										btn_submit.setEnabled(true);
										CU_T.getInstance().showToast(FeedBackActivity.this, "意见反馈失败");
									}
																																	
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// Re-enabling here undoes the disable made before sending, so a
								// failed request can be submitted again.
								btn_submit.setEnabled(true);
								CU_T.getInstance().showToast(FeedBackActivity.this, "意见反馈失败");						    
							}
						},C.token,true);
				
				
				
				break;

		}

 
	}
	



	
}
