/*
 * Shows the saved cities as a list, each row with a three-day forecast, and lets the user pick,
 * add, delete or refresh them. Rows come from the mySaveCitys table: each row's stored JSON is
 * parsed into a qj_0_tqqsBean, and the table's id, name and location flag are copied onto it
 * before the adapter gets the list. Refresh sends one POST per city. Each callback passes the
 * reply to PubMethod for the database and swaps the matching bean in the adapter's list. Deleting
 * removes the table row, reloads the list and sends an unbind request. Leaving sets a result code
 * and, when a row is tapped, its position.
 */
package com.welnorex.weather.scqjqx._0_tqqs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.weather.net.HttpUtilsUse;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean.qj_0_forecastBean;
import com.welnorex.weather.scqjqx.bean.qj_0_tqqsBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.constant.M;
import com.welnorex.weather.scqjqx.constant.UP;
import com.welnorex.weather.scqjqx.sql.Sql;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.ArrayList;
import java.util.HashMap;

import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

public class CityManager extends Activity implements View.OnClickListener, PubMethod.UpdateUIListener {

	private ImageView iv_back;
	private ImageView add_city;
	private ImageView iv_refresh;

	/**
	 * Labels in Monday-first order; initView finds today's label here and wraps past the end to
	 * fill the next two headers.
	 */
	private String[] arrayWeek = new String[] { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private TextView tv_today;
	private TextView tv_tomorrow;
	private TextView tv_after_tomorrow;
	private ListView city_list;
	private ImageView edit_city;// 编辑按钮
	private InsideAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qj_0_citymanager);
		initView();

		new PubMethod(this);
		refreshDataFromSQL();
	}

	private void initView() {
		tv_today = (TextView) findViewById(R.id.tv_today);
		tv_tomorrow = (TextView) findViewById(R.id.tv_tomorrow);
		tv_after_tomorrow = (TextView) findViewById(R.id.tv_after_tomorrow);

		// Builds today's label from the weekday text CU_T returns; if no entry matches, the three
		// header texts keep the values the layout gives them.
		String str_today = "周" + CU_T.getInstance().getWeekS();
		for (int i=0 ; i<arrayWeek.length ; i++) {
			String it = arrayWeek[i];
			if(str_today.equals(it)){
				tv_today.setText("今天");
				
				if((i+1) < arrayWeek.length){
					tv_tomorrow.setText(arrayWeek[i + 1]);
				}else{
					// Wraps to the start of the week: for 周日 at i = 6, 7 - 6 - 1 = 0 gives 周一.
					tv_tomorrow.setText(arrayWeek[ Math.abs(arrayWeek.length - i-1) ]);
				}
				
				if((i+2) < arrayWeek.length){
					tv_after_tomorrow.setText(arrayWeek[i + 2]);
				}else{
					// For i = 5, 7 - 5 - 2 = 0 gives 周一; for i = 6, abs(7 - 6 - 2) = 1 gives 周二.
					tv_after_tomorrow.setText(arrayWeek[ Math.abs(arrayWeek.length - i-2) ]);
				}
				break;
			}
		}

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		edit_city = (ImageView) findViewById(R.id.edit_city);
		edit_city.setOnClickListener(this);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		iv_refresh.setOnClickListener(this);
		add_city = (ImageView) findViewById(R.id.add_city);
		add_city.setOnClickListener(this);

		city_list = (ListView) findViewById(R.id.city_list);
		city_list.setCacheColorHint(0);
		city_list.setDividerHeight(CU_T.getInstance().dip2px(this, 1));
		city_list.setDivider(getResources().getDrawable(R.drawable.qj_list_divider));
		adapter = new InsideAdapter(CityManager.this);
		city_list.setAdapter(adapter);

		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hands the tapped row's position back to the caller under result code 1111;
				// positions follow the order of the rows the table query returned.
				Intent intent = new Intent();
				intent.putExtra("position", position);
				setResult(1111, intent);
				finish();
			}
		});
	}

	private void refreshDataFromSQL() {
		// Each row is read by column index: 0 city id, 1 name, 2 location flag, 3 stored forecast
		// JSON.
		ArrayList<String[]> list = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys");
		// With no rows, the adapter keeps whatever list it had and nothing is redrawn.
		if (list != null && list.size() > 0) {
			ArrayList<qj_0_tqqsBean> dataList = new ArrayList<qj_0_tqqsBean>();
			for (String[] it : list) {
				String jsonStr = it[3];
				qj_0_tqqsBean bean = new Gson().fromJson(jsonStr, qj_0_tqqsBean.class);
				// Gson returns null for empty JSON, so a blank bean keeps the city listed by name
				// with no forecast.
				if (bean == null)
					bean = new qj_0_tqqsBean();

				// 添加一些独特属性
				bean.cityName = it[1];
				bean.cityId = it[0];
				bean.isLocCity = it[2];

				dataList.add(bean);
			}

			adapter.setDataList(dataList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the add-city screen, started with request code 110, finishes with
		// 1113.
		if (resultCode == 1113 && requestCode == 110) {
			refreshDataFromSQL();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			setResult(1112);
			finish();
			break;
		case R.id.add_city:
			Intent intent = new Intent(this, SelectCity.class);
			startActivityForResult(intent, 110);
			break;
		case R.id.iv_refresh:
			HttpRequestData();

			break;
		case R.id.edit_city:
			// Toggles delete mode; the redraw makes getView show or hide each row's delete icon.
			if (!adapter.isEdit()) {
				adapter.setEdit(true);
			} else {
				adapter.setEdit(false);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

	/**
	 * Count of refresh requests still outstanding: set to the city count before sending and
	 * lowered by each success or failure callback.
	 */
	private int updateNumFlag = 0;

	private void HttpRequestData() {
		updateNumFlag = 0;

		ArrayList<qj_0_tqqsBean> dataList = adapter.getDataList();
		if (dataList == null || dataList.size() == 0)
			return;

		CU_T.getInstance().showToast(this, "正在更新数据...");
		updateNumFlag = dataList.size();

		// The callback writes its result back into the slot that holds the same city id now, as a
		// delete may have shifted the list.
		for (qj_0_tqqsBean it : dataList) {
			HttpUtilsUse httpUtils = new HttpUtilsUse();
			httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getCityTQQS(),
					UP.getInstance().getCityTQQSParams(this, it.cityId), new MyRequestCallBack(it),
					C.token, true);
		}

	}

	/**
	 * Holds the bean that was in the list at send time, so its id, name and location flag can be
	 * copied onto the freshly parsed reply.
	 */
	private class MyRequestCallBack extends RequestCallBack<String> {
		private qj_0_tqqsBean bean;

		public MyRequestCallBack(qj_0_tqqsBean bean) {
			this.bean = bean;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {

			try {
				// Counted down first, so a finishing screen or an empty list still reduces the
				// outstanding count.
				updateNumFlag -= 1;

				if (isFinishing())
					return;

				if (adapter.getDataList() == null)
					return;

				// 更新数据库
				PubMethod.updateJsonDataFromSQL(bean.cityId, responseInfo.result);

				// 更新列表
				ArrayList<qj_0_tqqsBean> dataList = adapter.getDataList();
				qj_0_tqqsBean updateBean = new Gson().fromJson(responseInfo.result, qj_0_tqqsBean.class);
				// 还是要更独特数据
				updateBean.cityId = bean.cityId;
				updateBean.cityName = bean.cityName;
				updateBean.isLocCity = bean.isLocCity;

				// Replaces the entry in place, found by city id rather than by the index captured
				// when the request was sent.
				for (int i = 0; i < dataList.size(); i++) {
					// Every entry with a matching id is replaced, not only the first. If the city
					// was deleted in the meantime, nothing matches and only the PubMethod call
					// above has run.
					if (bean.cityId.equals(dataList.get(i).cityId))
						dataList.set(i, updateBean);
				}
				adapter.notifyDataSetChanged();

				// The completion toast appears only when the last outstanding reply is a success.
				if (updateNumFlag == 0) {
					CU_T.getInstance().showToast(CityManager.this, "更新完毕");
				}

			} catch (Exception e) {

			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A failed city keeps its old row; only the outstanding count drops.
			updateNumFlag -= 1;
			
		}
	}

	/*
	 * 自定义适配器
	 */
	private class InsideAdapter extends BaseAdapter {

		private boolean isEdit = false;// 是否在编辑状态

		private ArrayList<qj_0_tqqsBean> dataList;

		public InsideAdapter(Context context) {

		}

		public void setDataList(ArrayList<qj_0_tqqsBean> dataList) {
			this.dataList = dataList;
		}

		public ArrayList<qj_0_tqqsBean> getDataList() {
			return dataList;
		}

		public boolean isEdit() {
			return isEdit;
		}

		public void setEdit(boolean isEdit) {
			this.isEdit = isEdit;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the ListView can be drawn before any data is
			// loaded.
			return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
		}

		@Override
		public qj_0_tqqsBean getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift after a delete.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			holderView holderview;
			if (convertView == null) {
				holderview = new holderView();
				convertView = LayoutInflater.from(CityManager.this).inflate(R.layout.qj_0_citymanager_item, null);
				holderview.tv_city_name = (TextView) convertView.findViewById(R.id.tv_city_name);
				holderview.tv_weather = (TextView) convertView.findViewById(R.id.tv_weather);
				holderview.tv_tomorrow_weather = (TextView) convertView.findViewById(R.id.tv_tomorrow_weather);
				holderview.tv_after_tomorrow_weather = (TextView) convertView.findViewById(R.id.tv_after_tomorrow_weather);

				holderview.iv_isloc = (ImageView) convertView.findViewById(R.id.iv_isloc);
				holderview.iv_weather_pic = (ImageView) convertView.findViewById(R.id.iv_weather_pic);
				holderview.iv_tomorrow_weather_pic = (ImageView) convertView.findViewById(R.id.iv_tomorrow_weather_pic);
				holderview.iv_after_tomorrow_weather_pic = (ImageView) convertView.findViewById(R.id.iv_after_tomorrow_weather_pic);
				holderview.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);

				convertView.setTag(holderview);
			} else {
				holderview = (holderView) convertView.getTag();
			}

			qj_0_tqqsBean item_bean = getItem(position);

			// The delete icon carries the city id in its tag, which the shared delOnClickListener
			// reads.
			holderview.iv_delete.setTag(item_bean.cityId);
			holderview.iv_delete.setOnClickListener(delOnClickListener);
			
			if (isEdit) {
				// Row 0 never shows a delete icon, even in edit mode.
				if (position == 0)
					holderview.iv_delete.setVisibility(View.INVISIBLE);
				else
					holderview.iv_delete.setVisibility(View.VISIBLE);
			} else {
				holderview.iv_delete.setVisibility(View.INVISIBLE);
			}

			holderview.tv_city_name.setText(item_bean.cityName);

			// Only row 0 shows the location icon; isLocCity is not read here.
			holderview.iv_isloc.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);

			// A city with no forecast keeps only its name. Views recycled from another row are
			// cleared first.
			holderview.tv_weather.setText("");
			holderview.tv_tomorrow_weather.setText("");
			holderview.tv_after_tomorrow_weather.setText("");
			holderview.iv_weather_pic.setImageDrawable(null);
			holderview.iv_tomorrow_weather_pic.setImageDrawable(null);
			holderview.iv_after_tomorrow_weather_pic.setImageDrawable(null);
			if (item_bean.forecast == null || item_bean.forecast.size() == 0)
				return convertView;

			int size = item_bean.forecast.size();

			// Only the first three forecast entries are used: index 0 today, 1 tomorrow, 2 the day
			// after. Further entries are looped over but not shown.
			for (int i = 0; i < size; i++) {
				qj_0_forecastBean forecastBean = item_bean.forecast.get(i);
				String one_code = forecastBean.one_code;
				String lowest = forecastBean.lowest;
				String highest = forecastBean.highest;
				if (i == 0) {// 是今天的--对应上面的

					// Shows the range as lowest-highest; for example, 3 and 12 give 3-12°.
					holderview.tv_weather.setText(lowest + "-" + highest + "°");
					// one_code indexes M.weatherIconId_D_0. If it is not a number or is out of
					// range, the exception is swallowed and the icon is left empty.
					try {
						int selectNum = Integer.parseInt(one_code);
						holderview.iv_weather_pic.setImageResource(M.weatherIconId_D_0[selectNum]);
					} catch (Exception e) {
					}

				} else if (i == 1) {// 是明天的---对应中间数据

					holderview.tv_tomorrow_weather.setText(lowest + "-" + highest + "°");
					try {
						int selectNum = Integer.parseInt(one_code);
						holderview.iv_tomorrow_weather_pic.setImageResource(M.weatherIconId_D_0[selectNum]);
					} catch (Exception e) {
					}

				} else if (i == 2) {// 是后天的---对应下面的

					holderview.tv_after_tomorrow_weather.setText(lowest + "-" + highest + "°");
					try {
						int selectNum = Integer.parseInt(one_code);
						holderview.iv_after_tomorrow_weather_pic.setImageResource(M.weatherIconId_D_0[selectNum]);
					} catch (Exception e) {
					}

				}
			}

			return convertView;
		}

		/**
		 * Caches a row's views in the row's tag, so recycled rows skip findViewById.
		 */
		private class holderView {
			TextView tv_city_name;
			TextView tv_weather;
			TextView tv_tomorrow_weather;
			TextView tv_after_tomorrow_weather;

			ImageView iv_isloc;
			ImageView iv_weather_pic;
			ImageView iv_tomorrow_weather_pic;
			ImageView iv_after_tomorrow_weather_pic;
			ImageView iv_delete;
		}

		private View.OnClickListener delOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(v.getTag() != null){
					String cityId = v.getTag().toString();
					
					// 将改变的标识改为1
					C.citysChangeflag = 1;

					//查找出数据设置
					String sql = "id=?";
					String[] where = { cityId };

					// Deletes by the id column and then reloads, so the list mirrors the table
					// rather than an in-memory removal.
					Sql.deleteOneData("mySaveCitys", sql, where);
					refreshDataFromSQL();
					CU_T.getInstance().showToast(CityManager.this, "删除成功");

					//删除之后要同步删除到服务器
					ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", cityId);
					map.put("type", "2");// 1--绑定 2--解除绑定
					datas.add(map);

					// The unbind is sent with a null callback, so its reply is not handled and the
					// local delete stands whatever the server answers.
					String strJson = PubMethod.generateJson(datas);

					HttpUtilsUse httpUtils = new HttpUtilsUse();
					httpUtils.send(HttpRequest.HttpMethod.POST, UP.getInstance().getCityBIND(),
							UP.getInstance().getCityBINDParams(CityManager.this, "2", strJson), null,
							C.token, true);
				}
				
				
			}
		};

	}
	
	

	@Override
	public void updateUIListener(boolean isSuccessToSql) {
		// Called through PubMethod.UpdateUIListener; the list is reloaded only when the database
		// write succeeded.
		if (isSuccessToSql)
			refreshDataFromSQL();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves with the same result code 1112 as the back icon; the event is still
		// passed on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1112);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
