/*
 * Gathers app-wide helpers behind one lazily created instance. They cover toasts, a single tracked
 * progress dialog, keyboard hiding, sharing, and routing content to viewer activities by file
 * type. They also cover service and task checks, copying and migrating the city database, and
 * device-auth fields kept in SharedPreferences. The rest are string checks, server-time parsing
 * and formatting, and bitmap decoding, rotating and saving. progressDialog is the only mutable
 * state; everything else works on its arguments and on C's paths and database helper. writeDBFile
 * must run before SqlHelper first opens the database, because an opened helper creates an empty
 * file and the copy is then skipped.
 */
package com.welnorex.weather.scqjqx.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.welnorex.weather.scqjqx._main.ShowOtherA;
import com.welnorex.weather.scqjqx._main.ShowPdfA;
import com.welnorex.weather.scqjqx._main.ShowWebA;
import com.welnorex.weather.scqjqx.bean.qj_main_DeviceAuthBean;
import com.welnorex.weather.scqjqx.constant.C;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import welnorex.api.net.NetUtils;

/**
 * 应用的工具单例：提示、进度框、键盘、分享、打开文档页面、系统/应用信息、
 * 设备授权的本地保存、字符串/时间/图片工具。
 */
@SuppressWarnings("deprecation")
public class CU_T {

	/** 设备授权信息保存的 SharedPreferences 文件名 */
	private static final String SP_DEVICE_AUTH = "SAVE_DEVICEAUTH";
	/** 服务器时间的完整格式，较短的时间取其前缀（yyyyMMdd、yyyyMMddHH、yyyyMMddHHmm） */
	private static final String SERVER_TIME_PATTERN = "yyyyMMddHHmmss";
	/**
	 * Indexed by Calendar.DAY_OF_WEEK − 1, so Sunday (1) maps to index 0.
	 */
	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	private static CU_T instance = null;

	/** 同一时间只有一个进度框 */
	private ProgressDialog progressDialog = null;

	private CU_T() {
	}

	/**
	 * Being synchronized makes concurrent first calls share one instance.
	 */
	public static synchronized CU_T getInstance() {
		if (instance == null) {
			instance = new CU_T();
		}
		return instance;
	}

	// ------------------------------------------------------------ 提示 / 进度框 / 键盘 / 分享

	public void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 打开进度框（先关闭已打开的）。进度框不能被返回键或点击外部关闭；
	 * keyListener 不为 null 时由它处理按键（如返回键取消下载）。
	 */
	public void openProgressDialog(Context context, DialogInterface.OnKeyListener keyListener, String msg) {
		// Closing any earlier dialog keeps exactly one tracked; otherwise a replaced dialog could
		// no longer be dismissed through closeProgressDialog.
		closeProgressDialog();
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		if (keyListener != null) {
			dialog.setOnKeyListener(keyListener);
		}
		progressDialog = dialog;
		dialog.show();
	}

	/** 关闭进度框；没有打开时什么也不做 */
	public void closeProgressDialog() {
		// The field is cleared before dismissing, so a repeated call does nothing.
		ProgressDialog dialog = progressDialog;
		progressDialog = null;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 所属的 Activity 已经销毁
			}
		}
	}

	/** 收起该输入框的软键盘 */
	public void closeKeyBoard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 系统分享选择框，分享文字 text；imagePath 为已存在的图片文件时一并分享该图片。
	 */
	public void showShare(Context context, String text, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
		// An image is attached only when the path names an existing regular file; otherwise only
		// the text is shared, as text/plain.
		if (!strIsEmpty(imagePath) && new File(imagePath).isFile()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			intent.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(intent, "分享");
		// Starting an activity from a non-Activity context, such as the application, requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	// ------------------------------------------------------------ 页面 / 系统 / 应用

	/**
	 * 按文件类型打开内容：
	 * "mp4" 用系统视频播放器播放 url；"pdf" 用 ShowPdfA（文件下载到 C.pathItem[pathIndex]）；
	 * "text" 或未指定类型（且有内容或没有网址）用 ShowOtherA 显示 content；其他类型用 ShowWebA 打开 url。
	 *
	 * @param pathIndex 模块编号（0 天气，1 旅游，3 生活，4 视频），决定 PDF 的下载目录
	 * @param flags     加到 Intent 上的标志
	 * @param isBDpush  是否由推送打开（页面关闭时据此决定是否启动 LogoA）
	 */
	public void openNewPage(Context context, int pathIndex, String fileType, String title, String url, String content,
			int flags, boolean isBDpush) {
		// The type is trimmed and lower-cased, so " PDF " becomes "pdf"; null becomes "".
		String type = fileType == null ? "" : fileType.trim().toLowerCase(Locale.getDefault());
		Intent intent;
		if (type.equals("mp4")) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url == null ? "" : url), "video/*");
		} else if (type.equals("pdf")) {
			// A pathIndex outside C.pathItem falls back to C.filePath.
			String dir = pathIndex >= 0 && pathIndex < C.pathItem.length ? C.pathItem[pathIndex] : C.filePath;
			intent = new Intent(context, ShowPdfA.class);
			// The file name is the MD5 of the URL, so the same URL always maps to the same local
			// PDF path.
			intent.putExtra("path", dir + "/" + new MD5Util().getMD5ofStr(url) + ".pdf");
			intent.putExtra("url", url);
		} else if (type.equals("text") || (type.equals("") && (!strIsEmpty(content) || strIsEmpty(url)))) {
			intent = new Intent(context, ShowOtherA.class);
			intent.putExtra("content", content);
		} else {
			intent = new Intent(context, ShowWebA.class);
			intent.putExtra("url", url);
		}
		// Title and isBDpush are added for every target, the video player intent included.
		intent.putExtra("title", title);
		intent.putExtra("isBDpush", isBDpush);
		intent.addFlags(flags);
		context.startActivity(intent);
	}

	/** 启动安装程序安装该 apk 文件 */
	public void installAPK(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// Needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 类名为 className 的服务是否在运行（最多查看 maxCount 个运行中的服务） */
	public boolean isServiceRunning(Context context, String className, int maxCount) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first maxCount running services are checked, so a service past that count
		// reports false.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(maxCount);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service != null && info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 该 Activity 是否在某个任务中（任务的底部或顶部，最多查看 maxCount 个任务） */
	public boolean isActivityRunning(Context context, ComponentName component, int maxCount) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(maxCount);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo task : tasks) {
				// Only each task's base and top activities are compared, so an activity in the
				// middle of a task is not found.
				if (component.equals(task.baseActivity) || component.equals(task.topActivity)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 把随应用发布的数据库（资源 rawResId）复制到 context.getDatabasePath(dbName)。
	 * 文件已存在时不复制，用户保存的城市因此得以保留。
	 */
	public void writeDBFile(Context context, int rawResId, String dbName) {
		File dbFile = context.getDatabasePath(dbName);
		// An existing file is kept without any comparison, so a newer bundled database never
		// replaces an installed one.
		if (dbFile.exists()) {
			return;
		}
		File dir = dbFile.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getResources().openRawResource(rawResId);
			out = new FileOutputStream(dbFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Closing inside the try lets a failed close reach the catch and delete the partial
			// file. Setting out to null stops finally from closing it again.
			out.close();
			out = null;
		} catch (IOException e) {
			e.printStackTrace();
			// 不留下不完整的数据库文件
			dbFile.delete();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * 复制旧的数据库数据：旧数据库（C.oldDBName）存在时，用它的 mySaveCitys 替换当前库中的城市列表，
	 * 然后删除旧数据库，因此只执行一次。C.oldDBName 为空时不做任何事。
	 */
	public void copyOldDB(Context context) {
		// The old rows are all read and the old file closed before the current table is touched.
		if (strIsEmpty(C.oldDBName)) {
			return;
		}
		File oldFile = context.getDatabasePath(C.oldDBName);
		if (!oldFile.exists()) {
			return;
		}
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		SQLiteDatabase oldDB = null;
		Cursor cursor = null;
		try {
			oldDB = SQLiteDatabase.openDatabase(oldFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			cursor = oldDB.rawQuery("SELECT * FROM mySaveCitys", null);
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				// Only columns listed in C.TableNameMySaveCitys_field that exist in the old table
				// are copied, each read as a string.
				for (String field : C.TableNameMySaveCitys_field) {
					int index = cursor.getColumnIndex(field);
					if (index >= 0) {
						values.put(field, cursor.getString(index));
					}
				}
				rows.add(values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On a read failure the old database is kept, so the migration is tried again next
			// time.
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (oldDB != null) {
				oldDB.close();
			}
		}
		if (rows.size() > 0) {
			// Locks on the shared helper so the delete and inserts are not interleaved with other
			// synchronized database work.
			synchronized (C.sqlHelper) {
				SQLiteDatabase db = C.sqlHelper.getDB();
				db.beginTransaction();
				try {
					// The delete and the inserts commit together. If an exception escapes,
					// endTransaction rolls back, the exception propagates and the old file is
					// kept.
					db.delete("mySaveCitys", null, null);
					for (ContentValues values : rows) {
						db.insert("mySaveCitys", null, values);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
		// Also reached when the old table was empty: the old file is removed and the current list
		// is left untouched.
		context.deleteDatabase(C.oldDBName);
	}

	public int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the platform defines no such dimension.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Returns 0 here, and "" from getVersionName, when package info cannot be read.
		return info == null ? 0 : info.versionCode;
	}

	public String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isNetworkOK(Context context) {
		return NetUtils.getInstance().isNetworkOK(context);
	}

	/** 外部存储已挂载且可写 */
	public boolean isSdCardOK() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values: 7dp at density 1.5 gives 10.5 + 0.5, which becomes
		// 11px.
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 25px at density 2.0 gives 12.5 + 0.5, which becomes 13dp.
		return (int) (pxValue / scale + 0.5f);
	}

	// ------------------------------------------------------------ 设备授权

	/** 读取保存的设备授权信息；从未保存时返回默认值（customized 为 ""），不会返回 null */
	public qj_main_DeviceAuthBean findDeviceAuth(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_DEVICE_AUTH, Context.MODE_PRIVATE);
		qj_main_DeviceAuthBean bean = new qj_main_DeviceAuthBean();
		// Each key falls back to the bean's own default, so a fresh install returns the
		// constructor's values.
		bean.success = sp.getBoolean("success", bean.success);
		bean.update = sp.getBoolean("update", bean.update);
		bean.customized = sp.getString("customized", bean.customized);
		bean.prompt = sp.getString("prompt", bean.prompt);
		return bean;
	}

	public void saveDeviceAuth(Context context, qj_main_DeviceAuthBean bean) {
		SharedPreferences sp = context.getSharedPreferences(SP_DEVICE_AUTH, Context.MODE_PRIVATE);
		// Null strings are stored as "", so findDeviceAuth never reads null back for them.
		sp.edit().putBoolean("success", bean.success)
				.putBoolean("update", bean.update)
				.putString("customized", bean.customized == null ? "" : bean.customized)
				.putString("prompt", bean.prompt == null ? "" : bean.prompt)
				.commit();
	}

	// ------------------------------------------------------------ 字符串 / 数字

	/** map 中 key 对应值的字符串形式；没有该值时返回 ""，不会返回 null */
	public String getSTRValue(HashMap<String, Object> map, String key) {
		if (map == null) {
			return "";
		}
		Object value = map.get(key);
		// Non-null values go through String.valueOf, so an Integer 5 becomes "5".
		return value == null ? "" : String.valueOf(value);
	}

	/** null、空串或只有空白时为 true */
	public boolean strIsEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 是否为可用的手机号码（1 开头的 11 位数字）；是则返回 true */
	public boolean isPhoneNumber(String phone) {
		// The input is trimmed first; the whole string must be a 1 followed by exactly ten digits.
		return phone != null && phone.trim().matches("1\\d{10}");
	}

	/** 按 DecimalFormat 格式（如 "0.00"）格式化数字 */
	public String getTrim(float value, String pattern) {
		// DecimalFormat uses the default locale, so the decimal separator can differ by device.
		return new DecimalFormat(pattern).format(value);
	}

	// ------------------------------------------------------------ 时间

	/**
	 * 把服务器时间（yyyyMMddHHmmss，或其 8/10/12 位前缀；非数字字符被忽略）格式化为 outPattern。
	 * 无法解析时原样返回（null 返回 ""）。
	 */
	public String getFormatTime(String rawTime, String outPattern) {
		Date date = parseServerTime(rawTime);
		if (date == null) {
			// Unparseable input is returned unchanged so callers still have something to show.
			return rawTime == null ? "" : rawTime;
		}
		return new SimpleDateFormat(outPattern, Locale.getDefault()).format(date);
	}

	/**
	 * 把服务器时间格式化为 年 sep1 月 sep2 日 sep3，withTime 为 true 时再加 " HH:mm"。
	 * 例：("20240101083000", "/", "/", "", true) → "2024/01/01 08:30"。无法解析时原样返回（null 返回 ""）。
	 */
	public String getFormatTime(String rawTime, String sep1, String sep2, String sep3, boolean withTime) {
		Date date = parseServerTime(rawTime);
		if (date == null) {
			return rawTime == null ? "" : rawTime;
		}
		// Separators are inserted as given; an empty sep3 simply ends the string after the day.
		String str = format(date, "yyyy") + sep1 + format(date, "MM") + sep2 + format(date, "dd") + sep3;
		if (withTime) {
			str += " " + format(date, "HH:mm");
		}
		return str;
	}

	/** 当前时间 yyyyMMddHHmmss（可用作文件名） */
	public String getUnFormatTime() {
		return getUnFormatTime(SERVER_TIME_PATTERN);
	}

	/** 当前时间按 pattern 格式化 */
	public String getUnFormatTime(String pattern) {
		return format(new Date(), pattern);
	}

	/** 今天是星期几：一 … 六、日 */
	public String getWeekS() {
		return WEEK_NAMES[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	private String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	private Date parseServerTime(String rawTime) {
		if (rawTime == null) {
			return null;
		}
		// Non-digits are stripped first: a value shaped "yyyy-MM-dd HH:mm" leaves 12 digits, fails
		// the 14 check and is parsed with yyyyMMddHHmm.
		String digits = rawTime.replaceAll("[^0-9]", "");
		int[] lengths = { 14, 12, 10, 8 };
		for (int len : lengths) {
			// The longest length that fits wins and any digits beyond 14 are ignored; fewer than 8
			// digits gives null.
			if (digits.length() >= len) {
				try {
					return new SimpleDateFormat(SERVER_TIME_PATTERN.substring(0, len), Locale.getDefault())
							.parse(digits.substring(0, len));
				} catch (Exception e) {
					// A parse error at the first fitting length returns null without trying the
					// shorter lengths.
					return null;
				}
			}
		}
		return null;
	}

	// ------------------------------------------------------------ 图片

	/** 以 RGB_565 读取资源图片，省内存 */
	public Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			closeQuietly(is);
		}
	}

	/** 按不小于 width×height 的最大缩小倍数（2 的幂）读取资源图片 */
	public Bitmap getSmallBmpFromResource(Context context, int resId, int width, int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight and allocates no pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opt);
		opt.inSampleSize = calculateInSampleSize(opt, width, height);
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, opt);
	}

	/** 按不小于 width×height 的最大缩小倍数（2 的幂）读取图片文件 */
	public Bitmap getSmallBmpFromFile(String path, int width, int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		opt.inSampleSize = calculateInSampleSize(opt, width, height);
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opt);
	}

	/** 缩小读取图片文件，并按照片的 EXIF 方向旋转为正 */
	public Bitmap getSmallandRightBitmap(String path, int width, int height) {
		Bitmap bitmap = getSmallBmpFromFile(path, width, height);
		if (bitmap == null) {
			return null;
		}
		int degree = 0;
		try {
			// Only the 90, 180 and 270 rotation tags are handled; a missing tag or a flip leaves
			// the bitmap as decoded.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// createBitmap may return the source itself, so the source is recycled only when a new
		// bitmap was made.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/** 把图片以 JPEG 保存到 path（自动创建目录），成功返回 true */
	public boolean saveBitmap2SD(String path, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// JPEG quality is 90. A path that cannot be opened throws FileNotFoundException, an
			// IOException, so the method returns false.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/** 按高度 targetHeight 等比缩放 */
	public Bitmap scaleBitmapH(Bitmap bitmap, float targetHeight) {
		int height = Math.max(1, Math.round(targetHeight));
		// Width keeps the aspect ratio: 400×300 scaled to height 150 gives width 200; both sides
		// are at least 1px.
		int width = Math.max(1, Math.round(bitmap.getWidth() * (float) height / bitmap.getHeight()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	private int calculateInSampleSize(BitmapFactory.Options opt, int reqWidth, int reqHeight) {
		int sampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// Doubles while both halved sides still reach the request. For 4000×3000 with a
			// request of 1000×750: 2 passes (2000, 1500), 4 passes (1000, 750), 8 fails, so 4.
			while (opt.outWidth / (sampleSize * 2) >= reqWidth && opt.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
		}
		return sampleSize;
	}

	/**
	 * Close errors are swallowed so cleanup in finally never hides the method's own result or
	 * exception.
	 */
	private void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
