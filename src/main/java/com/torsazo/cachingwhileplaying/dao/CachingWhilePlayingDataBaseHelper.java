/*
 * Opens the SQLite database holding the cachingwhileplaying table, with SQLiteOpenHelper creating
 * the table on first open. Any version change drops and recreates that table, so its rows do not
 * survive an upgrade.
 */
package com.torsazo.cachingwhileplaying.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CachingWhilePlayingDataBaseHelper extends SQLiteOpenHelper
{
	private final static String TAG = "CachingWhilePlayingDataBaseHelper";
	/**
	 * Raising this number makes existing installs run onUpgrade, which clears the table.
	 */
	private static final int version = 3;
	private static String DB_NAME = "talktv_cachingwhileplaying.db";

	public CachingWhilePlayingDataBaseHelper(Context context)
	{
		super(context, DB_NAME, null, version);
	}
	
	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS cachingwhileplaying (_id integer primary key autoincrement," + "programid varchar(100),subid varchar(100),"
			+ "programname varchar(100),programpic varchar(100)," + "initurl varchar(100),localurl varchar(100),parsedurl varchar(100)," 
			+ "parsedurldownloaded varchar(100),state varchar(100)," + "progress varchar(100),segCount varchar(100)," 
			+ "segStep varchar(100),timestamp timestamp)";
		Log.e(TAG, sql);
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + "cachingwhileplaying");
		onCreate(db);
	}
	
	/**
	 * Returns null without touching db when tableName is null. Otherwise it drops the table,
	 * ignores any error and closes the passed database, so the caller can't go on using it.
	 */
	public String dropTable(SQLiteDatabase db, String tableName){
		if(tableName == null){
			return null;
		}
		try {
			String DROP_TABLE = "DROP TABLE IF EXISTS " + tableName;
			db.execSQL(DROP_TABLE);
		} catch (Exception e) {}
		db.close();
		return tableName;
	}
	
}
