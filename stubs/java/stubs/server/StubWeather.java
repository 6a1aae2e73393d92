/*
 * Stand-in for the app's weather server (a small replacement that serves UP's paths): the weather
 * itself. Observations and 7-day forecasts are worked out by code, deterministically from a place's
 * id, position and the date, so a city keeps the same weather for a day and the forecast for
 * tomorrow is tomorrow's weather. Icon codes stay within 0..41 (the app's icon arrays).
 */
package stubs.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class StubWeather {

	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final DateTimeFormatter TIME14 = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	static final DateTimeFormatter DAY8 = DateTimeFormatter.ofPattern("yyyyMMdd");

	/** 天气现象代码 → 名称（只用到其中几种，代码都在 0..41 之内） */
	private static final String[] NAME = new String[42];
	static {
		NAME[0] = "晴"; NAME[1] = "多云"; NAME[2] = "阴"; NAME[3] = "阵雨"; NAME[4] = "雷阵雨";
		NAME[7] = "小雨"; NAME[8] = "中雨"; NAME[9] = "大雨"; NAME[14] = "小雪"; NAME[18] = "雾";
	}
	/** 四川盆地各月平均气温 */
	private static final int[] MEAN = {7, 9, 14, 19, 23, 25, 27, 27, 23, 18, 13, 8};
	private static final String[] DIRS = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
	private static final String[] WEEK = {"一", "二", "三", "四", "五", "六", "日"};
	private static final String[] STEM = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
	private static final String[] BRANCH = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

	/** 一天的预报 */
	static final class Day {
		LocalDate date;
		int code1, code2, high, low;
	}

	/** 某一整点的实况 */
	static final class Obs {
		int code, temp, humidity, aqi, windDir;
		double windSpeed, rain, dayRain, press;
	}

	private StubWeather() {
	}

	static String name(int code) {
		return NAME[code];
	}

	static boolean isRain(int code) {
		return code == 3 || code == 4 || code == 7 || code == 8 || code == 9;
	}

	static LocalDateTime now() {
		return LocalDateTime.now(ZONE);
	}

	/** 海拔修正：川西高原明显偏冷 */
	private static double altitudeOffset(double lng) {
		return lng < 102.5 ? -10 : lng < 103.2 ? -5 : 0;
	}

	static Day day(String key, double lng, LocalDate date) {
		Random r = new Random(key.hashCode() * 1000003L + date.toEpochDay());
		double mean = MEAN[date.getMonthValue() - 1] + altitudeOffset(lng);
		boolean summer = date.getMonthValue() >= 5 && date.getMonthValue() <= 9;
		int x = r.nextInt(100);
		int code = x < 25 ? 0 : x < 55 ? 1 : x < 70 ? 2 : x < 80 ? (summer ? 4 : 3) : x < 90 ? 7 : x < 95 ? 8 : x < 98 ? 9 : (summer ? 3 : 18);
		if (mean < 4 && isRain(code)) code = 14;
		Day d = new Day();
		d.date = date;
		d.code1 = code;
		d.code2 = isRain(code) || code == 14 ? (r.nextBoolean() ? code : 2) : (code == 0 ? (r.nextBoolean() ? 0 : 1) : 1);
		d.high = (int) Math.round(mean + 4 + r.nextInt(5) - 2 - (isRain(code) ? 3 : 0));
		d.low = (int) Math.round(mean - 4 + r.nextInt(3) - 1);
		if (d.high < d.low + 2) d.high = d.low + 2;
		return d;
	}

	static List<Day> week(String key, double lng, LocalDate from) {
		List<Day> list = new ArrayList<Day>();
		for (int i = 0; i < 7; i++) list.add(day(key, lng, from.plusDays(i)));
		return list;
	}

	/** 实况：天气跟随 key（城市）的当天预报，obsKey（站点）决定各站自己的起伏 */
	static Obs obs(String key, String obsKey, double lng, LocalDateTime t) {
		Day d = day(key, lng, t.toLocalDate());
		int h = t.getHour();
		Random r = new Random(obsKey.hashCode() * 7919L + t.toLocalDate().toEpochDay() * 24 + h);
		Obs o = new Obs();
		o.code = h >= 6 && h < 18 ? d.code1 : d.code2;
		double shape = (Math.cos(2 * Math.PI * (h - 14) / 24.0) + 1) / 2;
		o.temp = (int) Math.round(d.low + (d.high - d.low) * shape);
		o.humidity = Math.min(100, 55 + (isRain(o.code) ? 25 : 0) + (o.code == 18 ? 30 : 0) + r.nextInt(16));
		o.windSpeed = Math.round((0.5 + r.nextInt(55) / 10.0) * 10) / 10.0;
		o.windDir = r.nextInt(8);
		o.rain = isRain(o.code) ? r.nextInt(30) / 10.0 : 0;
		o.dayRain = isRain(d.code1) || isRain(d.code2) ? Math.round((1 + r.nextInt(200) / 10.0) * 10) / 10.0 : 0;
		o.press = Math.round((1013 - (lng < 102.5 ? 2800 : lng < 103.2 ? 1200 : 500) / 8.3 + r.nextInt(60) / 10.0) * 10) / 10.0;
		o.aqi = 30 + r.nextInt(130);
		return o;
	}

	static int windLevel(double speed) {
		double[] limit = {0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9};
		for (int i = 0; i < limit.length; i++) if (speed < limit[i]) return i;
		return 7;
	}

	static String quality(int aqi) {
		return aqi <= 50 ? "优" : aqi <= 100 ? "良" : aqi <= 150 ? "轻度污染" : "中度污染";
	}

	static String dayText(Day d) {
		return d.code1 == d.code2 ? NAME[d.code1] : NAME[d.code1] + "转" + NAME[d.code2];
	}

	/** 日出日落（当地北京时间 HH:mm），按赤纬和时差近似计算 */
	static String[] sun(double lat, double lng, LocalDate date) {
		int n = date.getDayOfYear();
		double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + n) / 365.0));
		double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
		double hDeg = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH))));
		double b = 2 * Math.PI * (n - 81) / 364.0;
		double eot = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
		double noon = 12 * 60 - (lng - 120) * 4 - eot;
		return new String[] {hhmm(noon - hDeg * 4), hhmm(noon + hDeg * 4)};
	}

	private static String hhmm(double minutes) {
		int m = (int) Math.round(minutes);
		return String.format("%02d:%02d", m / 60, m % 60);
	}

	/** 时间信息：time/issue_time 为 14 位 */
	static Map<String, Object> timeInfo(LocalDateTime now) {
		LocalDateTime hour = now.withMinute(0).withSecond(0).withNano(0);
		LocalDateTime issue = now.getHour() >= 20 ? now.toLocalDate().atTime(20, 0) : now.getHour() >= 8 ? now.toLocalDate().atTime(8, 0)
				: now.toLocalDate().minusDays(1).atTime(20, 0);
		LocalDate d = now.toLocalDate();
		int year = d.getMonthValue() == 1 || (d.getMonthValue() == 2 && d.getDayOfMonth() < 4) ? d.getYear() - 1 : d.getYear();
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("time", hour.format(TIME14));
		m.put("nongli_year", STEM[Math.floorMod(year - 4, 10)] + BRANCH[Math.floorMod(year - 4, 12)] + "年");
		m.put("issue_time", issue.format(TIME14));
		m.put("montor_festival", festival(d));
		m.put("week", "星期" + WEEK[d.getDayOfWeek().getValue() - 1]);
		return m;
	}

	private static String festival(LocalDate d) {
		String md = d.format(DateTimeFormatter.ofPattern("MMdd"));
		return md.equals("0101") ? "元旦" : md.equals("0501") ? "劳动节" : md.equals("0601") ? "儿童节" : md.equals("1001") ? "国庆节" : "";
	}

	/** 实况与今日预报（zdsk），字段为 F0、地图、路线、景区所读的并集，全是字符串 */
	static Map<String, Object> zdsk(String key, String obsKey, double lat, double lng, LocalDateTime now) {
		Day d = day(key, lng, now.toLocalDate());
		Obs o = obs(key, obsKey, lng, now);
		String[] sun = sun(lat, lng, now.toLocalDate());
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("temperature", o.temp + "");
		m.put("sory_temp", (int) Math.round(o.temp - o.windSpeed * 0.7 + (o.humidity - 50) * 0.05) + "");
		m.put("three_status", NAME[o.code]);
		m.put("four_status", NAME[o.code]);
		m.put("humidity", o.humidity + "");
		m.put("press", o.press + "");
		m.put("rain", o.rain + "");
		m.put("day_rain", o.dayRain + "");
		m.put("wind", windLevel(o.windSpeed) + "级");
		m.put("wind_speed", o.windSpeed + "");
		m.put("wind_direction", (o.windDir * 45) + "");
		m.put("wind_direction_cn", DIRS[o.windDir]);
		m.put("air_aqi", o.aqi + "");
		m.put("air_qality", quality(o.aqi));
		m.put("pm", (int) (o.aqi * 0.7) + "");
		m.put("one_code", d.code1 + "");
		m.put("two_code", d.code2 + "");
		m.put("one_status", NAME[d.code1]);
		m.put("two_status", NAME[d.code2]);
		m.put("forecastTemp", d.low + "~" + d.high);
		m.put("max_forecastTemp", d.high + "");
		m.put("min_forecastTemp", d.low + "");
		m.put("title", "今天白天" + NAME[d.code1] + "，夜间" + NAME[d.code2] + "，" + d.low + "~" + d.high + "℃");
		m.put("sunset_one", sun[0]);
		m.put("sunset_two", sun[1]);
		String outlook = "未来12小时" + (now.getHour() < 12 ? NAME[d.code1] : NAME[d.code2]) + "，气温" + d.low + "~" + d.high + "℃，" + DIRS[o.windDir]
				+ windLevel(o.windSpeed) + "级";
		m.put("content", outlook);
		m.put("fine_forecast", outlook);
		return m;
	}

	static List<Map<String, Object>> forecast(String key, double lng, LocalDate from) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Day d : week(key, lng, from)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("date", d.date.format(DAY8));
			m.put("week", WEEK[d.date.getDayOfWeek().getValue() - 1]);
			m.put("one_code", d.code1 + "");
			m.put("two_code", d.code2 + "");
			m.put("one_code_cn", NAME[d.code1]);
			m.put("two_code_cn", NAME[d.code2]);
			m.put("tree_code_cn", dayText(d));
			m.put("highest", d.high + "");
			m.put("lowest", d.low + "");
			list.add(m);
		}
		return list;
	}

	/** 生活指数：app 只显示 1,3,5,9,13 五类，且需要正好五条 */
	static List<Map<String, Object>> lifeIndex(String key, double lng, LocalDateTime now) {
		Day d = day(key, lng, now.toLocalDate());
		Day next = day(key, lng, now.toLocalDate().plusDays(1));
		double mid = (d.high + d.low) / 2.0;
		boolean wet = isRain(d.code1) || isRain(d.code2) || d.code1 == 14;
		String dress = mid >= 28 ? "炎热" : mid >= 22 ? "舒适" : mid >= 16 ? "较舒适" : mid >= 10 ? "较冷" : mid >= 3 ? "冷" : "寒冷";
		String cold = d.high - d.low >= 10 || mid < 10 ? "较易发" : "少发";
		String sport = wet ? "较不宜" : mid >= 32 ? "较不宜" : "适宜";
		String uv = d.code1 == 0 ? (mid >= 20 ? "强" : "中等") : d.code1 <= 2 ? "弱" : "最弱";
		String wash = wet || isRain(next.code1) ? "不宜" : "适宜";
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(index("1", "穿衣指数", dress, mid < 16 ? "天气偏凉，建议穿外套或毛衣。" : "天气较暖，可穿单衣或短袖。"));
		list.add(index("3", "感冒指数", cold, cold.equals("少发") ? "各项气象条件适宜，感冒机率较低。" : "昼夜温差较大，注意适时增减衣物。"));
		list.add(index("5", "运动指数", sport, sport.equals("适宜") ? "天气不错，适合户外运动。" : "建议在室内进行低强度运动。"));
		list.add(index("9", "紫外线指数", uv, uv.equals("强") ? "外出请涂擦防晒霜。" : "紫外线辐射较弱，无需特别防护。"));
		list.add(index("13", "洗车指数", wash, wash.equals("适宜") ? "未来两天无雨，适宜洗车。" : "近期有降水，不宜洗车。"));
		return list;
	}

	private static Map<String, Object> index(String type, String title, String attracted, String suggest) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", type);
		m.put("type", type);
		m.put("title", title);
		m.put("attracted", attracted);
		m.put("suggest", suggest);
		return m;
	}
}
