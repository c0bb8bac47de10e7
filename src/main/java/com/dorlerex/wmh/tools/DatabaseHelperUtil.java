/*
 * Keeps one shared object that builds a fresh DatabaseHelper on each open call and remembers only
 * the latest one; close shuts that helper and drops the shared object, so getInstance builds a new
 * one.
 */
package com.dorlerex.wmh.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelperUtil {
	private static DatabaseHelperUtil databaseHelperUtil;
	private DatabaseHelper dbHelper;
	
	public static synchronized DatabaseHelperUtil getInstance(){
		if(databaseHelperUtil == null)
			databaseHelperUtil = new DatabaseHelperUtil();
		return databaseHelperUtil;
	}
	
	/**
	 * 获取数据库可写
	 */
	public SQLiteDatabase getWSQLiteDatabase(Context context){
		// Replaces any earlier helper, so a later close reaches only this one.
		dbHelper = new DatabaseHelper(context);
		return dbHelper.getWritableDatabase();
	}
	
	/**
	 * 获取数据库只读
	 */
	public SQLiteDatabase getRSQLiteDatabase(Context context){
		dbHelper = new DatabaseHelper(context);
		return dbHelper.getReadableDatabase();
	}
	
	/**
	 * 关闭当前数据库连接
	 */
	public void close(){
		if(dbHelper!=null){
			dbHelper.close();
			databaseHelperUtil = null;
		}
	}
	
}
