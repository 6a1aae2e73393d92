/*
 * Builds the request address and form parameters for each server endpoint the weather app calls,
 * through one lazily created singleton. Each URL method appends a fixed path to getNowUseHttpUrl()
 * from UPModel, and each params method starts from getNewParams. getNewParams adds the shared
 * token held in C.token when it is set. When it is not set, getNewParams starts a single
 * asynchronous registration request that fills C.token later. Callers pair a URL method with its
 * params method and send the pair themselves.
 */
package com.welnorex.weather.scqjqx.constant;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welnorex.weather.scqjqx.bean._1_MtUploadBean;
import com.welnorex.weather.scqjqx.bean._2_CityBean;
import com.welnorex.weather.scqjqx.tools.CU_T;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import welnorex.api.net.HttpUtils;
import welnorex.api.net.JSONResolve;
import welnorex.api.net.UPModel;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.RequestParams;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;
import welnorex.api.net.http.client.HttpRequest;

/**
 * Subclasses UPModel so the inherited getNowUseHttpUrl() picks between the two base addresses
 * returned by the overrides below. Every URL method reads that base on each call rather than
 * caching a full address.
 */
public class UP extends UPModel {

    /* 懒汉模式开始·开始 */
    private volatile static UP instance = null;
    /**
     * Guards against starting two registration requests at once: false while one is in flight, set
     * back to true by both the success and failure callbacks. It is public and static, so outside
     * code can also reset it to allow another attempt.
     */
    public static boolean isRequestToken = true;

    /**
     * Private so the only instance comes from getInstance.
     */
    private UP() {
    }

    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists. The
     * inner test stops a second thread that waited on the lock from building another instance. The
     * volatile field makes sure a thread sees a fully built object.
     */
    public static UP getInstance() {
        if (null == instance) {
            synchronized (UP.class) {
                if (null == instance) {
                    instance = new UP();
                }
            }
        }
        return instance;
    }

    /* 懒汉模式开始·结束 */

    /**
     * 外网
     */
    @Override
    protected String onSetOutSideHttpUrl() {
        // Base address for the outside network. The parent class decides when this one is used
        // instead of the inside one.
        return "http://203.0.113.46:10131/scqjqx";
    }

    /**
     * 内网
     */
    @Override
    protected String onSetInSideHttpUrl() {
        // Base address for the inside network, the other choice the parent class can return from
        // getNowUseHttpUrl().
        return "http://192.168.0.123:8081/scqjqx";
    }

    /**
     * 先尝试使用全局基本参数列表 这里写的是项目公共参数
     */
    public RequestParams getNewParams(final Context mContext) {
        // Every other params method builds on this object, so the token, when known, is always the
        // first body field.
        final RequestParams params = new RequestParams();
        // A null or empty C.token counts as "no token". Only then is registration considered.
        if (null != C.token && C.token.length() > 0) {
            params.addBodyParameter("token", C.token);
        } else if (isRequestToken) {
            System.out.println("----调用注册接口，调用注册接口，调用注册接口----");
            // Cleared before the request is sent, so a call that arrives while the request is in
            // flight takes the last branch and adds no token.
            isRequestToken = false;
            HttpUtils http = new HttpUtils(3000);
            // Registration posts getTokenMap() to getTokenURL(). It cannot use getNewParams
            // itself, because with no token that would try to register again.
            http.send(HttpRequest.HttpMethod.POST, getInstance().getTokenURL(),
                    getInstance().getTokenMap(), new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String[] array = {"msg", "token", "update", "success"};
                            // Reads the response into a map keyed by the names listed above. Only
                            // "token" is used here.
                            HashMap<String, Object> map = JSONResolve.getInstance().parseHashMap1(responseInfo.result, array, true);
                            String token = CU_T.getInstance().getSTRValue(map, "token");
                            // An empty or missing token leaves C.token unchanged, so the next
                            // getNewParams call with the flag reset will register again.
                            if (!TextUtils.isEmpty(token)) {
                                C.token = token;
                                // Adds the token to the params object this call already returned,
                                // so it only reaches a request built from that object after this
                                // callback runs.
                                params.addBodyParameter("token", C.token);
                            }
                            // Both callbacks close any progress dialog and reset the flag, so a
                            // failure still lets a later call retry.
                            CU_T.getInstance().closeProgressDialog();
                            isRequestToken = true;
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            CU_T.getInstance().closeProgressDialog();
                            isRequestToken = true;
                        }
                    });
        } else {
            System.out.println("----正在调用注册接口！正在调用注册接口！正在调用注册接口！正在调用注册接口！----");
        }
        // Returned at once, without waiting for the registration callback.
        return params;
    }

    public String getNewVersionURL() {
        return getInstance().getNowUseHttpUrl() + "/deviceinfos/isNewVersion";
    }

    /**
     * The version is the app's version code, read through CU_T and turned into a decimal string.
     */
    public RequestParams getNewVersionParams(Context mContext) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("mobile", "android");
        params.addBodyParameter("version", CU_T.getInstance().getVersionCode(mContext) + "");
        return params;
    }

    /**
     * Same endpoint as getNewVersionURL, but tagged "component" and sent with a fixed version
     * string instead of the app's own code.
     */
    public RequestParams getNewVersionForComponentParams(Context mContext) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("mobile", "component");
        params.addBodyParameter("version", "999");
        return params;
    }

    public String getCrashLogUploadUrl() {
        return getInstance().getNowUseHttpUrl() + "/sys/uploadLog";
    }

    /**
     * Adds the log file as a body part together with a "log" type tag. The caller supplies an
     * existing file.
     */
    public RequestParams getCrashLogUploadParams(Context mContext, File file) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("fileType", "log");
        params.addBodyParameter("file", file);
        return params;
    }

    public String getDeviceActivationUrl() {
        return getInstance().getNowUseHttpUrl() + "/userservice/FreeAdmission";
    }

    public String getDeviceAuthUrl() {
        return getInstance().getNowUseHttpUrl() + "/userservice/service";
    }

    /**
     * Returns null, after showing a toast, whenever C.token is still empty after getNewParams.
     * That includes the first call before registration finishes, so callers must check for null
     * before sending.
     */
    public RequestParams getDeviceAuthParams(Context mContext) {
        RequestParams params = getNewParams(mContext);
        if (TextUtils.isEmpty(C.token)) {
            CU_T.getInstance().showToast(mContext, "设备信息获取失败！");
            params = null;
        }
        return params;
    }


    public String getTokenURL() {
        return getInstance().getNowUseHttpUrl() + "/deviceinfos/saveDeviceInfos";
    }

    /**
     * Registration payload: device and screen details copied from fields in C, with an explicit
     * empty token. Numeric fields such as density and screen size are appended to "" to form their
     * text.
     */
    public RequestParams getTokenMap() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", "");
        params.addBodyParameter("system", C.system);
        params.addBodyParameter("device_code", C.device_code);
        params.addBodyParameter("versions", C.versions);
        params.addBodyParameter("channel_id", C.channel_id);
        params.addBodyParameter("push_code", C.push_code);
        params.addBodyParameter("phone_brand", C.phone_brand);
        params.addBodyParameter("phone_model", C.phone_model);
        params.addBodyParameter("api_level", C.api_level);
        params.addBodyParameter("density", C.density + "");
        params.addBodyParameter("screen_width", C.screenWidth + "");
        params.addBodyParameter("screen_height", C.screenHeight + "");
        return params;
    }

    /**
     * 广告获取
     */
    public String getAdvertiseURL() {
        return getInstance().getNowUseHttpUrl() + "/advertising/query";
    }

    public RequestParams getAdvertiseParams(Context mContext) {
        return getNewParams(mContext);
    }

    /**
     * 天气趋势
     */
    public String getCityTQQS() {
        return getInstance().getNowUseHttpUrl() + "/cityweather/forecast";
    }

    /**
     * Full city request: every section flag is "true".
     */
    public RequestParams getCityTQQSParams(Context mContext, String cityId) {
        RequestParams rps = getNewParams(mContext);
        rps.addBodyParameter("cityid", cityId);
        rps.addBodyParameter("time", "true");//发布时间
        rps.addBodyParameter("sk", "true");//实况天气
        rps.addBodyParameter("zdsk", "true");//最低最高
        rps.addBodyParameter("forecast", "true");//七天预报数据
        rps.addBodyParameter("cityinfo", "true");//城市信息
        rps.addBodyParameter("warn", "true");//预警数据
        rps.addBodyParameter("lifeindex", "true");//生活指数
        rps.addBodyParameter("doc", "true");//文档信息
        return rps;
    }

    /**
     * Lighter variant of the same request: only forecast and cityinfo are "true", and every other
     * section is turned off explicitly.
     */
    public RequestParams getCityTQQSParams_1(Context mContext, String cityId) {
        RequestParams rps = getNewParams(mContext);
        rps.addBodyParameter("cityid", cityId);
        rps.addBodyParameter("time", "false");//发布时间
        rps.addBodyParameter("sk", "false");//实况天气
        rps.addBodyParameter("zdsk", "false");//最低最高
        rps.addBodyParameter("forecast", "true");//七天预报数据
        rps.addBodyParameter("cityinfo", "true");//城市信息
        rps.addBodyParameter("warn", "false");//预警数据
        rps.addBodyParameter("lifeindex", "false");
        rps.addBodyParameter("doc", "false");
        return rps;
    }

    /**
     * Widget variant: the same flags as the full request except sk and doc, which are not sent at
     * all rather than sent as "false".
     */
    public RequestParams getCityWidgetParams(Context mContext, String cityId) {
        RequestParams rps = getNewParams(mContext);
        rps.addBodyParameter("cityid", cityId);
        rps.addBodyParameter("time", "true");//发布时间
        rps.addBodyParameter("zdsk", "true");//最低最高
        rps.addBodyParameter("cityinfo", "true");//城市信息
        rps.addBodyParameter("forecast", "true");//七天预报数据
        rps.addBodyParameter("warn", "true");//预警数据
        rps.addBodyParameter("lifeindex", "true");//生活指数
        return rps;
    }

    /**
     * 城市背景
     */
    public String getCityBG() {
        return getInstance().getNowUseHttpUrl() + "/background/image";
    }

    public RequestParams getCityBGParams(Context mContext, String city_id) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("city_id", city_id);
        return params;
    }

    /**
     * 城市设置获取
     */
    public String getCityBIND() {
        return getInstance().getNowUseHttpUrl() + "/deviceinfos/addCity";
    }

    /**
     * type and json are passed through unchanged. The caller builds the json text.
     */
    public RequestParams getCityBINDParams(Context mContext, String type, String json) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("type", type);
        params.addBodyParameter("json", json);
        return params;
    }

    /**
     * 热门城市
     */
    public String getHotCity() {
        return getInstance().getNowUseHttpUrl() + "/deviceinfos/queryHotCity";
    }

    public RequestParams getHotCityParams(Context mContext) {
        return getNewParams(mContext);
    }

    /* 地图浏览次数记录 */
    public String getCityMapBrowerNum() {
        return getInstance().getNowUseHttpUrl() + "/deviceinfos/mapBrowse";
    }

    public RequestParams getCityMapBrowerNumParams(Context mContext) {
        return getNewParams(mContext);
    }

    /* 获取气象服务文档·可以是预警消息和灰色预警 */
    public String getWarnUrl() {
        return getInstance().getNowUseHttpUrl() + "/cityweather/document";
    }

    /**
     * Always asks for the "yjxh" document type, with the city id sent under the name "station".
     */
    public RequestParams getWarnParams(Context mContext, String cityid) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("type", "yjxh");
        params.addBodyParameter("station", cityid);
        return params;
    }

    /**
     * 获取全国的气象站 status状态 0所有气象站 1全省气象站 2选定范围内气象站
     */
    public String getMapStation() {
        return getInstance().getNowUseHttpUrl() + "/cityweather/quanGuoWeather";
    }

    /**
     * Per the note above, status picks the station set. All values are String already, so the + ""
     * only turns a null into the text "null".
     */
    public RequestParams getMapStationParams(Context mContext, String cityId, String status, String lng, String lat) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("station", cityId);
        params.addBodyParameter("status", status + "");
        params.addBodyParameter("longitude", lng + "");
        params.addBodyParameter("latitude", lat + "");
        return params;
    }

    /* 获取加密站点坐标 */
    public String getJiaMIZhanMapStation() {
        return getInstance().getNowUseHttpUrl() + "/cityweather/queryTheSurrounding";
    }

    /**
     * Same fields as getMapStationParams but without a station id.
     */
    public RequestParams getJiaMIZhanMapStationParams(Context mContext, String status, String lng, String lat) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("status", status + "");
        params.addBodyParameter("longitude", lng + "");
        params.addBodyParameter("latitude", lat + "");
        return params;
    }

    /* 获取天气图 */
    public String getRainPic() {
        return getInstance().getNowUseHttpUrl() + "/image/image";
    }

    public RequestParams getRainPicParams(Context mContext, String station) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("station", station);
        return params;
    }

    /**
     * 交通气象
     */
    public String getLYQXURL() {
        return getInstance().getNowUseHttpUrl() + "/trafficqx/queryTraffic";
    }

    public RequestParams getLYQXParams(Context mContext) {
        return getNewParams(mContext);
    }

    /**
     * 美图
     */
    public String getMTURL() {
        return getInstance().getNowUseHttpUrl() + "/beautyimage/queryActivitInfo";
    }

    /**
     * pageNum is sent as its decimal text, for example 2 becomes "2".
     */
    public RequestParams getMTParams(Context mContext, int pageNum, String station) {
        RequestParams requestParams = getNewParams(mContext);
        requestParams.addBodyParameter("pageNum", pageNum + "");
        requestParams.addBodyParameter("station", station);
        return requestParams;
    }

    /**
     * 美图上传文本
     */
    public String getMTUploadTextURL() {
        return getInstance().getNowUseHttpUrl() + "/beautyimage/UploadText";
    }

    /**
     * The whole bean is serialized with Gson and sent as a single "json" field.
     */
    public RequestParams getMTUploadTextParams(Context mContext, _1_MtUploadBean uploadBean) {
        RequestParams requestParams = getNewParams(mContext);

        requestParams.addBodyParameter("json", new Gson().toJson(uploadBean));
        return requestParams;
    }

    /**
     * 美图上传图片
     */
    public String getMTUploadFileURL() {
        return getInstance().getNowUseHttpUrl() + "/beautyimage/addImageFile";
    }

    /**
     * id names the entry the file belongs to, presumably from an earlier text upload. The file
     * goes in as a body part.
     */
    public RequestParams getMTUploadFileParams(Context mContext, String id, File file) {
        RequestParams requestParams = getNewParams(mContext);
        requestParams.addBodyParameter("id", id);
        requestParams.addBodyParameter("file", file);
        return requestParams;
    }

    /**
     * 美图条目
     */
    public String getMTItemURL() {
        return getInstance().getNowUseHttpUrl() + "/beautyimage/findByContent";
    }

    public RequestParams getMTItemParams(Context mContext, String id, int pageNum) {
        RequestParams requestParams = getNewParams(mContext);
        requestParams.addBodyParameter("id", id);
        requestParams.addBodyParameter("pageNum", pageNum + "");
        return requestParams;
    }

    /**
     * 美图条目点赞/浏览
     */
    public String getMTItemZanOrSeeURL() {
        return getInstance().getNowUseHttpUrl() + "/beautyimage/addPraise";
    }

    /**
     * status is sent as its decimal text. The values that mean a like or a view are set by the
     * caller.
     */
    public RequestParams getMTItemZanOrSeeParams(Context mContext, String id, int status) {
        RequestParams requestParams = getNewParams(mContext);
        requestParams.addBodyParameter("id", id);
        requestParams.addBodyParameter("status", status + "");
        return requestParams;
    }

    /**
     * 美图条目添加评论
     */
    public String getMTItemAddContentURL() {
        return getInstance().getNowUseHttpUrl() + "/beautyimage/addContent";
    }

    public RequestParams getMTItemAddContentParams(Context mContext, String id, String content) {
        RequestParams requestParams = getNewParams(mContext);
        requestParams.addBodyParameter("id", id);
        requestParams.addBodyParameter("content", content);
        return requestParams;
    }

    // 获取周边城市信息
    public String getNearCityWeatherURL() {
        // Same path as getMapStation. The params below fix status to 2, the selected-range mode in
        // that method's note.
        return getInstance().getNowUseHttpUrl() + "/cityweather/quanGuoWeather";
    }

    /**
     * The doubles are turned to text with Java's default formatting. A latitude of 30.5 is sent as
     * "30.5".
     */
    public RequestParams getNearCityWeatherParams(Context mContext, double latitude, double longitude) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("status", 2 + "");
        params.addBodyParameter("latitude", latitude + "");
        params.addBodyParameter("longitude", longitude + "");
        return params;
    }

    // 获取路由城市点信息
    public String getRouteCityWeatherURL() {
        return getInstance().getNowUseHttpUrl() + "/cityweather/quanGuo";
    }

    /**
     * Joins every bean's target_code, each followed by ";". Two codes A and B give "A;B;", with a
     * trailing separator, and an empty set gives "". The order follows the set's iteration order.
     */
    public RequestParams getRouteCityWeatherParams(Context mContext, Set<_2_CityBean> cityBeans) {
        RequestParams params = getNewParams(mContext);
        String station = "";
        for (_2_CityBean bean : cityBeans) {
            station += bean.target_code + ";";
        }
        params.addBodyParameter("station", station);
        params.addBodyParameter("sk", "true");
        return params;
    }

    /**
     * Single-station form of the route request: the caller passes the station string directly. It
     * has no URL method of its own and sends the same fields as the route variant.
     */
    public RequestParams getSingleCityWeatherParams(Context mContext, String station) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("station", station);
        params.addBodyParameter("sk", "true");
        return params;
    }

    // 获取生活气象信息
    public String getSHQXURL() {
        return getInstance().getNowUseHttpUrl() + "/voide/queryLife";
    }

    /**
     * The city id is sent under the field name "station".
     */
    public RequestParams getSHQXParams(Context mContext, String cityid) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("station", cityid);
        return params;
    }

    /**
     * 视频气象
     */
    public String getSJSPURL() {
        return getInstance().getNowUseHttpUrl() + "/voide/query";
    }

    public RequestParams getSJSPParams(Context mContext) {
        return getNewParams(mContext);
    }

    /**
     * 媒体栏目信息
     */
    public String getVideoListURL() {
        return getInstance().getNowUseHttpUrl() + "/voide/columnQuery";
    }

    /**
     * Always lists items inside one column (isColumn "false"). It takes no station filter.
     */
    public RequestParams getVideoList1Params(Context mContext, String voide_id, int pageNum) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("voide_id", voide_id);
        params.addBodyParameter("isColumn", "false");
        params.addBodyParameter("pageNum", pageNum + "");
        return params;
    }

    /**
     * A null station switches to column mode (isColumn "true") and omits the station field. A
     * non-null station, even an empty one, is sent with isColumn "false".
     */
    public RequestParams getVideoList2Params(Context mContext, String voide_id, String station, int pageNum) {
        RequestParams params = getNewParams(mContext);
        if (null != station) {
            params.addBodyParameter("station", station);
            params.addBodyParameter("isColumn", "false");
        } else {
            params.addBodyParameter("isColumn", "true");
        }
        params.addBodyParameter("voide_id", voide_id);
        params.addBodyParameter("pageNum", pageNum + "");
        return params;
    }

    /**
     * 交通气象搜索
     */
    public String getLYQXSearchURL() {
        // Same path as getLYQXURL. Only the params differ, adding title and pageNum.
        return getInstance().getNowUseHttpUrl() + "/trafficqx/queryTraffic";
    }

    public RequestParams getLYQXSearchParams(Context mContext, String title, int pageNum) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("title", title);
        params.addBodyParameter("pageNum", pageNum + "");
        return params;
    }

    /**
     * 视频搜索
     */
    public String getVideoSearchURL() {
        return getInstance().getNowUseHttpUrl() + "/voide/titleQuery";
    }

    public RequestParams getVideoSearchParams(Context mContext, String title, int pageNum) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("title", title);
        params.addBodyParameter("pageNum", pageNum + "");
        return params;
    }

    /**
     * 视频播放地址
     */
    public String getVideoInfoURL(String station) {
        // Puts token and station straight into the query string with no encoding. Unlike the other
        // URL methods, it reads C.token when the address is built.
        return getInstance().getNowUseHttpUrl() + "/cityweather/queryWeather?token=" + C.token + "&station=" + station;
    }

    /**
     * Body-parameter form of the same endpoint, used with getVideoInfoParams.
     */
    public String getVideoInfoURL() {
        return getInstance().getNowUseHttpUrl() + "/cityweather/queryWeather";
    }

    public RequestParams getVideoInfoParams(Context mContext, String station) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("station", station);
        return params;
    }

    /**
     * 意见反馈
     */
    public String getYJFKURL() {
        return getInstance().getNowUseHttpUrl() + "/deviceinfos/svaeOpinion";
    }

    /**
     * All three fields are sent as given, and a null value is not filtered out here.
     */
    public RequestParams getYJFKParams(Context mContext, String content, String phone, String nickname) {
        RequestParams params = getNewParams(mContext);
        params.addBodyParameter("content", content);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("nickname", nickname);
        return params;
    }

    /**
     * 推送信息上传
     */
    public String getPUSHURL() {
        return getInstance().getNowUseHttpUrl() + "/deviceinfos/pushTime";
    }

    /**
     * Each of status, start and end is added only when non-empty, so a caller can update any
     * subset. With all three empty, only the token, if known, is sent.
     */
    public RequestParams getPUSHParams(Context mContext, String status, String start, String end) {
        RequestParams params = getNewParams(mContext);
        if (!TextUtils.isEmpty(status)) {
            params.addBodyParameter("status", status);
        }
        if (!TextUtils.isEmpty(start)) {
            params.addBodyParameter("start", start);
        }
        if (!TextUtils.isEmpty(end)) {
            params.addBodyParameter("end", end);
        }
        return params;
    }
}
