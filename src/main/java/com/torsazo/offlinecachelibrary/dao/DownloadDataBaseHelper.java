/*
 * Opens and versions the SQLite database that holds one download table, with an autoincrement id,
 * text columns for program ids, name, urls, state and progress, and a modify timestamp. Android
 * calls onCreate on first open and onUpgrade when the stored version is older than 2, while
 * dropTable removes any named table and then closes the handle it was given.
 */
package com.torsazo.offlinecachelibrary.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDataBaseHelper extends SQLiteOpenHelper {
    private static String DB_NAME = "talktv_download.db";
	/**
	 * Raising this number makes existing installs run onUpgrade on their next open.
	 */
	private static final int version = 2;
    public DownloadDataBaseHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS download")
                .append(" (_id integer primary key autoincrement,")
                .append("programid varchar(100),")
                .append("subid varchar(100),")
                .append("programname varchar(100),")
                .append("url varchar(100),")
                .append("programpic varchar(100),")
                .append("state varchar(100),")
                .append("progress varchar(100),")
                .append("timelength varchar(100),")
                .append("localurl varchar(100),")
                .append("modifytime timestamp)");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored download row is lost here, because the table is recreated empty instead of
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS download");
        onCreate(db);
    }
    public String dropTable(SQLiteDatabase db, String tableName) {
        // A null name returns null without touching or closing the database.
        if (tableName == null) {
            tableName = null;
        } else {
            try {
                // Quote the identifier so the name cannot inject further SQL
                final String DROP_TABLE = "DROP TABLE IF EXISTS \"" + tableName.replace("\"", "\"\"") + "\"";
                db.execSQL(DROP_TABLE);
            } catch (Exception e) {
            }
            // The handle passed in is closed even when the drop fails, so the caller cannot reuse
            // it afterwards.
            db.close();
        }
        return tableName;
    }
}
