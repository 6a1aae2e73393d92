/*
 * Fetches a city's forecast JSON from the server, stores it in that city's mySaveCitys row, and
 * tells a listener whether the write worked. The listener is a static field shared by every
 * PubMethod. The second constructor replaces it, the no-argument constructor leaves it as it was,
 * and requestData reports to whichever listener was set last.
 */
package com.welnorex.weather.scqjqx._0_tqqs;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.sql.Sql;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.ArrayList;
import java.util.HashMap;

import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubMethod {
	private static UpdateUIListener mUpdateUIListener;
	
	public PubMethod(){}
	
	public PubMethod(UpdateUIListener mUpdateUIListener) {
		PubMethod.mUpdateUIListener = mUpdateUIListener;
	}

	/**
	 * Builds {"key":[{"id":…,"type":…}, …]} in list order; an empty list gives {"key":[]}, a
	 * missing id or type leaves that key out of its object, and a JSONException yields an empty
	 * string.
	 */
	public static String generateJson(ArrayList<HashMap<String, String>> mapList){
		try {
			JSONArray jsonArray = new JSONArray();
		   JSONObject object = new JSONObject();
			for(int i = 0;i<mapList.size();i++){
				HashMap<String, String> map = mapList.get(i);
				String id = map.get("id");
				String type = map.get("type");
				JSONObject Obj = new JSONObject();
				Obj.put("id", id);
				Obj.put("type", type);
				jsonArray.put(Obj);
			}
			object.put("key", jsonArray);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static void requestData(String cityid, Context context){
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getCityTQQS(), UP.getInstance().getCityTQQSParams(context,cityid),
				new RequestCallBack<String>(cityid) {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An empty body or any exception writes nothing and skips the listener, but the
				// progress dialog closes on every outcome, failure included.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						boolean isSuccesstoSql = updateJsonDataFromSQL(getUserTag().toString(), responseInfo.result);
						if (mUpdateUIListener != null) {
							mUpdateUIListener.updateUIListener(isSuccesstoSql);
						}
					} catch (Exception e) {
					}
				}
				
				CU_T.getInstance().closeProgressDialog();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				CU_T.getInstance().closeProgressDialog();
			}
		}, C.token, true);
	}
	
	/**
	 * 更新修改城市的json数据
	 */
	public static boolean updateJsonDataFromSQL(String id,String json){
	    ContentValues values = new ContentValues();
	    // Overwrites one column, picked by index from the table's field names, in the rows whose
	    // id matches, and returns what Sql.updataOneData reports.
	    values.put(C.TableNameMySaveCitys_field[3],json);
	    String[] whereArgs = {id};
	    return Sql.updataOneData("mySaveCitys", values, "id=?", whereArgs);
	}
	
	public interface UpdateUIListener{
		public void updateUIListener(boolean isSuccess);
	}
}
