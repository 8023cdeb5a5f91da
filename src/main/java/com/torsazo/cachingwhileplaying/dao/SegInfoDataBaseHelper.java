package com.torsazo.cachingwhileplaying.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns only the cacheseginfo table, in its own database file. segindex is an integer and the
 * start/end times are floats, so AccessSegInfo's comparisons with string binds are numeric.
 */
public class SegInfoDataBaseHelper extends SQLiteOpenHelper {

	private static String DB_NAME = "talktv_cachingwhileplaying_seginfo.db";

	private static final int version = 1;

	public SegInfoDataBaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS cacheseginfo (_id integer primary key autoincrement,"
				+ "segprogramid varchar(100),segsubid varchar(100),segindex integer(10),"
				+ "segurl varchar(100),segtimelength varchar(100),segdatalength varchar(100),"
				+ "segbreakpoint varchar(100),segisdownloaded varchar(100),segisdownloading varchar(100),"
				+ "segfiledir varchar(100),seglocationfile varchar(100),totalcount float(100),"
				+ "singletimelength float(100),segm3u8url varchar(100),timestamp timestamp)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS cacheseginfo");
		onCreate(db);
	}
}
