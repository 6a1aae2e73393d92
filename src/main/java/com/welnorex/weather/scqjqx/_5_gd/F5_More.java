/*
 * Shows a settings screen for push notifications, the push time window, feedback, version checks
 * and sharing. onCreate reads three SharedPreferences files into the fields temp, index, startTime
 * and endTime; initView then binds the views, and the screen is drawn to match those values. Each
 * toggle in onClick posts a command to the push URL. Only when the parsed reply reports success
 * does it flip the field, persist it to the same preference file and update the icons. On any
 * failure the field stays as it was, so the next tap retries the same direction.
 */
package com.welnorex.weather.scqjqx._5_gd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class F5_More extends Activity implements View.OnClickListener {
	private ImageView iv_back,iv_switch,iv_gou;
	private TextView tv_verson;
	private TextView tv_pushTime,line_textview;
	private LinearLayout llt_today_weather;
	private LinearLayout llt_warninfo;
	private LinearLayout llt_feedback;
	private LinearLayout llt_verson_update;
	/**
	 * Push time window, shown as start-end in tv_pushTime. Both fall back to 00:00 when nothing is
	 * stored, and they are refreshed only in onCreate and onActivityResult.
	 */
	private String startTime = "", endTime = "";
    /**
     * Master push state, stored in PUSH_SWITCH. 0 means pushes are on (switch_on icon, sub-rows
     * visible) and 1 means off. onClick sends the opposite command based on this value.
     */
    private int temp=0;
    /**
     * Today-weather push state, stored in TODAY_PUSH. 0 means on (check_on) and 1 means off. Any
     * other stored value makes the row click do nothing.
     */
    private int index=0;
    private LinearLayout llt_share;
    /**
     * Text handed to the share dialog. onCreate overwrites it with the ShareText extra, which is
     * null when the launching intent did not set that extra.
     */
    private String ShareText="";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_5_more);
		 
		SharedPreferences sp_switch = getSharedPreferences("PUSH_SWITCH", MODE_PRIVATE);
		SharedPreferences sp_pushtime = getSharedPreferences("SAVE_PUSHTIME", MODE_PRIVATE);
		SharedPreferences sp_todayweather = getSharedPreferences("TODAY_PUSH", MODE_PRIVATE);
		startTime=sp_pushtime.getString("startTime", "00:00");
		endTime =sp_pushtime.getString("endTime", "00:00");
		temp =sp_switch.getInt("temp",0);
	    index =sp_todayweather.getInt("index", 0);
		
		// Must run after the preference reads, because initView writes startTime-endTime into
		// tv_pushTime. It must also run before the visibility code below, which needs the bound
		// views.
		initView();
		// With pushes off, the divider, the today-weather row and the time row are hidden, leaving
		// only the master switch.
		if(temp==1){
			line_textview.setVisibility(View.GONE);
			llt_today_weather.setVisibility(View.GONE);
			llt_warninfo.setVisibility(View.GONE);
			iv_switch.setImageResource(R.drawable.qj_5_switch_off);	
		}else{
			line_textview.setVisibility(View.VISIBLE);
			llt_today_weather.setVisibility(View.VISIBLE);
			llt_warninfo.setVisibility(View.VISIBLE);
			iv_switch.setImageResource(R.drawable.qj_5_switch_on);	
		}
		
		// Only index 0 shows the checked box; any non-zero value shows it unchecked.
		if(index==0){
			iv_gou.setImageResource(R.drawable.qj_5_check_on);	
		}else{
			iv_gou.setImageResource(R.drawable.qj_5_check_off);	
		}
		Intent intent=getIntent();
		ShareText=intent.getStringExtra("ShareText");
		
	}	
	
	private void initView(){
		line_textview =(TextView)findViewById(R.id.line_textview);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_pushTime = (TextView)findViewById(R.id.tv_pushTime);
		tv_pushTime.setText(startTime+"-"+endTime);	
		iv_gou = (ImageView)findViewById(R.id.iv_gou);
		iv_switch = (ImageView)findViewById(R.id.iv_switch);
		iv_switch.setOnClickListener(this);
		llt_today_weather = (LinearLayout)findViewById(R.id.llt_today_weather);
		llt_today_weather.setOnClickListener(this);
		llt_warninfo = (LinearLayout)findViewById(R.id.llt_warninfo);
		llt_warninfo.setOnClickListener(this);
		llt_feedback = (LinearLayout)findViewById(R.id.llt_feedback);
		llt_feedback.setOnClickListener(this);
		tv_verson = (TextView) findViewById(R.id.tv_verson);
		// The version name from CU_T is appended to the label as (v...).
		tv_verson.setText("版本更新(v"+CU_T.getInstance().getVersionName(this)+")");
		llt_verson_update = (LinearLayout)findViewById(R.id.llt_verson_update);
		llt_verson_update.setOnClickListener(this);
		llt_share = (LinearLayout)findViewById(R.id.llt_share);
		llt_share.setOnClickListener(this);
	}
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only request 200 from the time picker, returning result code 200, counts as a saved
    	// change. The new window is read back from SAVE_PUSHTIME rather than from data, so any
    	// other result leaves the old text in place.
    	if(requestCode==200&&resultCode==200){
    		SharedPreferences sps = getSharedPreferences("SAVE_PUSHTIME", MODE_PRIVATE);
			startTime=sps.getString("startTime", "00:00");
			endTime =sps.getString("endTime", "00:00");
			tv_pushTime.setText(startTime+"-"+endTime);
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_switch:
	
			// temp 0 (on) sends command "2" to turn pushes off; otherwise command "1" turns them
			// on. The progress dialog opened here is closed in every success and failure branch.
			if(temp==0){
				CU_T.getInstance().openProgressDialog(this,null,"正在关闭...");
				HttpUtilsUse httpUtils = new HttpUtilsUse();
				httpUtils.send(HttpRequest.HttpMethod.POST,UP.getInstance().getPUSHURL(),
						UP.getInstance().getPUSHParams(this,"2","",""),
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
									Gson gson = new Gson();
									qj_5_pushAndLogAndOpinionBean bean=gson.fromJson(responseInfo.result, qj_5_pushAndLogAndOpinionBean.class);
									// A null bean, as from an empty body, is handled like success
									// false and like a network failure. The state is changed and
									// saved only after a confirmed success.
									if(bean!=null&&bean.success){
										line_textview.setVisibility(View.GONE);
										llt_today_weather.setVisibility(View.GONE);
										llt_warninfo.setVisibility(View.GONE);
										iv_switch.setImageResource(R.drawable.qj_5_switch_off);
										CU_T.getInstance().showToast(F5_More.this, "关闭推送成功");
										temp=1;
										SharedPreferences sp_switch = getSharedPreferences("PUSH_SWITCH", MODE_PRIVATE);
										// commit writes synchronously, so a later onCreate reads
										// temp 1 and shows the switch off.
										sp_switch.edit().putInt("temp",temp).commit();
										CU_T.getInstance().closeProgressDialog();
									}else{
										CU_T.getInstance().showToast(F5_More.this, "关闭推送失败");
										CU_T.getInstance().closeProgressDialog();
									}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								CU_T.getInstance().showToast(F5_More.this, "关闭推送失败");
								CU_T.getInstance().closeProgressDialog();
							}
						}, C.token,true);
			}else{
				CU_T.getInstance().openProgressDialog(this,null,"正在打开...");
				HttpUtilsUse httpUtils = new HttpUtilsUse();
				httpUtils.send(HttpRequest.HttpMethod.POST,UP.getInstance().getPUSHURL(), 
						UP.getInstance().getPUSHParams(this,"1","",""),
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
									Gson gson = new Gson();
									qj_5_pushAndLogAndOpinionBean	bean=gson.fromJson(responseInfo.result, qj_5_pushAndLogAndOpinionBean.class);
									if(bean!=null&&bean.success){
										line_textview.setVisibility(View.VISIBLE);
										llt_today_weather.setVisibility(View.VISIBLE);
										llt_warninfo.setVisibility(View.VISIBLE);
										iv_switch.setImageResource(R.drawable.qj_5_switch_on);
									    temp=0;
										SharedPreferences sp_switch = getSharedPreferences("PUSH_SWITCH", MODE_PRIVATE);
										sp_switch.edit().putInt("temp",temp).commit();
										CU_T.getInstance().showToast(F5_More.this, "开启推送成功");
										CU_T.getInstance().closeProgressDialog();
									}else{
										CU_T.getInstance().showToast(F5_More.this, "开启推送失败");
										CU_T.getInstance().closeProgressDialog();
									}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								CU_T.getInstance().showToast(F5_More.this, "开启推送失败");
								CU_T.getInstance().closeProgressDialog();
							}
						},C.token,true);
			}
			break;
		case R.id.llt_today_weather:	
			// index 0 sends "4" to switch today-weather pushes off, and index 1 sends "3" to
			// switch them on. The stored index flips only after a successful reply.
			if(index==0){
				CU_T.getInstance().openProgressDialog(this,null,"正在关闭...");
				HttpUtilsUse httpUtils = new HttpUtilsUse();
				httpUtils.send(HttpRequest.HttpMethod.POST,UP.getInstance().getPUSHURL(),
						UP.getInstance().getPUSHParams(this,"4","",""),
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								    Gson gson = new Gson();
								    qj_5_pushAndLogAndOpinionBean	bean=gson.fromJson(responseInfo.result, qj_5_pushAndLogAndOpinionBean.class);
								    if(bean!=null&&bean.success){
										iv_gou.setImageResource(R.drawable.qj_5_check_off);
										index=1;
										SharedPreferences sp_today = getSharedPreferences("TODAY_PUSH", MODE_PRIVATE);
										// Persisting 1 here keeps the unchecked box across
										// restarts, because onCreate reads the same key.
										sp_today.edit().putInt("index",index).commit();
										CU_T.getInstance().showToast(F5_More.this, "今日天气推送关闭成功");
										CU_T.getInstance().closeProgressDialog();		    
								    }else{
								    	CU_T.getInstance().showToast(F5_More.this, "今日天气推送关闭失败");
								    	CU_T.getInstance().closeProgressDialog();		 
									}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								CU_T.getInstance().showToast(F5_More.this, "今日天气推送关闭失败");
								CU_T.getInstance().closeProgressDialog();			 
							}
						}, C.token,true);
			}else if(index==1){
				CU_T.getInstance().openProgressDialog(this,null,"正在打开...");
				HttpUtilsUse httpUtils = new HttpUtilsUse();
				httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getPUSHURL(), 
						UP.getInstance().getPUSHParams(this,"3","",""),
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								    Gson gson = new Gson();
								    qj_5_pushAndLogAndOpinionBean	bean=gson.fromJson(responseInfo.result, qj_5_pushAndLogAndOpinionBean.class);
								    if(bean!=null&&bean.success){
								    	iv_gou.setImageResource(R.drawable.qj_5_check_on);
										index=0;
										SharedPreferences sp_today = getSharedPreferences("TODAY_PUSH", MODE_PRIVATE);
										sp_today.edit().putInt("index",index).commit();
										CU_T.getInstance().showToast(F5_More.this, "今日天气推送打开成功");
								    	CU_T.getInstance().closeProgressDialog();	    
								    }else{
								    	CU_T.getInstance().showToast(F5_More.this, "今日天气推送打开失败");
								    	CU_T.getInstance().closeProgressDialog();
								    }
								
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								CU_T.getInstance().showToast(F5_More.this, "今日天气推送打开失败");
								CU_T.getInstance().closeProgressDialog();			    
								
							}
						}, C.token,true);
			}			
			break;
		case R.id.llt_warninfo:
			// The push time row opens the time picker with request code 200, which
			// onActivityResult matches before refreshing the time text.
			Intent intent = new Intent(F5_More.this,TimeChooseActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.llt_feedback:
			Intent intent2 = new Intent(F5_More.this,FeedBackActivity.class);
			startActivity(intent2);
			break;
		case R.id.llt_verson_update:
			checkUpdata();
			break;
		case R.id.llt_share:
			// ShareText is null here when the launching intent passed no extra.
			CU_T.getInstance().showShare(this, ShareText, "");
			break;
		}

	}
	/**
	 * 版本更新
	 */
	private void checkUpdata() {
		// Without a network nothing happens, and no message is shown.
		if (CU_T.getInstance().isNetworkOK(this)) {
			// 判断服务是否在运行，防止多个服务同时进行
			if (!CU_T.getInstance().isServiceRunning(this,
					VersionS.class.getName(), 200)) {
				Intent intent = new Intent(F5_More.this, VersionS.class);
				// 标记此操作是否用户点击操作
				intent.putExtra("isFromUser", true);
				intent.putExtra("isNeedShowInfo",
                        true);
				startService(intent);
			}
		} 
	}
	
}
