/*
 * Holds one day of the trend line: the max and min temperatures, the value drawn in the circle,
 * and display strings for unit, weekday, date, time and day/night weather. It also holds the day
 * and night icon resource ids. Every field starts at 0 or an empty string, so getters on a fresh
 * instance never return null.
 */
package com.welnorex.weather.scqjqx.bean;

/**
 * 趋势折线上一天的数据（ScrollTempLine0 使用）。
 * max/min 在温度无法解析时保持 0。
 */
public class qj_0_DayLineInfo {

	/**
	 * Stays 0 when the temperature text cannot be parsed, so a 0 here can mean either a real zero
	 * reading or a missing value.
	 */
	private float max = 0;// 最高温
	private float value = 0;// 圆圈的值
	private float min = 0;// 最低温
	private String unit = "";// 单位，如 "°"
	private String week = "";// 星期
	private String date = "";// yyyyMMdd
	private String dayStatus = "";// 白天天气
	private String nightStatus = "";// 夜间天气
	private String time = "";// MM/dd
	private int maxIcon = 0;// 白天天气图标资源id
	private int minIcon = 0;// 夜间天气图标资源id

	public float getMax() {
		return max;
	}

	public void setMax(float max) {
		this.max = max;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public float getMin() {
		return min;
	}

	public void setMin(float min) {
		this.min = min;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDayStatus() {
		return dayStatus;
	}

	public void setDayStatus(String dayStatus) {
		this.dayStatus = dayStatus;
	}

	public String getNightStatus() {
		return nightStatus;
	}

	public void setNightStatus(String nightStatus) {
		this.nightStatus = nightStatus;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMaxIcon() {
		return maxIcon;
	}

	public void setMaxIcon(int maxIcon) {
		this.maxIcon = maxIcon;
	}

	public int getMinIcon() {
		return minIcon;
	}

	public void setMinIcon(int minIcon) {
		this.minIcon = minIcon;
	}
}
