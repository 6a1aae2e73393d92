/*
 * Lets the user pick a city from the local all-city table by typing part of its name, and returns
 * the choice to the caller. onCreate picks the start or end layout from the "requestCode" extra
 * and wires the list and search box. Each text change strips unwanted characters, runs a LIKE
 * query through Sql.queryList and hands the rows and typed text to InsideAdapter, which highlights
 * the match. Tapping a row returns a _2_CityBean and closes; tapping the outer layout closes with
 * no result.
 */
package com.welnorex.weather.scqjqx._2_jtqx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.bean._2_CityBean;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.sql.Sql;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class JtqxFindCityA extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra counts as 100, which selects the start-city layout; any other value
		// selects the end-city one. The same value is later used as the result code.
		int requestCode = getIntent().getIntExtra("requestCode", 100);
		if (requestCode == 100) {
			setContentView(R.layout.qj_2_jtqx_find_start_city_a);
		} else {
			setContentView(R.layout.qj_2_jtqx_find_end_city_a);
		}

		lL_outside = (LinearLayout) findViewById(R.id.lL_outside);
		lL_outside.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lV_list = (ListView) findViewById(R.id.lV_list);
		// Bottom padding scales with screen width against a 640 px reference: a 1080 px wide
		// screen gives 1080 × 100 / 640 = 168 px.
		lV_list.setPadding(
				CU_T.getInstance().dip2px(JtqxFindCityA.this, 10.0f), 0,
				CU_T.getInstance().dip2px(JtqxFindCityA.this, 10.0f),
				(int) (C.screenWidth * 100.0f / 640.0f));
		lV_list.setOnItemClickListener(JtqxFindCityA.this);
		// The adapter is attached to the list only in afterTextChanged, so the list stays empty
		// until the user types.
		adapter = new InsideAdapter(JtqxFindCityA.this);

		eT_find_city = (EditText) findViewById(R.id.eT_find_city);
		eT_find_city.addTextChangedListener(textWatcher);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		// Holds the latest text from onTextChanged, which runs before afterTextChanged;
		// afterTextChanged reads this value instead of its own argument.
		private CharSequence charSequence;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			charSequence = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String inPutStr = charSequence.toString();
			// 正则表达式【[[^\u4E00-\u9FA5]&&[^a-zA-Z]&&[^0-9]]】：非中文且非字母且非数字的其它字符，代替为空字符，即过滤特殊符号
			submitStr = inPutStr.replaceAll("[[^\u4E00-\u9FA5]&&[^a-zA-Z]&&[^0-9]]", "");
			// Writing the filtered text back fires this watcher again; on that pass nothing is
			// stripped, so the write does not repeat. The cursor is moved to the end of the
			// cleaned text.
			if (!submitStr.equals(inPutStr)) {
				eT_find_city.setText(submitStr);
				eT_find_city.setSelection(submitStr.length());
			}

			// An empty filtered string skips the query and leaves the list null, so the adapter
			// shows zero rows.
			ArrayList<String[]> cityDataList = null;
			if (submitStr != null && !submitStr.equals("")) {
				// Columns 1 and 4 match the text anywhere, while columns 7, 10 and 15 match it
				// only as a prefix; the filtered string is inserted into the patterns as it is.
				String sqlStr = "SELECT * FROM "
						+ C.allCityTable.getName() + " WHERE "
						+ " " + C.allCityTable.getFiledArr()[1]
						+ " LIKE '%" + submitStr + "%' " + " OR "
						+ C.allCityTable.getFiledArr()[4]
						+ " LIKE '%" + submitStr + "%' " + " OR "
						+ C.allCityTable.getFiledArr()[7]
						+ " LIKE '" + submitStr + "%' " + " OR "
						+ C.allCityTable.getFiledArr()[10]
						+ " LIKE '" + submitStr + "%' " + " OR "
						+ C.allCityTable.getFiledArr()[15]
						+ " LIKE '" + submitStr + "%' ";
				cityDataList = Sql.queryList(C.sqlHelper,
						C.allCityTable, sqlStr);
			}

			adapter.setData(cityDataList, inPutStr);
			adapter.notifyDataSetChanged();
			// Setting the adapter again on each change makes the list redraw from the top with the
			// new rows.
			lV_list.setAdapter(adapter);
		}
	};

	private EditText eT_find_city;
	private LinearLayout lL_outside;
	private ListView lV_list;
	private InsideAdapter adapter;
	private String submitStr = "";

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectCity(adapter.getItem(position));
	}

	/**
	 * Copies row columns 4, 3, 8 and 9 into the bean's name, code, latitude and longitude, returns
	 * the bean as the "city" extra with the request code as result code, and closes.
	 */
	private void selectCity(String[] cityArr) {

		Intent intent = new Intent();
		_2_CityBean cityBean = new _2_CityBean();
		cityBean.target_name = cityArr[4];
		cityBean.target_code = cityArr[3];
		cityBean.target_lat = cityArr[8];
		cityBean.target_lng = cityArr[9];
		intent.putExtra("city", cityBean);

		setResult(getIntent().getIntExtra("requestCode", 100), intent);
		finish();
	}

	private class InsideAdapter extends BaseAdapter {

		/**
		 * likeStr is the text to highlight in each row; a null or empty value turns highlighting
		 * off.
		 */
		public void setData(ArrayList<String[]> cityDataList, String likeStr) {
			this.dataList = cityDataList;
			this.likeStr = likeStr;
		}

		private String likeStr = "";

		private LayoutInflater layoutInflater;
		private ArrayList<String[]> dataList;

		public InsideAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Null data, as set when the search box is empty, counts as zero rows.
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

			// Reuses a recycled row and its cached TextViews when the list offers one, so
			// findViewById runs only for newly inflated rows.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.qj_2_jtqx_find_city_list_item, null);
				viewHolder.tV_city = (TextView) convertView
						.findViewById(R.id.tV_city);
				viewHolder.tV_province = (TextView) convertView
						.findViewById(R.id.tV_province);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String[] itemData = getItem(position);
			String colorCity = "<font color = '#C1C1C1'>";
			viewHolder.tV_city
					.setText(Html.fromHtml(itemData[4] + colorCity + "（"
							+ itemData[1] + "）" + "</font>"));

			String city = itemData[4];
			String province = itemData[1];
			// Every occurrence of the typed text in the name (column 4) and the province (column
			// 1) is wrapped in a colored font tag; typing 成 for 成都 gives the tag around 成 followed
			// by 都.
			if (likeStr != null && !likeStr.equals("")) {
				String color = "<font color = '#0B7BDB'>";
				if (city.contains(likeStr)) {
					city = city.replace(likeStr, color + likeStr + "</font>");
				}
				if (province.contains(likeStr)) {
					province = province.replace(likeStr, color + likeStr
							+ "</font>");
				}
			}
			viewHolder.tV_city.setText(Html.fromHtml(city));
			viewHolder.tV_province.setText(Html.fromHtml("（" + province + "）"));

			return convertView;
		}

		private class ViewHolder {
			public TextView tV_city;
			public TextView tV_province;
		}
	}
}
