/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it builds a
 * report of the time, thread, package version, device build fields and stack trace, and writes it
 * to a timestamped file. It passes that path to the optional listener, then forwards the exception
 * to the handler that was installed before init. Nothing is captured until init runs; the listener
 * can be set before or after.
 */
package com.welnorex.weather.scqjqx.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.welnorex.weather.scqjqx.constant.C;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理：把异常堆栈和设备信息写入日志文件（C.pathItem[6]，未初始化时为应用files目录），
 * 把文件路径交给 {@link ToDoWhenCrashListener}，然后交回系统原来的处理器。
 */
public class CU_CrashHandler implements Thread.UncaughtExceptionHandler {

	/** 崩溃时的回调，参数为日志文件的完整路径 */
	public interface ToDoWhenCrashListener {
		void ToDoWhenCrash(String logFilePathAndName);
	}

	/**
	 * getInstance creates this lazily under the class lock, so concurrent first calls share one
	 * object.
	 */
	private static CU_CrashHandler instance = null;

	private Context mContext;
	/**
	 * The handler that was active before init. It may be null, in which case nothing is forwarded
	 * after logging.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private ToDoWhenCrashListener mListener;

	private CU_CrashHandler() {
	}

	public static synchronized CU_CrashHandler getInstance() {
		if (instance == null) {
			instance = new CU_CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// 重复 init 时不把自己当成上一个处理器
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void setOnToDoWhenCrashListener(ToDoWhenCrashListener listener) {
		mListener = listener;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Exceptions from the listener are caught by the same block, so a failing listener
			// cannot prevent forwarding either.
			String path = writeLog(thread, ex);
			if (path != null && mListener != null) {
				mListener.ToDoWhenCrash(path);
			}
		} catch (Throwable t) {
			// 写日志失败不能影响原来的崩溃处理
		}
		// This sits outside the try, so the previous handler still runs when writing the log or
		// the listener throws.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/** 写日志文件，返回其路径；失败返回 null */
	private String writeLog(Thread thread, Throwable ex) throws Exception {
		// One timestamp serves both the report and the file name. Two crashes in the same second
		// share a name, and the later file replaces the earlier one.
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
		StringBuilder sb = new StringBuilder();
		sb.append("time=").append(time).append('\n');
		sb.append("thread=").append(thread == null ? "" : thread.getName()).append('\n');
		if (mContext != null) {
			// Package lookup failures are dropped so the rest of the report is still written.
			try {
				PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				sb.append("package=").append(info.packageName).append('\n');
				sb.append("versionName=").append(info.versionName).append('\n');
				sb.append("versionCode=").append(info.versionCode).append('\n');
			} catch (Exception e) {
			}
		}
		sb.append("brand=").append(Build.BRAND).append('\n');
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("manufacturer=").append(Build.MANUFACTURER).append('\n');
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
		sb.append("release=").append(Build.VERSION.RELEASE).append('\n');
		sb.append('\n');
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.flush();
		sb.append(sw.toString());

		File dir;
		// C.pathItem[6] is used when non-empty, otherwise the app's internal files directory. With
		// no context either, no file is written and null is returned.
		if (C.pathItem[6] != null && !C.pathItem[6].equals("")) {
			dir = new File(C.pathItem[6]);
		} else if (mContext != null) {
			dir = mContext.getFilesDir();
		} else {
			return null;
		}
		if (!dir.exists()) {
			// If the directory cannot be created, opening the stream throws and uncaughtException
			// swallows the error.
			dir.mkdirs();
		}
		File file = new File(dir, "crash_" + time + ".log");
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// Written as UTF-8 so non-ASCII text in messages survives; the finally closes the
			// stream even if the write fails.
			fos.write(sb.toString().getBytes("UTF-8"));
		} finally {
			fos.close();
		}
		return file.getAbsolutePath();
	}
}
