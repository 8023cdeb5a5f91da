package com.torsazo.talktv.videoplayer.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The player's play records: table program, one row per program and episode (id, subid) with the
 * position reached. AccessProgram reads the columns by position, so their order is fixed; id, subid
 * and position are numbers, so "id > 0" and the bound strings compare as numbers.
 */
public class ProgramDataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "talktv_videoplayer_program.db";

	/**
	 * Raising this runs onUpgrade, which drops the table.
	 */
	private static final int version = 1;

	public ProgramDataBaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS program (_id integer primary key autoincrement,"
				+ "id integer,programname varchar(100),lastestintro varchar(100),path varchar(100),"
				+ "position integer,url varchar(100),subid integer,picture varchar(100))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS program");
		onCreate(db);
	}

	/**
	 * A null name returns null without touching db. Otherwise db is closed after the drop, whose
	 * failure is ignored.
	 */
	public String dropTable(SQLiteDatabase db, String tableName) {
		if (tableName == null) {
			return null;
		}
		try {
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
		} catch (Exception e) {
		}
		db.close();
		return tableName;
	}
}
