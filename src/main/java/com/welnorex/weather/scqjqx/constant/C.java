/*
 * Application subclass that, at process start, sets up crash reporting, a data directory tree, a
 * bundled city database, device and stored user info, map and location services, and sharing. Its
 * static fields hold process-wide state for other code to read: location results, screen metrics,
 * device identifiers and user fields. onCreate orders the steps so that sp is assigned and the
 * city table is built before the location callback runs getLocData against them. Location runs on
 * a BDLocationThread, and its callback overwrites the location fields and saves the matched city
 * to the "locationData" preferences.
 */
package com.welnorex.weather.scqjqx.constant;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.sql.Sql;
import com.welnorex.weather.scqjqx.sql.SqlHelper;
import com.welnorex.weather.scqjqx.sql.Table;
import com.welnorex.weather.scqjqx.tools.CU_CrashHandler;
import com.welnorex.weather.scqjqx.tools.CU_T;
import com.welnorex.weather.scqjqx.tools.MD5Util;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;

import welnorex.api.baidu.BDUtils;
import welnorex.api.baidu.location.BDLocationThread;

public class C extends Application {
	public static final String CAPITAL_NAME = "CAPITAL_NAME";
	public static final String CAPITAL_INDEX = "CAPITAL_INDEX";
	public static final String CITY_LAST_INDEX = "CITY_LAST_INDEX";

	public static String shareStr = "";
	/**
	 * Assigned in onCreate before initBDLocation starts, because the location callback writes
	 * through it.
	 */
	static SharedPreferences sp = null;

	private static final String DBName = "cu_city_and_other_db";//原始数据库
	public static final String TableNameAllCitys = "lscity";//原始城市数据表
	public static final String TableNameMySaveCitys = "mySaveCitys";//我的城市列表数据表
	public static final String[] TableNameAllCitys_field = {"city_name","province_name","province_code","target_code","target_name","target_level","province_py","target_py","target_lat","target_lng","target_pinyin","city_code","station_code","national_code","post_code","area_code" };
	public static final String[] TableNameMySaveCitys_field = {"id","cityName","isLocCity","json","weatherFlag","province_name" };
	public static SqlHelper sqlHelper = null;
	public static Table allCityTable=null;
	public static ArrayList<String[]> cityList=new ArrayList<String[]>();

	/**
	 * Refers to the same array as TableNameAllCitys_field, so the indices 0, 1, 3 and 4 used in
	 * getLocData are city_name, province_name, target_code and target_name.
	 */
	public static final String[] filedArr = TableNameAllCitys_field;
	public static String[] typeArr = null;

	public static int citysChangeflag=0;
	public static int pageflag= 0;
	public static int nowCityPosition=0;

	public static String oldDBName="";
	public static String filePath="";
	/**
	 * Seven slots; creatItemDir sets each one to filePath plus "/" plus its index, giving
	 * filePath/0 through filePath/6.
	 */
	public static String[] pathItem={"","","","","","","" };
	//获取经纬度的全局变量
	public static double lon=104.074005;
	public static double lat=30.697455;
	public static String addr = "";
	public static String province = "四川";
	public static String city = "";
	public static String district = "";
	/**
	 * locCityName and locCityId keep these defaults when getLocData finds no matching row.
	 */
	public static String locCityName = "成都";
	public static String locCityId = "12028";
	public static boolean isLoc = false;
	public static BDLocation mLocation = null;
	
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	public static int density = 320;//屏幕密度（dpi）
	public static int statusBarHeight=0;
	public static String system = "android";
	public static String api_level = "";//手机系统版本号
	public static String phone_model = "";//手机型号
	public static String phone_brand = "";//手机品牌
	public static String versions = "";//版本号
	public static String device_code="";//IMEI的MD5
	public static String token = "";
	public static String push_code = "";//推送服务码
	public static String channel_id = "YOUR_CHANNEL_ID";

	public static String userid = "";
	public static String user_avatar = "";
	public static String user_phone = "";
	public static String user_pic = "";
	public static String user_password = "";
	public static int crashLogNeedUploadFlag=0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		try{
			// Any Exception or Error from crash-report setup is swallowed so that startup
			// continues.
			CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        } catch (Exception | Error e) {

		}

		sp =this.getSharedPreferences("locationData", Context.MODE_PRIVATE);

		// The database is set up before initUpdateSql edits the lscity rows and before the
		// location callback queries them.
		initDir(this);//初始化本地数据文件夹
		initDB(this);//初始化本地数据库
		initUpdateSql();//更新本地数据文件数据
		initDevice(this);
		initUseINFO(this);
		initBDMap(this);
		initBDLocation(this);
		ShareSDK.initSDK(this);
		initCrash(this);
	}

	/**
	 * Writes the bundled raw database under DBName, opens a helper on it, copies data from an
	 * older database, and then describes lscity as a Table whose columns are all typed
	 * varchar(20).
	 */
	private void initDB(Context context) {
		// 写入数据库
		CU_T.getInstance().writeDBFile(context, R.raw.cu_city_and_other_db,DBName);

		sqlHelper = new SqlHelper(context, DBName);

		// 复制旧的数据库数据
		CU_T.getInstance().copyOldDB(context);

		typeArr = new String[filedArr.length];
		for (int i = 0; i < typeArr.length; i++) {
			typeArr[i]="varchar(20)";
		}
		allCityTable = new Table(TableNameAllCitys,filedArr,typeArr);
	}
	private void initDir(Context context) {
		String packageName=context.getPackageName();
		if (CU_T.getInstance().isSdCardOK()) {
			//可读写，读入sd卡
			filePath=Environment.getExternalStorageDirectory()+"/welnorex_"+packageName.substring(packageName.lastIndexOf(".")+1);
			File file = new File(filePath);
			if (!file.exists()){
				// mkdir creates only the last level and its result is ignored.
				file.mkdir();
			}
		}else{
			filePath=context.getFilesDir().getAbsolutePath()+"/welnorex_"+packageName.substring(packageName.lastIndexOf(".")+1);
			File file = new File(filePath);
			if (!file.exists()){
				file.mkdir();
			}
		}
		creatItemDir();
	}
	private void creatItemDir() {
		for(int i=0;i<pathItem.length;i++){
			pathItem[i]=filePath+"/"+i;
			File fileitem = new File(pathItem[i]);
			if(!fileitem.exists()){
				fileitem.mkdir();
			}
		}
	}
	/**
	 * Needs province, city and district each to be at least two characters long; otherwise nothing
	 * changes. It selects rows whose province_name starts with the first two characters of
	 * province, or whose city_name starts with the first two characters of city, ordered by
	 * target_name descending. The first pass takes the first row whose target_name is a prefix of
	 * district. If none is found, a second pass takes the first row whose target_name is contained
	 * in city.
	 */
	public static void getLocData(){
		String provinceTemp="";
		String cityTemp="";
		if(province!=null&&city!=null&&district!=null&&province.length()>=2&&city.length()>=2&&district.length()>=2){
			// 转义单引号，避免拼接SQL出错
			provinceTemp=province.substring(0,2).replace("'", "''");
			cityTemp=city.substring(0,2).replace("'", "''");
			String sqlStr = "SELECT * FROM "+allCityTable.getName()+" WHERE "
					+allCityTable.getFiledArr()[1]+" LIKE '"+provinceTemp+"%' "
					+" OR "+allCityTable.getFiledArr()[0]+" LIKE '"+cityTemp+"%' "
					+" ORDER BY "+allCityTable.getFiledArr()[4]+" DESC ";
			ArrayList<String[]> q= Sql.queryList(sqlHelper, allCityTable,sqlStr);
			int i=0;
			for(i=0;i<q.size();i++){
				if(district.startsWith(q.get(i)[4])){
					locCityId=q.get(i)[3];
					locCityName=q.get(i)[4];
					isLoc=true;
					break;
				}
			}
			// i reaches q.size() only when the first loop ended without a break.
			if(i>=q.size()){
				for(i=0;i<q.size();i++){
					if(city.contains(q.get(i)[4])){
						locCityId=q.get(i)[3];
						locCityName=q.get(i)[4];
						isLoc=true;
						break;
					}
				}
			}
		}
	}

	private void initBDMap(Application application) {
		try {
			BDUtils.getInstance().initBDMap(application);
		} catch (Exception | Error e) {

		}
	}

	/**定位成功后需要保存的数据*/
	public static void initBDLocation(Context context){
		// Cleared before the thread starts; it becomes true again only if the callback's
		// getLocData finds a row.
		isLoc=false;
		new BDLocationThread(context,new BDLocationThread.BDLocResultListener() {
			@Override
			public void getLoc(BDLocation location) {
				mLocation = location;
				addr = location.getAddrStr();
				lat=location.getLatitude();
				lon=location.getLongitude();
				province=location.getProvince();
				city=location.getCity();
				district=location.getDistrict();

				getLocData();

				// Saved even when getLocData matched nothing, in which case the earlier city name
				// and id are written. Each value is committed separately.
				sp.edit().putString("locCityName", locCityName).commit();
				sp.edit().putString("locCityId", locCityId).commit();		
				sp.edit().putString("province", province).commit();


			}
		}).start();
	}

	/**
	 * Everything sits in one try block, so an exception at any step leaves the fields after it
	 * with their previous values.
	 */
	public void initDevice(Context context){
		try{
			api_level = Build.VERSION.SDK_INT+"";
			phone_model = Build.MODEL;
			phone_brand = Build.BRAND;
			system = "android";

			DisplayMetrics dm=new DisplayMetrics();
			dm =context.getResources().getDisplayMetrics();
			density=dm.densityDpi;
			screenWidth=dm.widthPixels;
			screenHeight=dm.heightPixels;
			
			// The status-bar height is measured only on KitKat and newer; older systems get 0.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				statusBarHeight=CU_T.getInstance().getStatusBarHeight(this);
			}else{
				statusBarHeight=0;
			}

			TelephonyManager telManager = ((TelephonyManager) context.getSystemService(TELEPHONY_SERVICE));
			device_code = telManager.getDeviceId();
			MD5Util md5 = new MD5Util();
			// Only a non-empty id is hashed; a null or empty id is stored unchanged.
			if (!TextUtils.isEmpty(device_code)) {
				device_code = md5.getMD5ofStr(device_code);
			}

			versions = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode+"";
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Loads the user fields from "SAVE_USEINFO", with an empty string for any missing key.
	 */
	public void initUseINFO(Context context){
		SharedPreferences sp = context.getSharedPreferences("SAVE_USEINFO", Context.MODE_PRIVATE);
		userid = sp.getString("userid", "");
		user_avatar = sp.getString("user_avatar", "");
		user_pic    = sp.getString("user_pic", "");
		user_phone = sp.getString("user_phone", "");
		user_password = sp.getString("user_password", "");
	}
	/**
	 * Each field gets its own edit and commit, so a failure partway through can leave only some
	 * fields saved.
	 */
	public static void savaUseINFO(Context context){
		SharedPreferences sp = context.getSharedPreferences("SAVE_USEINFO", Context.MODE_PRIVATE);
		sp.edit().putString("userid",userid).commit();
		sp.edit().putString("user_avatar",user_avatar).commit();
		sp.edit().putString("user_password",user_password).commit();
		sp.edit().putString("user_pic",user_pic).commit();
		sp.edit().putString("user_phone",user_phone).commit();
	}
	/**
	 * Empties the whole preferences file and then resets the matching static fields to empty
	 * strings.
	 */
	public static void ClearUseINFO(Context context){
		SharedPreferences sp = context.getSharedPreferences("SAVE_USEINFO", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
		userid = "";
		user_avatar = "";
		user_pic = "";
		user_phone = "";
		user_password = "";
	}

	/**
	 * The listener records in the "save" preferences that the app exited by crashing, together
	 * with the path of the log file it receives.
	 */
	private void initCrash(final Context context) {
		CU_CrashHandler crashHandler = CU_CrashHandler.getInstance();  
		crashHandler.init(context.getApplicationContext());  
		crashHandler.setOnToDoWhenCrashListener(new CU_CrashHandler.ToDoWhenCrashListener() {
			@Override
			public void ToDoWhenCrash(String logFilePathAndName) {
				SharedPreferences sp = context.getSharedPreferences("save", Context.MODE_PRIVATE);
				sp.edit().putBoolean("isCrash", true).commit();//保存该次是非正常情况下退出的app
				sp.edit().putString("logFilePathAndName", logFilePathAndName).commit();//写入logpath&name
			}
		});
	}

	/**
	 * Adds the scenic-area row to lscity when no row has that target_name. Then, if a row named
	 * 峨眉山 exists, it renames the row with target_code 12117; that update matches on the code, not
	 * the name.
	 */
	public static void initUpdateSql(){
		String[] target_name={"峨眉山景区"};
		if(!Sql.queryOneData("lscity", "target_name=?", target_name)){
			ContentValues values=new ContentValues();
			String[] TableNamelscity_field={"city_name","province_name","province_code","target_code","target_name","target_level","province_py","target_py","target_lat","target_lng","target_pinyin","city_code","station_code","national_code","post_code","area_code" };
			String[] TableNamelscity_value={"乐山","四川","1006","12587","峨眉山景区","3","SC","EMSJQ","29.52","103.33","emeishanjingqu","12109","56385","101271410","614200","0833" };
			// The field and value arrays are parallel, with 16 entries each, and value i goes into
			// column i.
			for(int i=0;i<TableNamelscity_field.length;i++){
				values.put(TableNamelscity_field[i], TableNamelscity_value[i]);
			}
			Sql.insertOneData("lscity", values);
		}

		String[] target_name_1={"峨眉山"};
		if(Sql.queryOneData("lscity","target_name=?",target_name_1)){
			ContentValues values2=new ContentValues();
			values2.put("target_name","峨眉山市");
			String[] field={"12117"};		
			Sql.updataOneData("lscity", values2, "target_code=?", field);
		}
	}

}
