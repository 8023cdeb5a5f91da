/*
 * Stores playback records in a program table keyed by the pair of id and subid, and maps them to
 * and from NetPlayData. save inserts a row the first time a pair is seen and later only updates
 * its stored position. find returns that position, and findAll rebuilds objects from every row.
 * save, find, findAll, delete and deleteAll each close the database when they finish, so the next
 * call reopens it.
 */
package com.torsazo.talktv.videoplayer.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torsazo.talktv2.bean.NetPlayData;

import java.util.ArrayList;

public class AccessProgram {

	private final ProgramDataBaseHelper openHelper;

	public AccessProgram(Context context) {
		openHelper = new ProgramDataBaseHelper(context);
	}

	/**
	 * Takes the caller's open db so the check can run inside save's transaction. Both keys are
	 * bound as text, and a null cursor reports false.
	 */
	public boolean isExisted(NetPlayData vodProgram, SQLiteDatabase db) {
		boolean isExisted = false;
		String querrySql = "select count(*) from " + "program"
				+ " where id = ? and subid= ?";
		String id = String.valueOf(vodProgram.id);
		String subid = String.valueOf(vodProgram.subid);
		String[] sqlArgs = new String[] { id, subid };
		Cursor cursor = db.rawQuery(querrySql, sqlArgs);
		if (cursor != null) {
			// count(*) always returns exactly one row, so reading column 0 works even when nothing
			// matches (count 0 gives false).
			cursor.moveToFirst();
			long countNum = cursor.getLong(0);
			cursor.close();
			isExisted = countNum > 0;
		}
		return isExisted;
	}

	/**
	 * Returns true after an insert or update and false on any exception. In that case the
	 * transaction ends without being marked successful, so its changes are rolled back. A null
	 * name or intro is stored as an empty string, while path, url and pic are stored as given.
	 */
	public boolean save(NetPlayData program) {
		String sql = "INSERT INTO program " +
				"(id,programname,lastestintro,path,position,url,subid,picture)" +
				" VALUES (?, ?,?, ?,?,?,?,?)";
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			String id = Integer.toString(program.id);
			String subid = Integer.toString(program.subid);
			String name;
			if (program.name == null)
				name = "";
			else
				name = program.name;
			String intro;
			if (program.intro == null)
				intro = "";
			else
				intro = program.intro;
			String path = program.videoPath;
			String url = program.url;
			String pic = program.pic;
			int playposition = program.dbposition;
			boolean isExisted = isExisted(program, db);
			if (!isExisted) {
				// The values must follow the order of the column list: playposition fills position
				// and subid fills the seventh column.
				Object bindArgs[] = new Object[] { id, name, intro, path,
						playposition, url, subid, pic };
				// While the helper stays open, getWritableDatabase returns the same instance as
				// db, so this insert joins the open transaction.
				openHelper.getWritableDatabase().execSQL(sql, bindArgs);
			} else {
				// An existing row keeps its name, intro, path, url and picture; only position
				// changes.
				update(program, db);
				Log.e("AccessProgramPlayPosition", "needUpdate");
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}
		return true;
	}

	/**
	 * Reads column index 5, the index findAll maps to dbposition. If several rows match, the last
	 * one wins. Returns 0 when no row matches or the query fails.
	 */
	public int find(NetPlayData program) {
		int playtime = 0;
		String sql = "SELECT * FROM " + "program"
				+ " where id = ? and subid= ?";
		String id = Integer.toString(program.id);
		String subid = String.valueOf(program.subid);
		String sqlArgs[] = new String[] { id, subid };
		try {
			openHelper.getWritableDatabase().beginTransaction();
			Cursor cursor = openHelper.getReadableDatabase().rawQuery(sql,
					sqlArgs);
			while (cursor.moveToNext()) {
				playtime = cursor.getInt(5);
			}
			cursor.close();
			openHelper.getWritableDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			openHelper.getWritableDatabase().endTransaction();
			openHelper.close();
		}
		return playtime;
	}

	/**
	 * Errors are printed and rethrown, so save rolls back its transaction and returns false.
	 */
	private void update(NetPlayData program, SQLiteDatabase db) {
		String sql = "update " + "program" + " set " + "position" + "=? "
				+ " where " + "id" + "=? and " + "subid" + "=? ";
		String id = Integer.toString(program.id);
		String subid = String.valueOf(program.subid);
		int playposition = program.dbposition;
		String sqlArgs[] = new String[] { String.valueOf(playposition), id,
				subid };
		try {
			db.execSQL(sql, sqlArgs);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Columns 1 to 7 are read by index, so they depend on the table's column order, while picture
	 * is looked up by name. If an exception stops the loop, the rows read so far are still
	 * returned. The list is empty when the table is empty.
	 */
	public ArrayList<NetPlayData> findAll() {
		ArrayList<NetPlayData> temp = new ArrayList<NetPlayData>();
		NetPlayData tempProgramData = null;
		String sql = "select * from " + "program";
		String[] sqlArgs = null;
		try {
			openHelper.getWritableDatabase().beginTransaction();
			Cursor cursor = openHelper.getReadableDatabase().rawQuery(sql,
					sqlArgs);
			while (cursor.moveToNext()) {
				tempProgramData = new NetPlayData();
				tempProgramData.id = cursor.getInt(1);
				tempProgramData.name = cursor.getString(2);
				tempProgramData.intro = cursor.getString(3);
				tempProgramData.videoPath = cursor.getString(4);
				tempProgramData.dbposition = cursor.getInt(5);
				tempProgramData.url = cursor.getString(6);
				tempProgramData.subid = cursor.getInt(7);
				tempProgramData.pic = cursor.getString(cursor.getColumnIndex("picture"));
				temp.add(tempProgramData);

			}
			cursor.close();
			openHelper.getWritableDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			openHelper.getWritableDatabase().endTransaction();
			openHelper.close();
		}

		return temp;
	}

	/**
	 * Failures are only printed, and the caller cannot tell whether a row was removed.
	 */
	public void delete(NetPlayData program) {

		String sql = "delete from " + "program" + " " + " where " + "id"
				+ "=? and " + "subid" + "=? ";
		String id = program.id + "";
		String subid = String.valueOf(program.subid);
		String[] sqlArgs = new String[] { id, subid };
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			openHelper.getWritableDatabase().beginTransaction();
			db.execSQL(sql, sqlArgs);
			openHelper.getWritableDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			openHelper.getWritableDatabase().endTransaction();
			openHelper.close();
		}

	}

	public void deleteAll() {

		// Only rows whose id is above zero are deleted. Unlike the other methods, exceptions here
		// reach the caller.
		String sql = "delete from " + "program" + " " + " where " + "id"
				+ ">0";
		openHelper.getWritableDatabase().beginTransaction();
		openHelper.getWritableDatabase().execSQL(sql, null);
		openHelper.getWritableDatabase().setTransactionSuccessful();
		openHelper.getWritableDatabase().endTransaction();
		openHelper.close();
	}

	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		openHelper.onUpgrade(db, oldVersion, newVersion);
	}

	public void dropTable(SQLiteDatabase db) {
		openHelper.dropTable(db, "program");
	}

	public void close() {
		openHelper.close();
	}

	/**
	 * Callers use these in the order begin, setTransactionSuccessful, end. endTransaction also
	 * closes the helper, so each begin needs exactly one matching end.
	 */
	public void beginTransaction() {
		openHelper.getWritableDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		openHelper.getWritableDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		openHelper.getWritableDatabase().endTransaction();
		this.close();
	}

}
