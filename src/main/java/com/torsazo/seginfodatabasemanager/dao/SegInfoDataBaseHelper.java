/*
 * Keeps a local SQLite database whose single table, downloadseginfoWHT, stores one row per
 * downloaded media segment with its program and sub ids, URL, sizes, progress flags and file
 * location. Android calls onCreate the first time the file is opened, and calls onUpgrade when the
 * stored version is below the current one. dropTable removes any named table through a database
 * handle that the caller passes in.
 */
package com.torsazo.seginfodatabasemanager.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SegInfoDataBaseHelper extends SQLiteOpenHelper {
	
	private static String DB_NAME = "talktv_offlinecachelibraryproject_SegInfoDataBaseHelper_seginfo.db";
	
	
	/**
	 * Raising this number makes onUpgrade run on the next open, and that drops every stored
	 * segment row.
	 */
	private static final int version = 4;

	public SegInfoDataBaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite uses the declared types only for affinity: varchar(100) gives text, integer(10)
		// gives integer and float(100) gives real, and the lengths are not enforced.
		String SQL_CREATE_DOWNLOAD_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ "downloadseginfoWHT"
				+ " (_id integer primary key autoincrement,"
				+ "segprogramid"				+ " varchar(100),"
				+ "segsubid" 				+ " varchar(100),"
				+ "segindex" 				+ " integer(10),"
				+ "segurl"					+ " varchar(100),"
				+ "segtimelength" 			+ " varchar(100),"
				+ "segdatalength" 			+ " varchar(100),"
				+ "segbreakpoint" 			+ " varchar(100),"
				+ "segisdownloaded" 		+ " varchar(100),"
				+ "segisdownloading" 		+ " varchar(100),"
				+ "segfiledir" 			    + " varchar(100),"
				+ "seglocationfile" 		+ " varchar(100),"
				+ "totalcount" 		        + " float(100),"
				+ "singletimelength" 		+ " float(100),"
				+ "downloadCount" 		    + " float(100),"
				+ "timestamp"             + " timestamp)";
		db.execSQL(SQL_CREATE_DOWNLOAD_TABLE);
		

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is dropped whatever the old and new versions are, so no data survives an
		// upgrade.
		db.execSQL("DROP TABLE IF EXISTS "+"downloadseginfoWHT");
		onCreate(db);
	}
    /**
     * Returns null without touching db when tableName is null. Otherwise it returns the name even
     * if the drop threw, because the exception is swallowed. The caller's db is closed afterwards
     * either way, so it cannot be reused.
     */
    public String dropTable(SQLiteDatabase db,String tableName) {
		
		if(tableName == null)
			return null;
		try
		{
			String DROP_TABLE = "DROP TABLE IF EXISTS " + tableName;
			db.execSQL(DROP_TABLE);
		}
		catch(Exception e)
		{
			
		}
		db.close();
		return tableName;
		
	}
	
}
