/*
 * Checks the bundled city database through Sql and the city search screen FindCityA. The tests
 * cover the province, city and county lists, name search by pinyin and by initials, and an update
 * of the located-city row in mySaveCitys. All of them run under AppTestBase.
 */
package com.welnorex.weather.scqjqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.EditText;
import android.widget.ListView;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._0_tqqs.FindCityA;
import com.welnorex.weather.scqjqx.constant.C;
import com.welnorex.weather.scqjqx.sql.Sql;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;

/** The bundled city database that C.onCreate copies (CU_T.writeDBFile) and opens (SqlHelper). */
public class CityDatabaseTest extends AppTestBase {

	@Test
	public void cityPickerWalksProvinceCityCounty() {
		ArrayList<HashMap<String, String>> provinces = Sql.queryArrayField();
		assertEquals(2, provinces.size());
		// A null second argument gives the cities of the province; a city name gives that city's
		// counties.
		ArrayList<HashMap<String, String>> cities = Sql.queryArrayPoint(C.sqlHelper, "四川", null);
		assertEquals(21, cities.size());
		ArrayList<HashMap<String, String>> counties = Sql.queryArrayPoint(C.sqlHelper, "四川", "乐山");
		String names = counties.toString();
		// C.initUpdateSql renamed 峨眉山 and added the scenic area at start-up
		assertTrue(names, names.contains("峨眉山市") && names.contains("峨眉山景区"));
	}

	@Test
	public void nameSearchFindsCityByPinyinAndInitials() {
		FindCityA activity = Robolectric.buildActivity(FindCityA.class).setup().get();
		EditText edit = (EditText) activity.findViewById(R.id.editCityView);
		ListView list = (ListView) activity.findViewById(R.id.cityListView);
		// the first list holds the prefecture-level cities
		assertEquals(22, list.getAdapter().getCount());
		// Each text change is filtered on the main looper, so the looper is idled before the count
		// is read.
		edit.setText("emeishan");
		ShadowLooper.idleMainLooper();
		// Pinyin input is expected to give two matches here.
		assertEquals(2, list.getAdapter().getCount());
		edit.setText("CD");
		ShadowLooper.idleMainLooper();
		// Initials match as well: CD narrows the list to one entry.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void locatedRowIsUpdatedInPlace() {
		ContentValues values = new ContentValues();
		values.put("id", "12109");
		values.put("cityName", "乐山");
		// The where clause picks the row flagged y or yn as the located city; only id and cityName
		// are set.
		assertTrue(Sql.updataOneData("mySaveCitys", values, "isLocCity=? OR isLocCity=?", new String[] { "y", "yn" }));
		ArrayList<String[]> rows = Sql.queryListNewJSON(C.sqlHelper, "select * from mySaveCitys");
		// There is still one row, with the new id and the flag in column 2 reading y.
		assertEquals(1, rows.size());
		assertEquals("12109", rows.get(0)[0]);
		assertEquals("y", rows.get(0)[2]);
	}
}
