/*
 * Lets the user pick a daily start and end time for push messages with one 24-hour TimePicker
 * shared by two text fields, and submits them to the server. The field `temp` chooses which of
 * `start_time` and `end_time` the picker's change listener writes to, and the grey background
 * marks that field. Both times are loaded from the "SAVE_PUSHTIME" preferences (defaulting to
 * "00:00") and written back only after the server reports success. A successful save returns
 * result code 200 and closes the screen.
 */
package com.welnorex.weather.scqjqx._5_gd;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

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

/**
 * 时间设置
 */
public class TimeChooseActivity extends Activity implements View.OnClickListener{

    /**
     * Always kept as "HH:mm" by the picker listener; its digits are sent to the server and the
     * whole string is saved on success.
     */
    private String start_time="";
    private String end_time="";
    private TextView tv_starttime;//起始时间
    private TextView tv_endtime;//结束时间
    private TimePicker tp_pushtime;//时间选择器
    private Button sureButton;//提交
    /**
     * Starts at 0, so the picker first edits the start time, matching the grey highlight set in
     * onCreate.
     */
    private int temp=0;//0:起始时间  1：结束时间
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qj_5_time_choose);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        //获取之前保存的推送起始时间
        SharedPreferences sp= getSharedPreferences("SAVE_PUSHTIME", MODE_PRIVATE);
        start_time= sp.getString("startTime", "00:00");
        end_time= sp.getString("endTime", "00:00");

        tp_pushtime=(TimePicker) findViewById(R.id.tp_pushtime);
        tv_starttime=(TextView) findViewById(R.id.tv_starttime);
        tv_starttime.setText(start_time);
        tv_endtime=(TextView) findViewById(R.id.tv_endtime);
        tv_endtime.setText(end_time);

        sureButton = (Button) findViewById(R.id.sureButton);
        sureButton.setOnClickListener(this);

        tv_starttime.setOnClickListener(this);
        tv_endtime.setOnClickListener(this);
         //使用24小时制
         tp_pushtime.setIs24HourView(true);
         tv_starttime.setBackgroundColor(Color.parseColor("#CCCCCC"));
         tv_endtime.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The hour is the first two characters and the minute everything after index 3, e.g.
        // "07:30" gives 7 and 30. A string too short or not numeric throws, and the picker falls
        // back to 00:00.
        try {
            int startHour=Integer.parseInt(start_time.substring(0, 2));
            int startMinute=Integer.parseInt(start_time.substring(3, start_time.length()));
            tp_pushtime.setCurrentHour(startHour);
            tp_pushtime.setCurrentMinute(startMinute);
        } catch (Exception e) {
            tp_pushtime.setCurrentHour(0);
            tp_pushtime.setCurrentMinute(0);
        }
        //设置时间改变监听事件
        tp_pushtime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
             @Override
             public void onTimeChanged(TimePicker view, int hourOfDay,
                     int minute) {
                 String hour;//时
                 String minu;//分
                 // Zero-padding keeps the text five characters wide, e.g. 7 and 5 become "07:05",
                 // so the substring parsing above stays valid.
                 if(hourOfDay<10){
                     hour="0"+hourOfDay;
                 }else {
                     hour=""+hourOfDay;
                 }
                 if(minute<10){
                     minu="0"+minute;
                 }else {
                     minu=""+minute;
                 }
                 // Only the field selected by `temp` follows the picker; the other keeps its last
                 // value.
                 if(temp==0){
                     start_time = hour+":"+minu;
                     tv_starttime.setText(start_time);
                 }
                 else if(temp==1){
                     end_time=hour+":"+minu;
                     tv_endtime.setText(end_time);
                 }
             }
         }); }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_starttime:
                tv_starttime.setBackgroundColor(Color.parseColor("#CCCCCC"));
                tv_endtime.setBackgroundColor(Color.parseColor("#FFFFFF"));
                // `temp` is switched before the picker is moved, so any change callback from
                // moving it writes into the start field and not the end field.
                temp=0;
                try {
                    int startHour=Integer.parseInt(start_time.substring(0, 2));
                    int startMinute=Integer.parseInt(start_time.substring(3, start_time.length()));
                    tp_pushtime.setCurrentHour(startHour);
                    tp_pushtime.setCurrentMinute(startMinute);
                } catch (Exception e) {
                    tp_pushtime.setCurrentHour(0);
                    tp_pushtime.setCurrentMinute(0);
                }
                break;
            case R.id.tv_endtime:
                tv_starttime.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tv_endtime.setBackgroundColor(Color.parseColor("#CCCCCC"));
                // Set before moving the picker, for the same reason as the start case, so the end
                // time is not copied into `start_time`.
                temp=1;
                try {
                    int endHour=Integer.parseInt(end_time.substring(0, 2));
                    int endMinute=Integer.parseInt(end_time.substring(3, end_time.length()));
                    tp_pushtime.setCurrentHour(endHour);
                    tp_pushtime.setCurrentMinute(endMinute);
                } catch (Exception e) {
                    tp_pushtime.setCurrentHour(0);
                    tp_pushtime.setCurrentMinute(0);
                }
                break;
            case R.id.sureButton:

                 CU_T.getInstance().openProgressDialog(this,null,"正在提交...");
                 // The server gets the times without the colon, e.g. "07:30" is sent as "0730".
                 String sTime=start_time.replace(":", "");
                 String eTime=end_time.replace(":", "");
                 HttpUtilsUse httpUtils = new HttpUtilsUse();
                 httpUtils.send(HttpRequest.HttpMethod.POST,UP.getInstance().getPUSHURL(),UP.getInstance().getPUSHParams(this,"",sTime,eTime),new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    Gson gson = new Gson();
                                    qj_5_pushAndLogAndOpinionBean bean = gson.fromJson(responseInfo.result, qj_5_pushAndLogAndOpinionBean.class);
                                    // A missing body or `success` false counts as failure, and the
                                    // saved times stay as they were.
                                    if(bean!=null && bean.success){
                                        CU_T.getInstance().showToast(TimeChooseActivity.this,"推送时间设置成功");
                                        CU_T.getInstance().closeProgressDialog();
                                        SharedPreferences sp=TimeChooseActivity.this.getSharedPreferences("SAVE_PUSHTIME", MODE_PRIVATE);
                                        // Both values go to the same preferences file read in
                                        // onCreate, so reopening the screen shows what the server
                                        // accepted.
                                        sp.edit().putString("startTime", start_time).commit();
                                        sp.edit().putString("endTime", end_time).commit();
                                        // Tells the calling screen that a new push time was saved.
                                        setResult(200);
                                        finish();
                                    }else{
                                        CU_T.getInstance().showToast(TimeChooseActivity.this, "推送时间设置失败");
                                        CU_T.getInstance().closeProgressDialog();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // The screen stays open with the chosen times, so the user can
                                    // submit again.
                                    CU_T.getInstance().showToast(TimeChooseActivity.this,"推送时间设置失败");
                                    CU_T.getInstance().closeProgressDialog();
                                }
                            }, C.token, true);
                break;
        }
    }
}
