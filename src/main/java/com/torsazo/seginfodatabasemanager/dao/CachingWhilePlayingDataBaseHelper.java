/*
 * Opens a versioned SQLite database holding the downloadWHT table, one row per download with its
 * ids, urls, state and progress stored as varchar columns. onCreate adds the table if it is
 * missing. Any upgrade drops the table and recreates it empty, discarding stored rows.
 */
package com.torsazo.seginfodatabasemanager.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CachingWhilePlayingDataBaseHelper extends SQLiteOpenHelper{
    private static String DB_NAME = "talktv_offlinecachelibraryproject_" + CachingWhilePlayingDataBaseHelper.class.getSimpleName() +".db";
    /**
     * Raising this number makes onUpgrade run on the next open, which empties downloadWHT.
     */
    private static final int version = 4;
    private static final String TAG = CachingWhilePlayingDataBaseHelper.class.getSimpleName();
    public CachingWhilePlayingDataBaseHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //下载表
        String sql = "CREATE TABLE IF NOT EXISTS downloadWHT (_id integer primary key autoincrement,programid varchar(100),subid varchar(100),programname varchar(100),programpic varchar(100),initurl varchar(100),localurl varchar(100),parsedurl varchar(100),parsedurldownloaded varchar(100),state varchar(100),progress varchar(100),segCount varchar(100),segStep varchar(100),downloadCount varchar(100),timestamp timestamp)";
        Log.e(TAG,sql);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS downloadWHT");
        onCreate(db);
    }

    /**
     * Returns null without touching the database when the name is null. Otherwise any failure of
     * the drop is ignored, db is closed and the name is returned.
     */
    public String dropTable(SQLiteDatabase db,String tableName) {
        String DROP_TABLE;
        if(tableName == null) {
            return null;
        } else {
            try {
                DROP_TABLE = "DROP TABLE IF EXISTS " + tableName;
                db.execSQL(DROP_TABLE);
            } catch (Exception e) { }
            db.close();
            return tableName;
        }
    }
}
