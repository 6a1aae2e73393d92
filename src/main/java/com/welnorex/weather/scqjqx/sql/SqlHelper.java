/*
 * Opens the prebuilt SQLite city database at version 1. The tables come with the copied file, so
 * onCreate and onUpgrade do nothing. The instance also serves as the lock around database work.
 */
package com.welnorex.weather.scqjqx.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 打开由CU_T.writeDBFile复制到数据库目录的城市数据库（表由该文件自带）。
 * 实例同时作为Sql中各操作的同步锁。
 */
public class SqlHelper extends SQLiteOpenHelper {

	public SqlHelper(Context context, String dbName) {
		super(context, dbName, null, 1);
	}

	/**
	 * If the file is absent, SQLiteOpenHelper creates an empty database here, and it has no
	 * tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 关闭后再次调用会重新打开 */
	public SQLiteDatabase getDB() {
		return getWritableDatabase();
	}

	public void closeDB() {
		close();
	}
}
