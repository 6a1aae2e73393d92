/*
 * Lets the user search cities from a local table, save one into the saved-city table, and then
 * bind the saved list on the server. onCreate fills the list with rows whose target_level is 1.
 * Each edit reruns a prefix query through the text watcher and swaps in a new adapter. A tap calls
 * addCity and requests data for the tapped id. Only if that row was inserted does it post every
 * saved id plus the tapped id to the bind address, requesting data again when the reply reports
 * success. The cityAdapter field is shared by onCreate, the watcher and the tap listener.
 */
package com.welnorex.weather.scqjqx._0_tqqs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FindCityA extends Activity {
	private EditText editCityView = null;// 输入城市名编辑框
	private ListView cityListView = null;// 可输出城市名列表
	private CityAdapter cityAdapter = null;
	private ImageView iv_back=null;
	/**
	 * Filtered search text, written by afterTextChanged and used only there to build the query.
	 */
	private String submitStr=""; //提交检索字符串
	private TextWatcher textWatcher = new TextWatcher() {
		// Holds the latest text from onTextChanged, which Android calls before afterTextChanged,
		// so afterTextChanged reads this instead of its Editable argument.
		private CharSequence s;

		public void beforeTextChanged(CharSequence text, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence text, int start, int before, int count) {
			s = text;
		}

		public void afterTextChanged(final Editable arg0) {
			final String inPutStr = s.toString();
			// 提交检索过滤掉特殊符号
			submitStr = inPutStr.replaceAll("[[^\u4e00-\u9fa5]&&[^a-zA-Z]&&[^0-9]]", "");
			// Writing the filtered text back fires this watcher again. The second pass has nothing
			// to strip, so it stops there, and setSelection puts the cursor at the end.
			if (!submitStr.equals(inPutStr)) {
				editCityView.setText(submitStr);
				editCityView.setSelection(submitStr.length());
			}
			ArrayList<String[]> cityDataList = new ArrayList<String[]>();
			if (submitStr != null && !submitStr.equals("")) {
				// 只用过滤后的字符串拼接查询语句
				String getSqlStr = "SELECT * FROM " + C.allCityTable.getName() + " WHERE "
						+ C.allCityTable.getFiledArr()[4] + " LIKE '" + submitStr
						+ "%'  OR " + C.allCityTable.getFiledArr()[7] + " LIKE '" + submitStr
						+ "%'  OR " + C.allCityTable.getFiledArr()[10] + " LIKE '" + submitStr
						+ "%'  OR " + C.allCityTable.getFiledArr()[15] + " LIKE '" + submitStr
						+ "%'  OR " + C.allCityTable.getFiledArr()[0] + " LIKE '" + submitStr
						+ "%' ";
				cityDataList = Sql.queryList(C.sqlHelper, C.allCityTable, getSqlStr);
			} else {
				// An empty search gives a null list, which the adapter treats as zero rows.
				cityDataList = null;
			}
			// A new adapter is built on every change, so the tap listener reads the list that is
			// currently shown.
			cityAdapter = new CityAdapter(FindCityA.this, cityDataList);
			cityListView.setAdapter(cityAdapter);
		}
	};
	private AdapterView.OnItemClickListener cityItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
			// addCity runs first so the saved-city query below already includes a newly inserted
			// row. The data request for the tapped id is sent whether or not it was saved.
			boolean added = addCity(cityAdapter.getItem(position));
			final String cityId = cityAdapter.getItem(position)[3];
			PubMethod.requestData(cityId, FindCityA.this);
			// A city that was not saved is not bound either.
			if (!added)
				return;
			ArrayList<String[]> querySqlListAll = Sql.queryListNewJSON(C.sqlHelper,
					"select * from mySaveCitys");
			ArrayList<HashMap<String, String>> baoliu_json = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> checkedJson = new HashMap<String, String>();
			// The first saved row is marked type 1 and every later one type 2.
			for (int i = 0; i < querySqlListAll.size(); i++) {
				HashMap<String, String> temp_json = new HashMap<String, String>();
				temp_json.put("id", querySqlListAll.get(i)[0]);
				if (i == 0) {
					temp_json.put("type", "1");
				} else {
					temp_json.put("type", "2");
				}
				baoliu_json.add(temp_json);
			}
			checkedJson.put("id", cityId);
			// The clicked city is appended even though addCity has already stored it, so its id
			// appears twice in the payload.
			checkedJson.put("type", "2");
			baoliu_json.add(checkedJson);
			String sendStrJson = PubMethod.generateJson(baoliu_json);
			HttpUtilsUse httpUtils=new HttpUtilsUse();
			// The bind request carries C.token; its failure callback does nothing.
			httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getCityBIND(),
					UP.getInstance().getCityBINDParams(FindCityA.this, "1", sendStrJson), new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String strJson = arg0.result;
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(strJson);
								// A reply without a success key throws JSONException, which is
								// only logged.
								if (jsonObj.get("success").toString().equals("true")) {
									try {
										// Uses the id taken at the click, since the adapter may
										// have changed by now. Any exception from the request is
										// swallowed.
										PubMethod.requestData(cityId, FindCityA.this);
									} catch (Exception e) {
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {

						}
					}, C.token, true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		this.setContentView(R.layout.qj_0_findcity);
		
		//标题
		TextView tv_top_title=(TextView)findViewById(R.id.tv_top_title);
		tv_top_title.setText("城市添加");
		//返回
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Result code 1002 is returned when leaving by the back icon.
				FindCityA.this.setResult(1002);
				FindCityA.this.finish();
			}
		});
		
		cityListView = (ListView) findViewById(R.id.cityListView);
		cityListView.setOnItemClickListener(cityItemClickListener);
		editCityView = (EditText) findViewById(R.id.editCityView);
		editCityView.addTextChangedListener(textWatcher);
		// Until the user types, the list shows rows whose target_level is 1.
		String getSqlStr = "SELECT * FROM " + C.allCityTable.getName()
				+ " WHERE target_level = 1";
		ArrayList<String[]> cityDataList = Sql.queryList(C.sqlHelper,
				C.allCityTable, getSqlStr);
		cityAdapter = new CityAdapter(this, cityDataList);
		cityListView.setAdapter(cityAdapter);
	}

	/**
	 * Stores cityArr[3] as id, cityArr[4] as name, the literal "n", and cityArr[1] into saved-city
	 * fields 0, 1, 2 and 5. Returns whether the city was saved.
	 */
	private boolean addCity(String[] cityArr) {
		String[] cityMeg = { cityArr[3], cityArr[4], "n", cityArr[1] };
		ArrayList<String[]> cityList = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys where id = '" + cityArr[3] + "'");
		// No saved row has this id, so the city may be inserted if the saved list has room.
		if (cityList == null || cityList.size() == 0) {
			ArrayList<String[]> querySqlListAll = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys");
			// The check is size > 8, so a ninth city is still accepted (8 saved becomes 9) and a
			// tenth is refused. A refusal closes the screen and returns false.
			if (querySqlListAll != null && querySqlListAll.size() > 8) {
				CU_T.getInstance().showToast(this.getApplicationContext(), "已达城市添加上限");
				this.finish();
			} else {
				ContentValues content = new ContentValues();
				content.put(C.TableNameMySaveCitys_field[0], cityMeg[0]);
				content.put(C.TableNameMySaveCitys_field[1], cityMeg[1]);
				content.put(C.TableNameMySaveCitys_field[2], cityMeg[2]);
				content.put(C.TableNameMySaveCitys_field[5], cityMeg[3]);
				// A successful insert sets C.citysChangeflag to 1. A failed insert falls through
				// to return false with no message.
				if (Sql.insertOneData("mySaveCitys", content)) {
					C.citysChangeflag = 1;
					CU_T.getInstance().showToast(this.getApplicationContext(), "添加" + cityArr[4]);
					return true;
				}
			}
		} else {
			CU_T.getInstance().showToast(this.getApplicationContext(), "当前城市已添加");	
		}
		return false;
	}

	private class CityAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;
		private ArrayList<String[]> dataList = null;

		public CityAdapter(Context context, ArrayList<String[]> dataList) {
			this.layoutInflater = LayoutInflater.from(context);
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so no rows are shown.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public String[] getItem(int position) {
			return dataList == null ? null : dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityViewHolder cityViewHolder = null;
			// Rows are recycled: a view and holder are created only when convertView is null;
			// otherwise the holder stored in its tag is reused.
			if (convertView == null) {
				cityViewHolder = new CityViewHolder();
				convertView = layoutInflater
						.inflate(R.layout.qj_0_findcity_item, null);
				cityViewHolder.cityView = (TextView) convertView
						.findViewById(R.id.cityView);
				convertView.setTag(cityViewHolder);
			} else {
				cityViewHolder = (CityViewHolder) convertView.getTag();
			}
			final String[] itemArr = dataList.get(position);
			// When field 0 equals field 4, only the name is shown. Otherwise both are joined with
			// a dot, so fields "A" and "B" give "A.B".
			if(itemArr[4].equals(itemArr[0])){
				cityViewHolder.cityView.setText(itemArr[4]);
			}else{
				cityViewHolder.cityView.setText(itemArr[0]+"."+itemArr[4]);
			}
			return convertView;
		}

		private class CityViewHolder {
			public TextView cityView = null;
		}
	}
}
