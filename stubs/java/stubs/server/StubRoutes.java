/*
 * Stand-in for the app's weather server (a small replacement that serves UP's paths): the replies
 * of the 30 paths under /scqjqx, built from the store and the generated weather. Replies never
 * carry JSON null (Gson leaves null out), lists are [] when empty, times have 14 digits.
 * Subscription-gated replies (map layers, station detail, videos) carry "003" in customized and
 * no data for an unpaid device, "" and the data for a paid one.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.server.StubStore.City;
import stubs.server.StubStore.Photo;
import stubs.server.StubStore.Station;

final class StubRoutes {

	private static final int PAGE_SIZE = 10;
	private final StubStore store;

	StubRoutes(StubStore store) {
		this.store = store;
	}

	/** The reply for a path, or null for a path the server does not have. */
	Map<String, Object> handle(StubServer.Req q) throws Exception {
		String token = q.get("token");
		LocalDateTime now = StubWeather.now();
		switch (q.path) {
			case "/deviceinfos/saveDeviceInfos":
				return map("success", true, "update", false, "msg", "001", "token", store.register(q.fields), "display_time",
						store.seed.get("display_time").getAsInt());
			case "/userservice/service":
				return map("success", true, "update", false, "customized", store.customized(token), "prompt", "");
			case "/userservice/FreeAdmission":
				// 激活申请只记录下来，状态不变（付费与否只由测试设置）
				store.requestActivation(token);
				return map("success", true, "msg", "激活申请已提交", "customized", store.customized(token), "prompt", "");
			case "/deviceinfos/isNewVersion":
				return version(q);
			case "/sys/uploadLog":
				return uploadLog(q);
			case "/advertising/query":
				return ads(q);
			case "/cityweather/forecast":
				return forecast(q, now);
			case "/background/image":
				return background(q, now);
			case "/deviceinfos/addCity":
				return addCity(q, token);
			case "/deviceinfos/queryHotCity":
				return hotCities();
			case "/deviceinfos/mapBrowse":
				store.mapBrowse(token);
				return map("success", true);
			case "/cityweather/document":
				City wc = store.cities.get(q.get("station"));
				return map("success", true, "update", false, "datas", "yjxh".equals(q.get("type")) && wc != null ? warnings(q, wc) : list());
			case "/cityweather/quanGuoWeather":
				return quanGuoWeather(q, token, now);
			case "/cityweather/queryTheSurrounding":
				return surrounding(q, token, now);
			case "/image/image":
				return rainImages(q, token, now);
			case "/cityweather/quanGuo":
				return route(q, now);
			case "/cityweather/queryWeather":
				return stationWeather(q, token, now);
			case "/trafficqx/queryTraffic":
				return traffic(q, now);
			case "/beautyimage/queryActivitInfo":
				return photos(q);
			case "/beautyimage/UploadText":
				return uploadText(q, token, now);
			case "/beautyimage/addImageFile":
				return uploadImage(q, now);
			case "/beautyimage/findByContent":
				return photoItem(q, token);
			case "/beautyimage/addPraise":
				return praise(q, token);
			case "/beautyimage/addContent":
				return addComment(q, token, now);
			case "/voide/queryLife":
				return life(q);
			case "/voide/query":
				return videoHome(q, token);
			case "/voide/columnQuery":
				return videoColumn(q, token);
			case "/voide/titleQuery":
				return videoSearch(q, token);
			case "/deviceinfos/svaeOpinion":
				if (q.get("content").trim().length() == 0) return map("success", false, "msg", "反馈内容为空", "error", "反馈内容为空");
				store.addOpinion(token, q.fields);
				return map("success", true, "update", false, "msg", "意见已收到", "error", "");
			case "/deviceinfos/pushTime":
				store.savePush(token, q.fields);
				return map("success", token.length() > 0, "update", false, "msg", "", "error", "");
			default:
				return null;
		}
	}

	// ---- helpers ----

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static List<Object> list() {
		return new ArrayList<Object>();
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static double dbl(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Absolute URL of a file in stubserver/files (or an upload) on the host the request came to. */
	static String url(StubServer.Req q, String file) {
		return file == null || file.length() == 0 ? "" : q.base + "/files/" + file;
	}

	/** One page of a list; puts pageBean into the reply. */
	static <T> List<T> page(List<T> all, StubServer.Req q, Map<String, Object> reply) {
		int pageNum = Math.max(1, num(q.get("pageNum"), 1));
		int totalPage = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		int first = (pageNum - 1) * PAGE_SIZE;
		reply.put("pageBean", map("pageNum", pageNum, "pageSize", PAGE_SIZE, "totalPage", totalPage, "totalRow", all.size(), "firstResult", first));
		return first >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(first, Math.min(all.size(), first + PAGE_SIZE)));
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Gated reply: customized "003" and empty data when the device has not paid. */
	private Map<String, Object> gated(String token, String dataKey, Object data) {
		boolean paid = "001".equals(store.customized(token));
		return map("success", true, "update", false, "customized", paid ? "" : "003", "prompt", "", dataKey, paid ? data : list());
	}

	private static Map<String, Object> cityInfo(City c) {
		return map("name", c.name, "station", c.station, "id", c.id, "longitude", c.lng + "", "latitude", c.lat + "");
	}

	/** The weather of a city or a station in the shape of the map/route beans. */
	private Map<String, Object> weatherItem(String key, String obsKey, double lat, double lng, int level, Map<String, Object> cityinfo,
			LocalDateTime now) {
		return map("level", level, "cityinfo", cityinfo, "zdsk", StubWeather.zdsk(key, obsKey, lat, lng, now), "time", StubWeather.timeInfo(now));
	}

	private Map<String, Object> cityItem(City c, LocalDateTime now) {
		return weatherItem(c.id, c.id, c.lat, c.lng, c.level == 1 ? 1 : 2, cityInfo(c), now);
	}

	private Map<String, Object> stationItem(Station s, LocalDateTime now) {
		Map<String, Object> info = map("name", s.name, "station", s.id, "id", s.cityId, "longitude", s.lng + "", "latitude", s.lat + "");
		return weatherItem(s.cityId, s.level <= 2 ? s.cityId : s.id, s.lat, s.lng, s.level, info, now);
	}

	private City nearestCity(double lat, double lng) {
		City best = null;
		for (City c : store.cities.values()) if (best == null || km(lat, lng, c.lat, c.lng) < km(lat, lng, best.lat, best.lng)) best = c;
		return best;
	}

	// ---- device, version, logs, ads ----

	private Map<String, Object> version(StubServer.Req q) throws Exception {
		boolean component = "component".equals(q.get("mobile"));
		JsonObject v = store.seed.getAsJsonObject(component ? "live_component" : "app");
		int latest = v.get("version").getAsInt();
		boolean newer = num(q.get("version"), 0) < latest;
		String file = StubStore.str(v, "file");
		Map<String, Object> m = map("success", true, "update", newer, "url", newer ? url(q, file) : "", "msg", newer ? StubStore.str(v, "msg") : "");
		if (component) {
			m.put("live_component_version", latest);
			m.put("live_component_size", (long) StubStore.resource("files/" + file).length);
		}
		return m;
	}

	private Map<String, Object> uploadLog(StubServer.Req q) {
		StubServer.Part f = q.files.get("file");
		if (f == null) return map("success", false, "msg", "没有文件");
		store.addUpload(new StubStore.Upload(q.path, "file", f.fileName, f.bytes, new LinkedHashMap<String, String>(q.fields)));
		return map("success", true, "msg", "");
	}

	private Map<String, Object> ads(StubServer.Req q) {
		JsonObject ads = store.seed.getAsJsonObject("ads");
		List<Object> datas = list();
		for (JsonElement e : StubStore.arr(ads, "items")) {
			JsonObject o = e.getAsJsonObject();
			datas.add(map("time", StubStore.str(o, "time"), "url", url(q, StubStore.str(o, "url")), "image", url(q, StubStore.str(o, "image"))));
		}
		return map("success", true, "update", false, "msg", "", "roll_time", ads.get("roll_time").getAsInt(), "datas", datas);
	}

	// ---- cities and weather ----

	private List<Object> warnings(StubServer.Req q, City c) {
		List<Object> list = list();
		for (JsonElement e : StubStore.arr(store.seed, "warnings")) {
			JsonObject o = e.getAsJsonObject();
			String city = StubStore.str(o, "city");
			if (!city.equals(c.id) && !city.equals(c.cityCode)) continue;
			list.add(map("state", "1", "type", StubStore.str(o, "type"), "time", StubStore.str(o, "time"), "url", url(q, StubStore.str(o, "file")),
					"title", StubStore.str(o, "title"), "file_type", StubStore.str(o, "file_type"), "content", StubStore.str(o, "content"),
					"longitude", c.lng + "", "latitude", c.lat + ""));
		}
		return list;
	}

	private static boolean wanted(StubServer.Req q, String flag) {
		return !"false".equals(q.get(flag));
	}

	private Map<String, Object> forecast(StubServer.Req q, LocalDateTime now) {
		City c = store.cities.get(q.get("cityid"));
		if (c == null) return map("success", false, "update", false, "status", "", "msg", "城市不存在");
		Map<String, Object> z = StubWeather.zdsk(c.id, c.id, c.lat, c.lng, now);
		List<StubWeather.Day> days = StubWeather.week(c.id, c.lng, now.toLocalDate());
		StubWeather.Day d = days.get(0);
		String todayText = StubWeather.dayText(d);
		Map<String, Object> m = map("success", true, "update", false, "status", "");
		if (wanted(q, "time")) m.put("time", StubWeather.timeInfo(now));
		m.put("bofang", c.name + "，今天" + todayText + "，" + d.low + "到" + d.high + "摄氏度，当前气温" + z.get("temperature") + "摄氏度，"
				+ z.get("wind_direction_cn") + z.get("wind") + "。");
		m.put("fenxiang", c.name + " " + todayText + " " + d.low + "~" + d.high + "℃，当前" + z.get("temperature") + "℃，湿度" + z.get("humidity") + "%");
		m.put("info", map("url", "", "title", "", "file_type", "", "content", ""));
		// 天气解读和降水图是四川省的产品，只有四川的城市有
		boolean sichuan = "四川".equals(c.province);
		if (wanted(q, "doc") && sichuan) {
			String[] label = {"今天", "明天", "后天"};
			StringBuilder sb = new StringBuilder("未来三天：");
			for (int i = 0; i < 3; i++) {
				StubWeather.Day x = days.get(i);
				sb.append(label[i]).append(StubWeather.dayText(x)).append("，").append(x.low).append("~").append(x.high).append("℃").append(i < 2 ? "；" : "。");
			}
			m.put("doc", map("content", sb.toString(), "time", StubWeather.timeInfo(now).get("issue_time"), "url", "", "title", "未来三天天气",
					"file_type", "text"));
		}
		List<Object> images = list();
		for (JsonElement e : sichuan ? StubStore.arr(store.seed, "rain_images") : new JsonArray()) {
			JsonObject o = e.getAsJsonObject();
			images.add(map("url", url(q, StubStore.str(o, "image")), "title", StubStore.str(o, "title")));
		}
		m.put("image", images);
		if (wanted(q, "cityinfo")) m.put("cityinfo", cityInfo(c));
		if (wanted(q, "zdsk")) m.put("zdsk", z);
		if (wanted(q, "forecast")) m.put("forecast", StubWeather.forecast(c.id, c.lng, now.toLocalDate()));
		if (wanted(q, "sk")) {
			m.put("sk", Collections.singletonList(map("time", StubWeather.timeInfo(now).get("time"), "press", z.get("press"), "rain", z.get("rain"),
					"humidity", z.get("humidity"), "wind", z.get("wind"), "station", c.station, "temperature", z.get("temperature"),
					"wind_direction", z.get("wind_direction"), "wind_speed", z.get("wind_speed"), "wind_direction_cn", z.get("wind_direction_cn"))));
		}
		if (wanted(q, "lifeindex")) m.put("lifeindex", StubWeather.lifeIndex(c.id, c.lng, now));
		if (wanted(q, "warn")) m.put("warn", warnings(q, c));
		return m;
	}

	/** 背景图按当前天气选：晴、多云/阴、雨、雪/雾 */
	private Map<String, Object> background(StubServer.Req q, LocalDateTime now) {
		City c = store.cities.get(q.get("city_id"));
		if (c == null) return map("success", false, "update", false, "url", "", "msg", "城市不存在", "error", "城市不存在");
		int code = StubWeather.obs(c.id, c.id, c.lng, now).code;
		int bg = code == 0 ? 0 : code <= 2 ? 1 : StubWeather.isRain(code) ? 2 : 3;
		return map("success", true, "update", false, "url", url(q, "bg_" + bg + ".png"), "msg", "", "error", "");
	}

	private Map<String, Object> addCity(StubServer.Req q, String token) {
		List<String> ids = new ArrayList<String>();
		try {
			for (JsonElement e : JsonParser.parseString(q.get("json")).getAsJsonObject().getAsJsonArray("key")) {
				ids.add(StubStore.str(e.getAsJsonObject(), "id"));
			}
		} catch (Exception e) {
			return map("success", false, "msg", "json 格式错误");
		}
		store.bindCities(token, q.get("type"), ids);
		return map("success", true, "msg", "");
	}

	private Map<String, Object> hotCities() {
		List<Object> datas = list();
		for (JsonElement e : StubStore.arr(store.seed, "hot_cities")) {
			City c = store.cities.get(e.getAsString());
			if (c != null) datas.add(map("name", c.name, "id", c.id, "status", "", "station", c.station));
		}
		return map("success", true, "update", false, "msg", "", "datas", datas);
	}

	/** status 2: 周边城市（按距离，不收费）；1: 全省城市；其他: 全部城市（后两者为定制内容） */
	private Map<String, Object> quanGuoWeather(StubServer.Req q, String token, LocalDateTime now) {
		final double lat = dbl(q.get("latitude"), 30.67), lng = dbl(q.get("longitude"), 104.06);
		List<City> chosen = new ArrayList<City>();
		String status = q.get("status");
		if ("2".equals(status)) {
			for (City c : store.cities.values()) if (km(lat, lng, c.lat, c.lng) <= 150) chosen.add(c);
			Collections.sort(chosen, new Comparator<City>() {
				@Override
				public int compare(City a, City b) {
					return Double.compare(km(lat, lng, a.lat, a.lng), km(lat, lng, b.lat, b.lng));
				}
			});
			if (chosen.size() > 30) chosen = chosen.subList(0, 30);
		} else {
			City self = store.cities.get(q.get("station"));
			if (self == null) self = nearestCity(lat, lng);
			for (City c : store.cities.values()) if (!"1".equals(status) || c.province.equals(self.province)) chosen.add(c);
		}
		List<Object> datas = list();
		for (City c : chosen) datas.add(cityItem(c, now));
		if ("2".equals(status)) return map("success", true, "update", false, "customized", "", "datas", datas);
		return gated(token, "datas", datas);
	}

	/** 加密站：给定位置 120 公里内的站点，按距离 */
	private Map<String, Object> surrounding(StubServer.Req q, String token, LocalDateTime now) {
		final double lat = dbl(q.get("latitude"), 30.67), lng = dbl(q.get("longitude"), 104.06);
		List<Station> near = new ArrayList<Station>();
		for (Station s : store.stations.values()) if (km(lat, lng, s.lat, s.lng) <= 120) near.add(s);
		Collections.sort(near, new Comparator<Station>() {
			@Override
			public int compare(Station a, Station b) {
				return Double.compare(km(lat, lng, a.lat, a.lng), km(lat, lng, b.lat, b.lng));
			}
		});
		List<Object> datas = list();
		for (Station s : near.size() > 80 ? near.subList(0, 80) : near) datas.add(stationItem(s, now));
		return gated(token, "datas", datas);
	}

	/** 雨量图：1 上一小时，2 今日累计，3 昨日 */
	private Map<String, Object> rainImages(StubServer.Req q, String token, LocalDateTime now) {
		LocalDateTime hour = now.withMinute(0).withSecond(0).withNano(0);
		String[] times = {hour.minusHours(1).format(StubWeather.TIME14), hour.format(StubWeather.TIME14),
				now.toLocalDate().minusDays(1).atTime(20, 0).format(StubWeather.TIME14)};
		List<Object> datas = list();
		JsonArray imgs = StubStore.arr(store.seed, "rain_images");
		for (int i = 0; i < 3; i++) {
			datas.add(map("id", i + 1, "time", times[i], "url", url(q, StubStore.str(imgs.get(i).getAsJsonObject(), "image"))));
		}
		return gated(token, "datas", datas);
	}

	/** 路线天气：每个以 ; 分隔的代码一项，顺序不变 */
	private Map<String, Object> route(StubServer.Req q, LocalDateTime now) {
		List<Object> datas = list();
		for (String code : q.get("station").split(";")) {
			code = code.trim();
			if (code.length() == 0) continue;
			City c = store.cities.get(code);
			datas.add(c != null ? cityItem(c, now) : map("level", 0, "cityinfo", map("name", "", "station", "", "id", code)));
		}
		return map("success", true, "update", false, "customized", "", "datas", datas);
	}

	private Map<String, Object> stationWeather(StubServer.Req q, String token, LocalDateTime now) {
		String id = q.get("station");
		Station s = store.stations.get(id);
		if (s == null && store.cities.containsKey(id)) s = store.stations.get(store.cities.get(id).station);
		if (s == null) return map("success", false, "update", false, "customized", "", "msg", "站点不存在", "datas", list());
		return gated(token, "datas", Collections.singletonList(stationItem(s, now)));
	}

	// ---- travel ----

	private Map<String, Object> spot(StubServer.Req q, JsonObject o, LocalDateTime now) {
		City c = store.cities.get(StubStore.str(o, "city"));
		String key = c != null ? c.id : StubStore.str(o, "name");
		double lat = o.get("lat").getAsDouble(), lng = o.get("lng").getAsDouble();
		List<Object> images = list();
		for (JsonElement e : StubStore.arr(o, "images")) images.add(map("thum_image", url(q, e.getAsString()), "image", url(q, e.getAsString())));
		List<Object> near = list();
		for (JsonElement e : StubStore.arr(o, "near")) {
			JsonObject n = e.getAsJsonObject();
			near.add(map("content", StubStore.str(n, "content"), "time", StubStore.str(n, "time"), "url", url(q, StubStore.str(n, "file")),
					"image", url(q, StubStore.str(n, "thumb")), "title", StubStore.str(n, "title"), "file_type", StubStore.str(n, "file_type"),
					"thum_image", url(q, StubStore.str(n, "thumb"))));
		}
		JsonArray imgs = StubStore.arr(o, "images");
		return map("longitude", lng + "", "latitude", lat + "", "url", imgs.size() > 0 ? url(q, imgs.get(0).getAsString()) : "", "suggest", "",
				"voide", url(q, StubStore.str(o, "voide")), "voide_image", url(q, StubStore.str(o, "voide_image")), "name", StubStore.str(o, "name"),
				"content", StubStore.str(o, "content"), "video_type", StubStore.str(o, "video_type"), "visit_url", url(q, StubStore.str(o, "visit_url")),
				"file_type", StubStore.str(o, "file_type"), "level", o.get("level").getAsInt(),
				"forecast", StubWeather.forecast(key, lng, now.toLocalDate()), "image", images, "scenic_near", near,
				"zdsk", StubWeather.zdsk(key, key, lat, lng, now));
	}

	/** 景区列表（station 为城市 id 时只列该市的）；带 title 时按名称包含搜索，title 为空时搜不到 */
	private Map<String, Object> traffic(StubServer.Req q, LocalDateTime now) {
		JsonObject scenic = store.seed.getAsJsonObject("scenic");
		String title = q.get("title").trim(), station = q.get("station");
		boolean search = q.fields.containsKey("title");
		List<JsonObject> all = new ArrayList<JsonObject>();
		List<Object> info = list();
		for (JsonElement e : StubStore.arr(scenic, "spots")) {
			JsonObject o = e.getAsJsonObject();
			String city = StubStore.str(o, "city");
			if (o.has("carousel") && o.get("carousel").getAsBoolean()) info.add(spot(q, o, now));
			if (search ? title.length() > 0 && StubStore.str(o, "name").contains(title)
					: station.length() == 0 || station.equals(city) || station.equals(store.parentOf(city))) all.add(o);
		}
		Map<String, Object> m = map("success", true, "rollTime", scenic.get("roll_time").getAsInt(), "info", info);
		List<Object> data = list();
		for (JsonObject o : page(all, q, m)) data.add(spot(q, o, now));
		m.put("data", data);
		return m;
	}

	// ---- photos ----

	private Map<String, Object> photos(StubServer.Req q) {
		Map<String, Object> m = map("success", true);
		List<Object> datas = list();
		for (Photo p : page(store.photos(q.get("station")), q, m)) {
			datas.add(map("width", p.width, "height", p.height, "address", p.address, "id", p.id, "content", p.content, "time", p.time,
					"image", url(q, p.image), "thnum_image", url(q, p.image), "longitude", p.lng, "latitude", p.lat));
		}
		m.put("datas", datas);
		return m;
	}

	private Map<String, Object> uploadText(StubServer.Req q, String token, LocalDateTime now) {
		JsonObject o;
		try {
			o = JsonParser.parseString(q.get("json")).getAsJsonObject();
		} catch (Exception e) {
			return map("success", false, "id", list());
		}
		Photo p = store.newPhoto();
		p.cityId = StubStore.str(o, "cityId");
		p.address = StubStore.str(o, "address");
		p.content = StubStore.str(o, "content");
		p.lng = StubStore.str(o, "longitude");
		p.lat = StubStore.str(o, "latitude");
		p.name = StubStore.nickname(token);
		p.time = now.format(StubWeather.TIME14);
		City c = store.cities.get(p.cityId);
		if (c != null) {
			Map<String, Object> z = StubWeather.zdsk(c.id, c.id, c.lat, c.lng, now);
			p.weather = z.get("three_status") + " " + z.get("temperature") + "℃";
		} else {
			p.weather = "";
		}
		return map("success", true, "id", Collections.singletonList(map("id", p.id)));
	}

	private Map<String, Object> uploadImage(StubServer.Req q, LocalDateTime now) throws Exception {
		Photo p = store.photo(q.get("id"));
		StubServer.Part f = q.files.get("file");
		if (p == null || f == null) return map("success", false, "id", list());
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(f.bytes));
		if (img == null) return map("success", false, "id", list());
		String ext = f.fileName.lastIndexOf('.') >= 0 ? f.fileName.substring(f.fileName.lastIndexOf('.')) : ".jpg";
		String name = "upload/" + p.id + ext;
		store.putFile(name, f.bytes);
		store.addUpload(new StubStore.Upload(q.path, "file", f.fileName, f.bytes, new LinkedHashMap<String, String>(q.fields)));
		synchronized (store) {
			p.width = img.getWidth();
			p.height = img.getHeight();
			p.time = now.format(StubWeather.TIME14);
			p.image = name;
		}
		return map("success", true, "id", Collections.singletonList(map("id", p.id)));
	}

	private Map<String, Object> photoItem(StubServer.Req q, String token) {
		Photo p = store.photo(q.get("id"));
		Map<String, Object> m = map("success", p != null && p.image.length() > 0);
		if (!(Boolean) m.get("success")) {
			m.put("info", list());
			m.put("datas", list());
			return m;
		}
		synchronized (store) {
			m.put("status", p.likedBy.contains(token) ? 2 : 1);
			m.put("info", Collections.singletonList(map("address", p.address, "name", p.name, "time", p.time, "weather", p.weather,
					"thnum_image", url(q, p.image), "prainse", p.prainse, "browse", p.browse)));
			List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>(p.comments);
			Collections.reverse(comments);
			m.put("datas", page(comments, q, m));
		}
		return m;
	}

	/** status 2 浏览 +1；status 1 点赞，每台设备一次 */
	private Map<String, Object> praise(StubServer.Req q, String token) {
		Photo p = store.photo(q.get("id"));
		if (p == null) return map("success", false, "error", "图片不存在");
		synchronized (store) {
			if (!"1".equals(q.get("status"))) {
				p.browse++;
				return map("success", true, "error", "");
			}
			if (p.likedBy.contains(token)) return map("success", false, "error", "您已经赞过了");
			p.likedBy.add(token);
			p.prainse++;
		}
		return map("success", true, "error", "点赞成功");
	}

	private Map<String, Object> addComment(StubServer.Req q, String token, LocalDateTime now) {
		Photo p = store.photo(q.get("id"));
		String content = q.get("content").trim();
		if (p == null || content.length() == 0) return map("success", false);
		synchronized (store) {
			p.comments.add(StubStore.comment(StubStore.nickname(token), content, now.format(StubWeather.TIME14)));
		}
		return map("success", true);
	}

	// ---- life and video ----

	private Map<String, Object> life(StubServer.Req q) {
		String city = q.get("station"), parent = store.parentOf(city);
		List<Object> own = list(), general = list();
		for (JsonElement e : StubStore.arr(store.seed, "life")) {
			JsonObject o = e.getAsJsonObject();
			JsonArray cities = StubStore.arr(o, "cities");
			boolean mine = false;
			for (JsonElement c : cities) mine |= c.getAsString().equals(city) || c.getAsString().equals(parent);
			if (!mine && cities.size() > 0) continue;
			String image = url(q, StubStore.str(o, "image"));
			(mine ? own : general).add(map("content", StubStore.str(o, "content"), "time", StubStore.str(o, "time"), "url", url(q, StubStore.str(o, "file")),
					"thumImg", image, "image", image, "title", StubStore.str(o, "title"), "file_type", StubStore.str(o, "file_type")));
		}
		own.addAll(general);
		return map("success", true, "update", false, "msg", "", "datas", own);
	}

	private Map<String, Object> video(StubServer.Req q, JsonObject v) {
		List<Object> images = list();
		for (JsonElement e : StubStore.arr(v, "images")) images.add(map("url", url(q, e.getAsString())));
		return map("id", StubStore.str(v, "id"), "url", url(q, StubStore.str(v, "url")), "station", StubStore.str(v, "station"), "name", StubStore.str(v, "name"),
				"title", StubStore.str(v, "name"), "image", url(q, StubStore.str(v, "image")), "status", StubStore.str(v, "status"),
				"file_type", StubStore.str(v, "file_type"), "time", StubStore.str(v, "time"), "video_type", StubStore.str(v, "video_type"), "images", images);
	}

	/** Videos of a column (and of one of its stations when station is not null). */
	private List<JsonObject> videos(String column, String station) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : StubStore.arr(store.seed, "videos")) {
			JsonObject v = e.getAsJsonObject();
			if ((column == null || StubStore.str(v, "column").equals(column)) && (station == null || StubStore.str(v, "station").equals(station))) list.add(v);
		}
		return list;
	}

	private Map<String, Object> group(StubServer.Req q, String id, String type, String title, List<JsonObject> vids, int show) {
		int online = 0;
		for (JsonObject v : vids) if ("1".equals(StubStore.str(v, "status"))) online++;
		List<Object> voide = list();
		for (JsonObject v : vids.size() > show ? vids.subList(0, show) : vids) voide.add(video(q, v));
		return map("roll_time", 0, "id", id, "type", type, "title", title, "name", title, "on_line", online + "", "off_line", (vids.size() - online) + "",
				"altogether", vids.size() + "", "voide", voide);
	}

	private JsonObject column(String id) {
		for (JsonElement e : StubStore.arr(store.seed, "video_columns")) if (StubStore.str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		return null;
	}

	private Map<String, Object> videoHome(StubServer.Req q, String token) {
		List<Object> columns = list();
		for (JsonElement e : StubStore.arr(store.seed, "video_columns")) {
			JsonObject c = e.getAsJsonObject();
			columns.add(group(q, StubStore.str(c, "id"), StubStore.str(c, "type"), StubStore.str(c, "title"), videos(StubStore.str(c, "id"), null), 3));
		}
		JsonObject carousel = store.seed.getAsJsonObject("video_carousel");
		List<Object> voide = list();
		for (JsonElement e : StubStore.arr(carousel, "videos")) {
			for (JsonObject v : videos(null, null)) if (StubStore.str(v, "id").equals(e.getAsString())) voide.add(video(q, v));
		}
		Map<String, Object> info = map("roll_time", carousel.get("roll_time").getAsInt(), "id", "", "type", "", "title", "", "name", "", "voide", voide);
		Map<String, Object> m = gated(token, "datas", columns);
		m.put("info", m.get("customized").equals("") ? Collections.singletonList(info) : list());
		return m;
	}

	/** isColumn=true: 栏目的视频；isColumn=false: 栏目的站点，带 station 时为该站点的视频 */
	private Map<String, Object> videoColumn(StubServer.Req q, String token) {
		String id = q.get("voide_id");
		JsonObject c = column(id);
		Map<String, Object> m = gated(token, "datas", list());
		if (c == null || !m.get("customized").equals("")) {
			page(new ArrayList<Object>(), q, m);
			return m;
		}
		List<Object> datas = list();
		String title = StubStore.str(c, "title");
		if ("true".equals(q.get("isColumn"))) {
			datas.add(group(q, id, StubStore.str(c, "type"), title, page(videos(id, null), q, m), PAGE_SIZE));
		} else if (q.fields.containsKey("station")) {
			String station = q.get("station");
			datas.add(group(q, station, "", title, page(videos(id, station), q, m), PAGE_SIZE));
		} else {
			List<JsonObject> stations = new ArrayList<JsonObject>();
			for (JsonElement e : StubStore.arr(store.seed, "video_stations")) if (StubStore.str(e.getAsJsonObject(), "column").equals(id)) stations.add(e.getAsJsonObject());
			for (JsonObject s : page(stations, q, m)) {
				Map<String, Object> g = group(q, StubStore.str(s, "id"), "", StubStore.str(s, "name"), videos(id, StubStore.str(s, "id")), 0);
				datas.add(g);
			}
		}
		m.put("datas", datas);
		return m;
	}

	private Map<String, Object> videoSearch(StubServer.Req q, String token) {
		String title = q.get("title").trim();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject v : videos(null, null)) if (title.length() > 0 && StubStore.str(v, "name").contains(title)) found.add(v);
		Map<String, Object> m = gated(token, "datas", list());
		List<JsonObject> shown = page(found, q, m);
		if (m.get("customized").equals("")) {
			m.put("datas", Collections.singletonList(group(q, "", "", title, shown, PAGE_SIZE)));
		}
		return m;
	}
}
