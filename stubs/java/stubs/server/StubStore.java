/*
 * Stand-in for the app's weather server (a small replacement that serves UP's paths): its store.
 * Cities come from stubserver/cities.tsv, content from stubserver/seed.json; registered devices,
 * photos, likes, comments, feedback, push settings, bound cities and uploaded files are kept in
 * memory. The public methods at the bottom are the hooks for tests (setPaid is the only way to make
 * a device paid: no HTTP path does it).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StubStore {

	static final class City {
		String id, name, cityName, province, cityCode, station;
		int level;
		double lat, lng;
	}

	/** 气象站：每个城市的本站（station_code）加两个加密站 */
	static final class Station {
		String id, name, cityId;
		int level;
		double lat, lng;
	}

	static final class Device {
		String token, deviceCode = "";
		boolean paid;
		int activationRequests, mapBrowse;
		Map<String, String> info = new LinkedHashMap<String, String>();
		List<String> cities = new ArrayList<String>();
		Map<String, String> push = new LinkedHashMap<String, String>();
	}

	static final class Photo {
		String id, cityId, address, name, content, image = "", time, weather, lat = "", lng = "";
		int width, height, browse, prainse;
		Set<String> likedBy = new HashSet<String>();
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	}

	/** 一个上传的文件（崩溃日志、美图） */
	public static final class Upload {
		public final String path, field, fileName;
		public final byte[] bytes;
		public final Map<String, String> fields;

		Upload(String path, String field, String fileName, byte[] bytes, Map<String, String> fields) {
			this.path = path;
			this.field = field;
			this.fileName = fileName;
			this.bytes = bytes;
			this.fields = fields;
		}
	}

	final JsonObject seed;
	final Map<String, City> cities = new LinkedHashMap<String, City>();
	final Map<String, Station> stations = new LinkedHashMap<String, Station>();
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final List<Photo> photos = new ArrayList<Photo>();
	private final Map<String, byte[]> uploadedFiles = new HashMap<String, byte[]>();
	private final List<Upload> uploads = new ArrayList<Upload>();
	private final List<Map<String, String>> opinions = new ArrayList<Map<String, String>>();
	private final Map<String, Map<String, String>> lastRequests = new HashMap<String, Map<String, String>>();
	private int nextPhoto = 1;

	StubStore() throws IOException {
		seed = JsonParser.parseString(new String(resource("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		BufferedReader in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(resource("cities.tsv")), StandardCharsets.UTF_8));
		in.readLine();
		for (String line; (line = in.readLine()) != null;) {
			String[] c = line.split("\t", -1);
			if (c.length < 13) continue;
			City city = new City();
			city.cityName = c[0];
			city.province = c[1];
			city.id = c[3];
			city.name = c[4];
			city.level = Integer.parseInt(c[5].trim());
			city.lat = Double.parseDouble(c[8]);
			city.lng = Double.parseDouble(c[9]);
			city.cityCode = c[11];
			city.station = c[12];
			cities.put(city.id, city);
			addStation(city.station, city.name, city, city.level == 1 ? 1 : 2, 0, 0);
			// 加密站：由城市 id 确定的小偏移
			int h = Math.abs(city.id.hashCode());
			addStation(city.station + "01", city.name + "一号自动站", city, 3, (h % 7 - 3) * 0.02, (h % 5 - 2) * 0.03 + 0.02);
			addStation(city.station + "02", city.name + "二号自动站", city, 4, (h % 3 - 1) * 0.03 - 0.02, (h % 9 - 4) * 0.015);
		}
		for (JsonElement e : seed.getAsJsonArray("photos")) {
			JsonObject o = e.getAsJsonObject();
			Photo p = new Photo();
			p.id = str(o, "id");
			p.cityId = str(o, "city");
			p.address = str(o, "address");
			p.name = str(o, "name");
			p.content = str(o, "content");
			p.image = str(o, "image");
			p.time = str(o, "time");
			p.weather = str(o, "weather");
			p.browse = o.get("browse").getAsInt();
			p.prainse = o.get("prainse").getAsInt();
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(resource("files/" + p.image)));
			p.width = img.getWidth();
			p.height = img.getHeight();
			for (JsonElement c : o.getAsJsonArray("comments")) {
				JsonObject co = c.getAsJsonObject();
				p.comments.add(comment(str(co, "name"), str(co, "content"), str(co, "time")));
			}
			photos.add(p);
		}
	}

	private void addStation(String id, String name, City city, int level, double dLat, double dLng) {
		Station s = new Station();
		s.id = id;
		s.name = name;
		s.cityId = city.id;
		s.level = level;
		s.lat = Math.round((city.lat + dLat) * 100) / 100.0;
		s.lng = Math.round((city.lng + dLng) * 100) / 100.0;
		stations.put(id, s);
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static JsonArray arr(JsonObject o, String key) {
		JsonArray a = o.getAsJsonArray(key);
		return a == null ? new JsonArray() : a;
	}

	static byte[] resource(String name) throws IOException {
		InputStream in = StubStore.class.getResourceAsStream("/stubserver/" + name);
		if (in == null) throw new IOException("missing resource stubserver/" + name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	static Map<String, Object> comment(String name, String content, String time) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("name", name);
		m.put("content", content);
		m.put("time", time);
		return m;
	}

	/** 城市所在的地级市 id（区县的 city_code） */
	String parentOf(String cityId) {
		City c = cities.get(cityId);
		return c == null ? "" : c.cityCode;
	}

	// ---- devices ----

	synchronized String register(Map<String, String> fields) {
		String code = fields.containsKey("device_code") ? fields.get("device_code") : "";
		Device d = code.length() > 0 ? byDeviceCode(code) : null;
		if (d == null) {
			d = new Device();
			d.deviceCode = code;
		}
		if (d.token == null) {
			pending.remove(d);
			d.token = "t" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			devices.put(d.token, d);
		}
		d.info.putAll(fields);
		d.info.remove("token");
		return d.token;
	}

	private Device byDeviceCode(String code) {
		for (Device d : devices.values()) if (code.equals(d.deviceCode)) return d;
		for (Device d : pending) if (code.equals(d.deviceCode)) return d;
		return null;
	}

	/** 测试先于注册设置付费时暂存的设备 */
	private final List<Device> pending = new ArrayList<Device>();

	synchronized Device device(String token) {
		return token == null || token.length() == 0 ? null : devices.get(token);
	}

	/** 设备记录；服务器不认识的非空 token（如 app 留存的旧 token）也建一条，未付费 */
	private Device deviceOrNew(String token) {
		if (token == null || token.length() == 0) return null;
		Device d = devices.get(token);
		if (d == null) {
			d = new Device();
			d.token = token;
			devices.put(token, d);
		}
		return d;
	}

	/** 订阅状态：已付费 "001"，否则未定制 "003" */
	synchronized String customized(String token) {
		Device d = device(token);
		return d != null && d.paid ? "001" : "003";
	}

	synchronized void requestActivation(String token) {
		Device d = deviceOrNew(token);
		if (d != null) d.activationRequests++;
	}

	synchronized void mapBrowse(String token) {
		Device d = deviceOrNew(token);
		if (d != null) d.mapBrowse++;
	}

	synchronized void bindCities(String token, String type, List<String> ids) {
		Device d = deviceOrNew(token);
		if (d == null) return;
		if (type.equals("2")) {
			d.cities.removeAll(ids);
		} else {
			d.cities.clear();
			for (String id : ids) if (!d.cities.contains(id)) d.cities.add(id);
		}
	}

	synchronized void savePush(String token, Map<String, String> fields) {
		Device d = deviceOrNew(token);
		if (d == null) return;
		String status = fields.get("status");
		if ("1".equals(status) || "2".equals(status)) d.push.put("push", "1".equals(status) ? "on" : "off");
		if ("3".equals(status) || "4".equals(status)) d.push.put("daily", "3".equals(status) ? "on" : "off");
		if (fields.containsKey("start")) d.push.put("start", fields.get("start"));
		if (fields.containsKey("end")) d.push.put("end", fields.get("end"));
	}

	synchronized void addOpinion(String token, Map<String, String> fields) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("token", token);
		m.put("content", fields.containsKey("content") ? fields.get("content") : "");
		m.put("phone", fields.containsKey("phone") ? fields.get("phone") : "");
		m.put("nickname", fields.containsKey("nickname") ? fields.get("nickname") : "");
		m.put("time", StubWeather.now().format(StubWeather.TIME14));
		opinions.add(m);
	}

	synchronized void addUpload(Upload u) {
		uploads.add(u);
	}

	/** 网友昵称：由 token 末四位生成 */
	static String nickname(String token) {
		return token == null || token.length() < 4 ? "网友" : "网友" + token.substring(token.length() - 4);
	}

	// ---- photos ----

	/** 美图列表：station 为地级市 id（含其区县），"" 为四川以外（其他） */
	synchronized List<Photo> photos(String station) {
		List<Photo> list = new ArrayList<Photo>();
		for (Photo p : photos) {
			if (p.image.length() == 0) continue;
			String parent = parentOf(p.cityId);
			City pc = cities.get(parent);
			boolean match = station.length() == 0 ? pc == null || !"四川".equals(pc.province) : station.equals(parent) || station.equals(p.cityId);
			if (match) list.add(p);
		}
		Collections.sort(list, new java.util.Comparator<Photo>() {
			@Override
			public int compare(Photo a, Photo b) {
				return b.time.compareTo(a.time);
			}
		});
		return list;
	}

	synchronized Photo photo(String id) {
		for (Photo p : photos) if (p.id.equals(id)) return p;
		return null;
	}

	synchronized Photo newPhoto() {
		Photo p = new Photo();
		p.id = "u" + (nextPhoto++);
		photos.add(p);
		return p;
	}

	synchronized void putFile(String name, byte[] bytes) {
		uploadedFiles.put(name, bytes);
	}

	synchronized byte[] uploadedFile(String name) {
		return uploadedFiles.get(name);
	}

	synchronized void recordRequest(String path, Map<String, String> fields) {
		lastRequests.put(path, new LinkedHashMap<String, String>(fields));
	}

	// ---- hooks for tests ----

	/**
	 * Marks a device paid or unpaid, by its token or its device_code (a device_code not yet
	 * registered is remembered and gets the state when it registers). Only tests call this.
	 */
	public synchronized void setPaid(String tokenOrDeviceCode, boolean paid) {
		Device d = devices.get(tokenOrDeviceCode);
		if (d == null) d = byDeviceCode(tokenOrDeviceCode);
		if (d == null) {
			d = new Device();
			d.deviceCode = tokenOrDeviceCode;
			pending.add(d);
		}
		d.paid = paid;
	}

	/** Sets the app version the server offers at /deviceinfos/isNewVersion (seed: 1, the app's own). Only tests call this. */
	public synchronized void setAppVersion(int version) {
		seed.getAsJsonObject("app").addProperty("version", version);
	}

	public synchronized boolean isPaid(String token) {
		Device d = device(token);
		return d != null && d.paid;
	}

	/** The token handed out to a device_code, or null. */
	public synchronized String tokenOf(String deviceCode) {
		Device d = byDeviceCode(deviceCode);
		return d == null ? null : d.token;
	}

	/** Registration fields, bound cities ("cities", comma-separated), activation requests and map views of a device. */
	public synchronized Map<String, String> getDevice(String token) {
		Device d = device(token);
		if (d == null) return null;
		Map<String, String> m = new LinkedHashMap<String, String>(d.info);
		m.put("cities", String.join(",", d.cities));
		m.put("activationRequests", d.activationRequests + "");
		m.put("mapBrowse", d.mapBrowse + "");
		return m;
	}

	/** Push settings of a device: keys "push" and "daily" (on/off), "start", "end" (HHmm). */
	public synchronized Map<String, String> getPushSettings(String token) {
		Device d = device(token);
		return d == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(d.push);
	}

	/** Stored feedback: maps with token, content, phone, nickname, time. */
	public synchronized List<Map<String, String>> getOpinions() {
		return new ArrayList<Map<String, String>>(opinions);
	}

	/** Every uploaded file (crash logs from /sys/uploadLog, photos from /beautyimage/addImageFile). */
	public synchronized List<Upload> getUploads() {
		return new ArrayList<Upload>(uploads);
	}

	/** Form fields of the last request to a path such as "/cityweather/forecast" (files as field=filename). */
	public synchronized Map<String, String> getLastRequest(String path) {
		return lastRequests.get(path);
	}

	/** Photo counters: "browse", "prainse", "comments"; null for an unknown id. */
	public synchronized Map<String, Integer> getPhotoCounts(String id) {
		Photo p = photo(id);
		if (p == null) return null;
		Map<String, Integer> m = new LinkedHashMap<String, Integer>();
		m.put("browse", p.browse);
		m.put("prainse", p.prainse);
		m.put("comments", p.comments.size());
		return m;
	}
}
