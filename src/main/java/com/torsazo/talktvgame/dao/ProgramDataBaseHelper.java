package com.torsazo.talktvgame.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Play history of the app's own AccessProgram: table program keyed by program id and episode id
 * (psid), newest first by modifytime. AccessProgram reads the columns by position, so their order is
 * fixed. Its own file: the player's history (talktv.videoplayer.dao) has a table of the same name.
 */
public class ProgramDataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "talktvgame_program.db";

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
				+ "id integer,programname varchar(100),photo varchar(100),title varchar(100),"
				+ "videopathn varchar(100),videopathh varchar(100),videopaths varchar(100),"
				+ "programintro varchar(100),psid integer,position integer,modifytime timestamp)");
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
