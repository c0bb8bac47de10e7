/*
 * Opens the app database: a new install runs all four table-creation statements from SQLUtil,
 * while an older one runs only those for tables added since its version.
 */
package com.dorlerex.wmh.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	public DatabaseHelper(Context context) {
		// Raising version 3 makes the platform call onUpgrade with the version stored in the file.
		super(context, "wmh.db", null, 3);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQLUtil.getInstance().getNewsCreateSQL());
		db.execSQL(SQLUtil.getInstance().getMessageCreateSQL());
		db.execSQL(SQLUtil.getInstance().getMessageGroupCreateSQL());
		db.execSQL(SQLUtil.getInstance().getNotifyCreateSQL());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The cases have no break, so they fall through: version 1 gets all three added tables,
		// and version 2 gets only the last two.
		switch (oldVersion) {
		case 1:
			//添加消息表
			db.execSQL(SQLUtil.getInstance().getMessageCreateSQL());
		case 2:
			//添加消息聚合表和通知表
			db.execSQL(SQLUtil.getInstance().getMessageGroupCreateSQL());
			db.execSQL(SQLUtil.getInstance().getNotifyCreateSQL());
		}
	}

}
