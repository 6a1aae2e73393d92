/*
 * Shows a grid of hot cities and lets the user add them to or remove them from the local
 * saved-city table mySaveCitys, either from the grid or from a drop-down city picker. On creation
 * it loads the saved cities into selectDataList and fills the grid from the cached last hot-city
 * response. It then fetches fresh data, and doOnSuccess redraws the grid from either source. An
 * add stores the city locally first and only then posts the saved list to the bind endpoint with
 * action "1"; a reply whose success field is "true" leads to PubMethod.requestData for that city.
 * A removal deletes the row and posts the id with action "2".
 */
package com.welnorex.weather.scqjqx._0_tqqs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean.qj_0_HotBean;
import com.welnorex.weather.scqjqx.bean.qj_0_HotCityDatasBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.custom.citySpinnerView;
import com.welnorex.weather.scqjqx.sql.Sql;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCity extends Activity implements OnClickListener, OnItemClickListener {
	private ImageView iv_back;
	private GridView gv_hotcity;
	private LinearLayout llt_search;
	private InsideAdapter adapter;
	private LinearLayout llt_choiceallcity;
	private citySpinnerView mCitySpinnerView;
	/**
	 * Saved cities as maps holding cityCode (column 0) and cityName (column 1), rebuilt by
	 * selectCityFromSql; getView compares each hot city against it to decide the selection mark,
	 * so it must be reloaded after every add or delete.
	 */
	private ArrayList<HashMap<String, Object>> selectDataList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Used both as the preferences file name and as the key of the single cached response inside
	 * that file.
	 */
	private static final String XML_SAVE_NAME = "data_cache_" + SelectCity.class.getSimpleName().toLowerCase(Locale.getDefault()) + "_json"; //sharedpreferences保存xml文件名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_0_selectcity);
		initView();
		// Saved cities are loaded before any grid drawing, so the first draw already knows which
		// cells to mark.
		selectCityFromSql();
		
		// Drawing from the cache fills the grid before the network answers; an empty string means
		// nothing is cached yet and the grid stays empty until findHotCity succeeds.
		SharedPreferences sp = getSharedPreferences(XML_SAVE_NAME, Context.MODE_PRIVATE);
		String result = sp.getString(XML_SAVE_NAME, "");
		if (!result.equals("")) {
			doOnSuccess(result);
		}
		
		findHotCity();
	}
	
	/**
	 * Posts the hot-city request. On success the raw body is written to the cache before it is
	 * parsed, so a body that fails to parse still replaces the cached one; on failure the grid is
	 * only redrawn with the data it already has.
	 */
	private void findHotCity() {
		HttpUtilsUse httpUtils = new HttpUtilsUse();
		httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getHotCity(),
				UP.getInstance().getHotCityParams(this), new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						SharedPreferences sp = getSharedPreferences(XML_SAVE_NAME, Context.MODE_PRIVATE); //私有数据
						sp.edit().putString(XML_SAVE_NAME, responseInfo.result).commit();//保存服务器返回的信息
						
						doOnSuccess(responseInfo.result);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						adapter.notifyDataSetChanged();
					}
				}, C.token, true);
	}
	
	/**
	 * Parses a hot-city response and replaces the grid data. A null parse, such as from empty
	 * input, or a body that is not JSON leaves the grid unchanged.
	 */
	private void doOnSuccess(String result) {
		Gson gson = new Gson();
		qj_0_HotBean hotBean = null;
		try {
			hotBean = gson.fromJson(result, qj_0_HotBean.class);
		} catch (Exception e) {
		}
		if (hotBean != null) {
			adapter.setDataList(hotBean.datas);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clearing first means a deleted city disappears from selectDataList instead of staying
	 * marked; every row of mySaveCitys is copied, with column 0 as the code and column 1 as the
	 * name.
	 */
	private void selectCityFromSql() {
		selectDataList.clear();
		ArrayList<String[]> queryList = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys");
		for(int i=0; i<queryList.size(); i++){
			HashMap<String, Object> hashmap = new HashMap<String, Object>();
			hashmap.put("cityName", queryList.get(i)[1]);
			hashmap.put("cityCode", queryList.get(i)[0]);
			selectDataList.add(hashmap);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the pairing of request code 1001 (the search row opening FindCityA) with result
		// code 1002 reloads the saved list and refetches the grid; any other result leaves the
		// screen as it is.
		if (requestCode == 1001 && resultCode == 1002) {
			selectCityFromSql();
			findHotCity();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Wires the back button and search row to onClick and grid taps to onItemClick; the city icon
	 * builds a drop-down picker anchored below llt_choiceallcity whose close handler adds and
	 * binds the chosen city.
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		gv_hotcity = (GridView) findViewById(R.id.gv_hotcity);
		adapter = new InsideAdapter(this);
		gv_hotcity.setAdapter(adapter);
		gv_hotcity.setOnItemClickListener(this);
		
		llt_search = (LinearLayout) findViewById(R.id.llt_search);
		llt_search.setOnClickListener(this);
		
		llt_choiceallcity = (LinearLayout) findViewById(R.id.llt_choiceallcity);
		ImageView iv_city = (ImageView) findViewById(R.id.iv_city);
		iv_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new picker is made on each tap and kept in the field that onDissmissPop reads
				// choiceCityName and choiceCityId from.
				mCitySpinnerView = new citySpinnerView(SelectCity.this);
				mCitySpinnerView.showAsDropDown(llt_choiceallcity);
				mCitySpinnerView.setOnItemClickListener(new citySpinnerView.OnItemClickListener() {
					@Override
					public void onItemClickRight(int position) {
					}
					@Override
					public void onItemClickMiddle(int position) {
					}
					@Override
					public void onItemClickLeft(int position) {
					}
					// A city counts as picked only if the picker left a non-empty name when it
					// closed. Its lscity row is looked up by target_code, as the grid does, so
					// addCity reads the province at index 1, the id at 3 and the name at 4.
					@Override
					public void onDissmissPop() {
						if( ! TextUtils.isEmpty(mCitySpinnerView.choiceCityName)){
							String[] itemField = Sql.queryAreaList(C.sqlHelper, C.allCityTable, "target_code", mCitySpinnerView.choiceCityId).get(0);
							// A city that was not saved is not bound either.
							if (!addCity(itemField))
								return;
							// The saved list is read after the insert, so it already contains the
							// new city.
							ArrayList<String[]> queryList = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys");
							ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String,String>>();
							HashMap<String, String> addMap = new HashMap<>();
							for(int i=0 ; i<queryList.size(); i++){
								HashMap<String , String> map = new HashMap<String, String>();
								map.put("id", queryList.get(i)[0]);
								// Only the first saved row is sent with type "1" and every later
								// row with type "2"; with three saved cities the list reads 1, 2,
								// 2 before the chosen id is appended as another 2.
								if(i==0){
									map.put("type", "1");
								}else{
									map.put("type", "2");
								}
								mapList.add(map);
							}
							// The chosen id is appended even though addCity has already
							// stored it, so it appears twice in the payload.
							addMap.put("id", mCitySpinnerView.choiceCityId);
							addMap.put("type", "2");
							mapList.add(addMap);
							String sendStrJson = PubMethod.generateJson(mapList);
							HttpUtilsUse httpUtils = new HttpUtilsUse();
							// Bind action "1" carries the whole list built above; the reply is
							// checked only for its success field.
							httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getCityBIND(),
									UP.getInstance().getCityBINDParams(SelectCity.this, "1", sendStrJson), new RequestCallBack<String>() {
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											String strJson = responseInfo.result;
											try {
												JSONObject jsonobject = new JSONObject(strJson);
												// Any value whose text is exactly "true", boolean or
												// string, counts as success; a body without a
												// success key makes get throw JSONException, which
												// is only printed.
												if (jsonobject.get("success").toString().equals("true")){
													PubMethod.requestData(mCitySpinnerView.choiceCityId, SelectCity.this);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										@Override
										public void onFailure(HttpException error, String msg) {
										}
									}, C.token, true);
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Back hands result 1113 to the caller before finishing; search starts FindCityA with
		// request code 1001, whose return is handled in onActivityResult.
		switch (v.getId()) {
		case R.id.iv_back:
			setResult(1113);
			finish();
			break;
		case R.id.llt_search:
			Intent intent = new Intent(this, FindCityA.class);
			startActivityForResult(intent, 1001);
			break;
		default:
			break;
		}
	}

	/**
	 * A tap on the cell carrying the location mark does nothing. Otherwise the tapped view's
	 * selection mark decides the action: hidden means add and bind, shown means delete and unbind.
	 * The mark was drawn by getView from selectDataList, so the action follows the saved list as
	 * of the last redraw.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		qj_0_HotCityDatasBean hotCity = adapter.getItem(position);
		final String cityId = hotCity.id;
		final ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
		ImageView iv_loc = (ImageView) view.findViewById(R.id.iv_loc);
		if(iv_loc.getVisibility() != View.VISIBLE){
			if (iv_select.getVisibility() != View.VISIBLE) {
				// The hot city's id is looked up as target_code in the full city table to get the
				// area row that addCity reads by index.
				ArrayList<String[]> cityList = Sql.queryAreaList(C.sqlHelper, C.allCityTable, "target_code", cityId);
				boolean added = false;
				if(cityList != null && cityList.size()>0){
					String[] itemField = cityList.get(0);
					added = addCity(itemField, iv_select);
					// Set whenever a matching area row is found, including when addCity refused
					// the add.
					C.citysChangeflag = 1;
				}
				// A city that was not saved is not bound either.
				if (!added)
					return;
				// Same payload as the drop-down path: every saved row, the first typed "1", then
				// the tapped id appended with type "2".
				ArrayList<String[]> queryList = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys");
				ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String,String>>();
				HashMap<String, String> addMap = new HashMap<>();
				for(int i=0 ; i<queryList.size(); i++){
					HashMap<String , String> map = new HashMap<String, String>();
					map.put("id", queryList.get(i)[0]);
					if(i==0){
						map.put("type", "1");
					}else{
						map.put("type", "2");
					}
					mapList.add(map);
				}
				addMap.put("id", cityId);
				addMap.put("type", "2");
				mapList.add(addMap);
				String sendStrJson = PubMethod.generateJson(mapList);
				HttpUtilsUse httpUtils = new HttpUtilsUse();
				httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getCityBIND(),
						UP.getInstance().getCityBINDParams(this, "1", sendStrJson), new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String strJson = responseInfo.result;
								try {
									JSONObject jsonobject = new JSONObject(strJson);
									if (jsonobject.get("success").toString().equals("true")){
										PubMethod.requestData(cityId, SelectCity.this);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onFailure(HttpException error, String msg) {
							}
						}, C.token, true);
			}else{
				// Deletion is by id alone. The mark on the tapped cell is hidden directly rather
				// than by redrawing the grid, and the unbind posts just this id with action "2"
				// and no callback.
				String[] deleteArgs = new String[]{cityId};
				Sql.deleteOneData("mySaveCitys", "id=?", deleteArgs);
				selectCityFromSql();
				iv_select.setVisibility(View.INVISIBLE);
				C.citysChangeflag = 1;
				CU_T.getInstance().showToast(this, "删除成功");
				ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String,String>>();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", cityId);
				map.put("type", "2");
				mapList.add(map);
				String strJson = PubMethod.generateJson(mapList);
				HttpUtilsUse httpUtils = new HttpUtilsUse();
				httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getCityBIND(),
						UP.getInstance().getCityBINDParams(this, "2", strJson), null, C.token, true);
			}
		}
	}

	/**
	 * Adds a city chosen from the grid and shows its selection mark only if the insert succeeds. A
	 * duplicate id or a full list only shows a toast. Returns whether the city was saved.
	 */
	private boolean addCity(String[] itemField, ImageView iv_select) {
		// The area row is remapped: index 3 becomes the id, 4 the name, a fixed "n" the third
		// field, and index 1 goes to saved-table field 5.
		String[] infoArr = new String[4];
		infoArr[0] = itemField[3];
		infoArr[1] = itemField[4];
		infoArr[2] = "n";
		infoArr[3] = itemField[1];
		
		// sqlEscapeString quotes the id and doubles any apostrophe, so the value stays a single
		// SQL literal.
		ArrayList<String[]> queryList = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys where id = " + DatabaseUtils.sqlEscapeString(itemField[3]));
		if(queryList != null && queryList.size() != 0){
			CU_T.getInstance().showToast(getApplicationContext(), "当前城市已添加");
		}else{
			ArrayList<String[]> queryListall  = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys");
			// The test is size() > 8, so an insert is allowed while at most eight rows exist: with
			// eight saved cities a ninth is added, and with nine the add is refused.
			if(queryListall != null && queryListall.size() > 8){
				CU_T.getInstance().showToast(getApplicationContext(), "已达城市添加上限");
			}else{
				ContentValues values = new ContentValues();
				values.put(C.TableNameMySaveCitys_field[0], infoArr[0]);
				values.put(C.TableNameMySaveCitys_field[1], infoArr[1]);
				values.put(C.TableNameMySaveCitys_field[2], infoArr[2]);
				values.put(C.TableNameMySaveCitys_field[5], infoArr[3]);
				// The mark, the reload and the toast follow only a successful insert; a failed
				// insert falls through to false without any message.
				if (Sql.insertOneData("mySaveCitys", values)) {
					selectCityFromSql();
					iv_select.setVisibility(View.VISIBLE);
					CU_T.getInstance().showToast(getApplicationContext(), "添加" + itemField[4]);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The drop-down variant of addCity. It closes the screen when the list is full, and after an
	 * insert it reloads the saved list and redraws the grid from cache before refetching. Returns
	 * whether the city was saved.
	 */
	private boolean addCity(String[] cityArr) {
		String[] infoArr = new String[4];
		infoArr[0] = cityArr[3];
		infoArr[1] = cityArr[4];
		infoArr[2] = "n";
		infoArr[3] = cityArr[1];
		
		ArrayList<String[]> queryList = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys where id = " + DatabaseUtils.sqlEscapeString(cityArr[3]));
		if(queryList != null && queryList.size() != 0){
			CU_T.getInstance().showToast(getApplicationContext(), "当前城市已添加");
		}else{
			ArrayList<String[]> queryListall  = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys");
			if(queryListall != null && queryListall.size() > 8){
				CU_T.getInstance().showToast(getApplicationContext(), "已达城市添加上限");
				// A full list closes the screen here, and false is still returned, so the caller
				// skips the bind.
				finish();
			}else{
				ContentValues values = new ContentValues();
				values.put(C.TableNameMySaveCitys_field[0], infoArr[0]);
				values.put(C.TableNameMySaveCitys_field[1], infoArr[1]);
				values.put(C.TableNameMySaveCitys_field[2], infoArr[2]);
				values.put(C.TableNameMySaveCitys_field[5], infoArr[3]);
				if (Sql.insertOneData("mySaveCitys", values)) {
					// The change flag is set only once the insert has succeeded.
					C.citysChangeflag = 1;
					CU_T.getInstance().showToast(getApplicationContext(), "添加" + cityArr[4]);
					
					selectCityFromSql();
					
					// Redrawing from the cache right after selectCityFromSql lets the new mark
					// appear before findHotCity answers.
					SharedPreferences sp = getSharedPreferences(XML_SAVE_NAME, Context.MODE_PRIVATE);
					String result = sp.getString(XML_SAVE_NAME, "");
					if (!result.equals("")) {
						doOnSuccess(result);
					}
					
					findHotCity();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Holds the hot-city beans from the last parsed response. Each cell gets a selection mark when
	 * its id and name both match a saved city, and a location mark when they equal C.locCityId and
	 * C.locCityName.
	 */
	private class InsideAdapter extends BaseAdapter {
		private ArrayList<qj_0_HotCityDatasBean> dataList;

		/**
		 * The context argument is not kept; cells are inflated from the outer activity.
		 */
		public InsideAdapter(Context context) {
		}

		public void setDataList(ArrayList<qj_0_HotCityDatasBean> dataList) {
			// The list is kept by reference, and callers call notifyDataSetChanged afterwards to
			// redraw.
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			// Zero until a response has been parsed, so the grid starts empty when nothing is
			// cached.
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public qj_0_HotCityDatasBean getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holdeView holder;
			// Inflated cells store their holder as a tag for reuse. Each branch below sets both
			// marks explicitly, so a recycled cell never keeps the previous city's marks.
			if (convertView == null) {
				holder = new holdeView();
				convertView = LayoutInflater.from(SelectCity.this).inflate(R.layout.qj_0_selectcitygriditem, null);
				holder.iv_loc = (ImageView) convertView.findViewById(R.id.iv_loc);
				holder.tv_cityname = (TextView) convertView.findViewById(R.id.tv_cityname);
				holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);

				convertView.setTag(holder);
			} else {
				holder = (holdeView) convertView.getTag();
			}

			qj_0_HotCityDatasBean bean = getItem(position);
			String cityId = bean.id;
			String cityName = bean.name;
			boolean isVisiable = false;
			// Code and name must both match: a saved row with the same id but a different name
			// leaves the mark hidden. The loop does not stop at the first match.
			if (selectDataList != null && selectDataList.size() > 0) {
				for (int i = 0; i < selectDataList.size(); i++) {
					if (cityId.equals(CU_T.getInstance().getSTRValue(selectDataList.get(i), "cityCode"))
							&& cityName.equals(CU_T.getInstance().getSTRValue(selectDataList.get(i), "cityName"))) {
						isVisiable = true;
					}
				}
			}
			if (isVisiable) {
				holder.iv_select.setVisibility(View.VISIBLE);
			} else {
				holder.iv_select.setVisibility(View.INVISIBLE);
			}
			holder.tv_cityname.setText(cityName);
			if (cityId.equals(C.locCityId) && cityName.equals(C.locCityName)) {
				holder.iv_loc.setVisibility(View.VISIBLE);
			} else {
				holder.iv_loc.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * Caches a cell's location mark, name text and selection mark so getView avoids repeated
		 * lookups.
		 */
		class holdeView {
			ImageView iv_loc;
			TextView tv_cityname;
			ImageView iv_select;
		}
	}
}
