/*
 * Maps weather codes to day or night icon drawables, and warning codes to drawables found by
 * resource name. Each icon table has 42 entries: codes 0–40 index the table directly, and the last
 * entry, w_na, is the fallback.
 */
package com.welnorex.weather.scqjqx.constant;

import android.content.Context;

import com.welnorex.weather.scmobileweather.R;

public class M {
	/**
	 * The day table uses wd images for codes 0, 1, 3, 13, 34 and 39 and the night wn images for
	 * every other code.
	 */
	public static final int[] weatherIconId_D_0 = { R.drawable.wd0, R.drawable.wd1, R.drawable.wn2, 
			R.drawable.wd3, R.drawable.wn4, R.drawable.wn5,
			R.drawable.wn6, R.drawable.wn7,	R.drawable.wn8,
			R.drawable.wn9, R.drawable.wn10, R.drawable.wn11,
			R.drawable.wn12, R.drawable.wd13, R.drawable.wn14,
			R.drawable.wn15, R.drawable.wn16, R.drawable.wn17,
			R.drawable.wn18, R.drawable.wn19, R.drawable.wn20,
			R.drawable.wn21, R.drawable.wn22, R.drawable.wn23,
			R.drawable.wn24, R.drawable.wn25, R.drawable.wn26,
			R.drawable.wn27, R.drawable.wn28, R.drawable.wn29,
			R.drawable.wn30, R.drawable.wn31, R.drawable.wn32,
			R.drawable.wn33, R.drawable.wd34, R.drawable.wn35,
			R.drawable.wn36, R.drawable.wn37, R.drawable.wn38,
			R.drawable.wd39, R.drawable.wn40, R.drawable.w_na };

	public static final int[] weatherIconId_N_0 = { R.drawable.wn0, R.drawable.wn1, R.drawable.wn2, 
			R.drawable.wn3, R.drawable.wn4, R.drawable.wn5,
			R.drawable.wn6, R.drawable.wn7,	R.drawable.wn8,
			R.drawable.wn9, R.drawable.wn10, R.drawable.wn11,
			R.drawable.wn12, R.drawable.wn13, R.drawable.wn14,
			R.drawable.wn15, R.drawable.wn16, R.drawable.wn17,
			R.drawable.wn18, R.drawable.wn19, R.drawable.wn20,
			R.drawable.wn21, R.drawable.wn22, R.drawable.wn23,
			R.drawable.wn24, R.drawable.wn25, R.drawable.wn26,
			R.drawable.wn27, R.drawable.wn28, R.drawable.wn29, 
			R.drawable.wn30, R.drawable.wn31, R.drawable.wn32,
			R.drawable.wn33, R.drawable.wn34, R.drawable.wn35, 
			R.drawable.wn36, R.drawable.wn37, R.drawable.wn38,
			R.drawable.wn39, R.drawable.wn40, R.drawable.w_na };
	       
	/**
	 * Parses toString() of the argument as an int. A null, empty or non-numeric value gives the
	 * last index, and a value of 42 or more is clamped to it. For example, "7" returns wn7 and
	 * "99" returns w_na.
	 */
	public static int getWeatherIconId_D_0(Object inObject) {
		String inField = "";
		if (inObject != null) {
			inField = inObject.toString();
		}
		int which = weatherIconId_D_0.length - 1;//无结果匹配时显示「无图形」
		if (inField != null && !inField.equals("")) {
			try {
				which = Integer.valueOf(inField);
			} catch(Exception e) {
				which = weatherIconId_D_0.length - 1;
			}
		}
		if (which >= weatherIconId_D_0.length) {
			which = weatherIconId_D_0.length - 1;
		}
		return weatherIconId_D_0[which];
	}

	/**
	 * Same parsing and clamping as the day lookup, but read from the night table.
	 */
	public static int getWeatherIconId_N_0(Object inObject) {
		String inField = "";
		if (inObject != null) {
			inField = inObject.toString();
		}
		int which = weatherIconId_N_0.length - 1;//无结果匹配时显示「无图形」
		if (inField != null && !inField.equals("")) {
			try {
				which = Integer.valueOf(inField);
			} catch(Exception e) {
				which = weatherIconId_N_0.length - 1;
			}
		}
		if (which >= weatherIconId_N_0.length) {
			which = weatherIconId_N_0.length - 1;
		}
		return weatherIconId_N_0[which];
	}
	
	/**
	 * Builds the resource name "warn_" plus the text, so "0901" looks up warn_0901, while null or
	 * empty looks up warn_0. getIdentifier returns 0 when no drawable has that name.
	 */
	public static int getWarnIconId(Context c, Object inObject) {
		String inField = "";
		if (inObject != null) {
			inField = inObject.toString();
		}
		int which = 0;
		if (inField != null && !inField.equals("")) {
			which = c.getResources().getIdentifier("warn_" + inField, "drawable", c.getPackageName());
		} else {
			which = c.getResources().getIdentifier("warn_0", "drawable", c.getPackageName());
		}
		return which;
	}
	
	/**
	 * The int is appended without padding, so 5 looks up warn_5, not warn_05.
	 */
	public static int getWarnIconId(Context c, int inInt) {
		return c.getResources().getIdentifier("warn_" + inInt, "drawable", c.getPackageName());
	}
}
