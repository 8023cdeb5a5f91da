/*
 * Records HLS-style playback segments in the cacheseginfo table through SegInfoDataBaseHelper and
 * reads them back as SegInfo objects. bulkSave numbers a playlist's segments and stores each one's
 * start time (singletimelength) and cumulative end time (totalcount). getBufferedPosition later
 * uses those times to map a playback position to a segment. setSegsInfoMap reloads every row into
 * the static segsInfo map of CachingWhilePlayingNanoHTTPD and resets the static counters there and
 * on DownloadManager. Most methods close the database or helper when they finish, but exists and
 * isExisted leave the connection open.
 */
package com.torsazo.cachingwhileplaying.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torsazo.cachingwhileplaying.download.DownloadManager;
import com.torsazo.cachingwhileplaying.entity.CachingWhilePlayingInfo;
import com.torsazo.cachingwhileplaying.entity.SegInfo;
import com.torsazo.cachingwhileplaying.server.CachingWhilePlayingNanoHTTPD;

import java.sql.Timestamp;
import java.util.Date;

public class AccessSegInfo {
	private static final String TAG = "AccessSegInfo";
	/**
	 * Source of every database used here; its cached instance is shared by all methods, so
	 * transactions begun through one getWritableDatabase call cover calls made through another.
	 */
	private SegInfoDataBaseHelper openHelper;

	public AccessSegInfo(Context context) {
		openHelper = new SegInfoDataBaseHelper(context);
	}

	/**
	 * Counts rows stored for the segment's location file and returns true when there is at least
	 * one. save and bulkSave call it to skip segments already stored for that file.
	 */
	public boolean exists(SegInfo segInfo) {
		String querrySql = "select count(*) from cacheseginfo where seglocationfile = ?";
		String locationFile = segInfo.locationFile;
		String[] querryBindArgs = new String[] {
			locationFile
		};
		SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(querrySql, querryBindArgs);
		if (cursor != null) {
			// count(*) always returns exactly one row, so column 0 of the first row is the count.
			cursor.moveToFirst();
			long n = cursor.getLong(0);
			cursor.close();
			if (n > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Performs the same check keyed by program id, sub id and index, but runs it on the database
	 * the caller passes in. That database is not closed here.
	 */
	public boolean isExisted(SegInfo segInfo, SQLiteDatabase db) {
		String querrySql = "select count(*) from cacheseginfo where segprogramid = ? and segsubid = ? and segindex = ?";
		String programId = String.valueOf(segInfo.programId);
		String subId = String.valueOf(segInfo.subId);
		String index = String.valueOf(segInfo.index);
		String[] querryBindArgs = new String[] {
				programId,
				subId,
				index
			};
		Cursor cursor = db.rawQuery(querrySql, querryBindArgs);
		if (cursor != null) {
			cursor.moveToFirst();
			long n = cursor.getLong(0);
			cursor.close();
			if (n > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Inserts one segment unless a row already exists for its location file. Returns false only
	 * when the insert throws; it returns true both when the row is inserted and when it is skipped
	 * as a duplicate.
	 */
	public boolean save(SegInfo data) {
		String sql = "INSERT INTO  cacheseginfo (segprogramid,segsubid,segindex,segurl,segtimelength,"
			+ "segdatalength,segbreakpoint,segisdownloaded,segisdownloading,"
			+ "segfiledir,seglocationfile,totalcount,singletimelength,timestamp) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Insertion time goes into the timestamp column, which querySegInfo orders by.
			Date date = new Date();
			long time = date.getTime();
			Timestamp timestamp = new Timestamp(time);
			if (!exists(data)) {
				openHelper.getWritableDatabase().execSQL(
					sql,
					new Object[] {
						data.programId,
						data.subId,
						data.index,
						data.downloadUrl,
						data.timeLength,
						data.dataLength,
						data.breakPoint,
						(data.isDownloaded == true ? 1 : 0),
						(data.isDownloading == true ? 1 : 0),
						data.fileDir,
						data.locationFile,
						data.totalDuration,
						data.singleTimeLength,
						timestamp});
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			// A transaction not marked successful is rolled back here, and the finally block still
			// runs before the catch block's return false takes effect.
			db.endTransaction();
			db.close();
		}
		return true;
	}

	/**
	 * Rewrites the download state of rows matched by segindex alone, so every stored row with that
	 * index is changed whatever its program. Errors are printed and swallowed, so the caller gets
	 * no signal of failure.
	 */
	public void updateSegInfo(SegInfo segInfo) {
		String sql = "update cacheseginfo set "
			+ "segurl = ?,segbreakpoint = ?,segfiledir = ?,segdatalength = ?," +
			"segisdownloaded = ?,segisdownloading = ?,seglocationfile = ?,segtimelength = ?  "
			+ "where segindex =?";

		long time = new Date().getTime();
		Timestamp timestamp = new Timestamp(time);
		String segurl = segInfo.downloadUrl;
		String segbreakpoint = String.valueOf(segInfo.breakPoint);
		String segfiledir = segInfo.fileDir;
		String segdatalength = String.valueOf(segInfo.dataLength);
		// Booleans are stored as 1 or 0, matching the == 1 checks in the query methods.
		String segisdownloaded = String.valueOf((segInfo.isDownloaded == true ? 1 : 0));
		String segisdownloading = String.valueOf((segInfo.isDownloading == true ? 1 : 0));
		String seglocationfile = String.valueOf(segInfo.locationFile);
		String segtimelength = String.valueOf(segInfo.timeLength);
		String index = String.valueOf(segInfo.index);
		Object[] bindArgs = new Object[] {
			segurl,
			segbreakpoint,
			segfiledir,
			segdatalength,
			segisdownloaded,
			segisdownloading,
			seglocationfile,
			segtimelength,
			index};
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			db.execSQL(sql, bindArgs);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			db.close();
		}
	}

	/**
	 * Deletes every row with segindex above -1, which covers all indexes bulkSave assigns (0
	 * upward); the table itself remains.
	 */
	public void dropTable() {
		String sql = "delete from cacheseginfo where segindex >-1";
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			openHelper.getWritableDatabase().beginTransaction();
			db.execSQL(sql);
			openHelper.getWritableDatabase().setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			openHelper.getWritableDatabase().endTransaction();
			openHelper.close();
		}
	}

	/**
	 * Reads the rows for the segment's location file, newest timestamp first. Each row overwrites
	 * the same object, so the result holds the last row read, the oldest. With no match it returns
	 * a new SegInfo with default fields, never null. singleTimeLength and m3u8Url are not filled.
	 */
	public SegInfo querySegInfo(SegInfo segInfo) {
		String querrySql = "select * from cacheseginfo where seglocationfile = ? order by timestamp desc ";
		String[] bindArgs = new String[] {
			segInfo.locationFile };
		SegInfo data = new SegInfo();
		try {
			openHelper.getWritableDatabase().beginTransaction();
			Cursor cursor = openHelper.getReadableDatabase().rawQuery(querrySql, bindArgs);
			while (cursor.moveToNext()) {
				data.programId = cursor.getInt(cursor.getColumnIndex("segprogramid"));
				data.subId = cursor.getInt(cursor.getColumnIndex("segsubid"));
				data.index = cursor.getInt(cursor.getColumnIndex("segindex"));
				data.downloadUrl = cursor.getString(cursor.getColumnIndex("segurl"));
				data.timeLength = cursor.getString(cursor.getColumnIndex("segtimelength"));
				data.dataLength = cursor.getInt(cursor.getColumnIndex("segdatalength"));
				data.isDownloaded = cursor.getInt(cursor.getColumnIndex("segisdownloaded")) == 1;
				data.isDownloading = cursor.getInt(cursor.getColumnIndex("segisdownloading")) == 1;
				data.breakPoint = cursor.getInt(cursor.getColumnIndex("segbreakpoint"));
				data.fileDir = cursor.getString(cursor.getColumnIndex("segfiledir"));
				data.locationFile = cursor.getString(cursor.getColumnIndex("seglocationfile"));
				data.totalDuration = cursor.getFloat(cursor.getColumnIndex("totalcount"));
			}
			cursor.close();
			openHelper.getWritableDatabase().setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			openHelper.getWritableDatabase().endTransaction();
			openHelper.close();
		}
		return data;
	}

	/**
	 * Matches on index only and returns null when no row has it; when several rows match, the last
	 * row read wins. totalDuration and singleTimeLength are left unset.
	 */
	public SegInfo querySegInfoByIndex(SegInfo segInfo) {
		String querrySql = "select * from cacheseginfo where segindex = ? ";
		String[] bindArgs = new String[] {
			String.valueOf(segInfo.index) };
		SegInfo data = null;
		try {
			openHelper.getWritableDatabase().beginTransaction();
			Cursor cursor = openHelper.getReadableDatabase().rawQuery(querrySql, bindArgs);
			while (cursor.moveToNext()) {
				data = new SegInfo();
				data.programId = cursor.getInt(cursor.getColumnIndex("segprogramid"));
				data.subId = cursor.getInt(cursor.getColumnIndex("segsubid"));
				data.index = cursor.getInt(cursor.getColumnIndex("segindex"));
				data.downloadUrl = cursor.getString(cursor.getColumnIndex("segurl"));
				data.timeLength = cursor.getString(cursor.getColumnIndex("segtimelength"));
				data.dataLength = cursor.getInt(cursor.getColumnIndex("segdatalength"));
				data.isDownloaded = cursor.getInt(cursor.getColumnIndex("segisdownloaded")) == 1;
				data.isDownloading = cursor.getInt(cursor.getColumnIndex("segisdownloading")) == 1;
				data.breakPoint = cursor.getInt(cursor.getColumnIndex("segbreakpoint"));
				data.fileDir = cursor.getString(cursor.getColumnIndex("segfiledir"));
				data.locationFile = cursor.getString(cursor.getColumnIndex("seglocationfile"));
			}
			cursor.close();
			openHelper.getWritableDatabase().setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			openHelper.getWritableDatabase().endTransaction();
			openHelper.close();
		}
		return data;
	}

	/**
	 * Finds segments whose start time is at most position and whose end time is at least position.
	 * For each one, it returns the start time of the first undownloaded segment at or after it, or
	 * -1 if every later segment is downloaded. It returns 0 when nothing covers the position or
	 * the query throws. Example: segment 0 spans 0 to 10 and is downloaded, and segment 1 spans 10
	 * to 20 and is not; position 5 matches segment 0, and the method returns 10.
	 */
	public float getBufferedPosition(int position)
	{
		String sql = "select * from cacheseginfo where singletimelength <=? and totalcount >= ?";
		SQLiteDatabase db = openHelper.getWritableDatabase();
		float totalCountDuration = 0.0f;
		Cursor c = null;
		try
		{
			String[] bindArgs = new String[] {String.valueOf(position), String.valueOf(position) };
			openHelper.getWritableDatabase().beginTransaction();
			c = db.rawQuery(sql, bindArgs);
			// A position on a boundary, such as 10 above, matches two segments; the value from the
			// last match read is the one returned.
			while (c.moveToNext()) {
				int index = c.getInt(c.getColumnIndex("segindex"));
				String singletimelength =  c.getString(c.getColumnIndex("singletimelength"));
				String totalcount =  c.getString(c.getColumnIndex("totalcount"));

				// first segment from this one on that is not downloaded yet
				String querySql = "select * from cacheseginfo where segisdownloaded = ? and segindex >= ? order by segindex limit 1";
				// Index comes from the matching row, so the search starts at the segment that
				// covers position.
				String[] querryBindArgs = new String[] {String.valueOf(0), String.valueOf(index)};
				Cursor queryCusor = db.rawQuery(querySql, querryBindArgs);
				if(queryCusor.getCount() > 0)
				{
					while (queryCusor.moveToNext()) {
						totalCountDuration = queryCusor.getFloat(c.getColumnIndex("singletimelength"));
					}
				}
				else
				{
					totalCountDuration = -1;  //之后的分片都已下载好了
				}
				queryCusor.close();
			}
			openHelper.getWritableDatabase().setTransactionSuccessful();
		}
		catch (Exception e) {
			Log.e(TAG, "getBufferedPosition exception");
			e.printStackTrace();
		}
		finally {
			if (c != null) {
				c.close();
			}
			openHelper.getWritableDatabase().endTransaction();
			openHelper.close();
		}
		return totalCountDuration;
	}


	/**
	 * Stores a whole playlist in one transaction, giving each segment its list position as index
	 * and deriving its timing from timeLength. Example: number parts 10.0 and 8.5 give segment 0 a
	 * start of "0.0" and an end of 10.0, and segment 1 a start of "10.0" and an end of 18.5.
	 */
	public void bulkSave(CachingWhilePlayingInfo cachingWhilePlayingInfo) {
		String sql = "INSERT INTO  cacheseginfo (segprogramid,segsubid," +
			"segindex,segurl,segtimelength," +
			"segdatalength,segbreakpoint,segisdownloaded," +
			"segisdownloading,segfiledir,seglocationfile," +
			"totalcount,singletimelength,segm3u8url,timestamp)" +
			" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteDatabase db = openHelper.getWritableDatabase();

		db.beginTransaction();
		try {
			float total = 0.0f;
			for(int i=0;i<cachingWhilePlayingInfo.segInfos.size();i++)
			{
				SegInfo segInfo = cachingWhilePlayingInfo.segInfos.get(i);
				// The index and timing fields are written onto the caller's SegInfo objects, so
				// the list keeps these values after the call.
				segInfo.index = i;
				// time length ends with a one-character suffix
				String temp = segInfo.timeLength.substring(0,segInfo.timeLength.length()-1);
				// Start time is the running total before this segment is added.
				segInfo.singleTimeLength = String.valueOf(total);
				total += Float.valueOf(temp);
				segInfo.totalDuration = total;
				long time = new Date().getTime();
				Timestamp timeStamp = new Timestamp(time);
				// Segments already stored for their location file are not inserted again, but
				// their timing fields have still been set on the object above.
				if (!exists(segInfo)) {
					openHelper.getWritableDatabase().execSQL(
						sql,
						new Object[] {segInfo.programId,
							segInfo.subId,
							segInfo.index,
							segInfo.downloadUrl,
							segInfo.timeLength,
							segInfo.dataLength,
							segInfo.breakPoint,
							(segInfo.isDownloaded == true ? 1 : 0),
							(segInfo.isDownloading == true ? 1 : 0),
							segInfo.fileDir,
							segInfo.locationFile,
							segInfo.totalDuration,
							segInfo.singleTimeLength,
							cachingWhilePlayingInfo.m3u8,
							timeStamp});
				}
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Loads every stored row into the shared segsInfo map keyed by index, so a later row with the
	 * same index replaces an earlier one. It also counts all rows and the downloaded ones.
	 */
	public void setSegsInfoMap() {
		String querrySql = "select * from cacheseginfo where segindex >= ? ";
		String[] bindArgs = new String[] {
			String.valueOf(-1) };
		SegInfo data = null;
		int totalNum = 0;
		int downloadedCount = 0;
		try {
			openHelper.getWritableDatabase().beginTransaction();
			Cursor cursor = openHelper.getReadableDatabase().rawQuery(querrySql, bindArgs);
			while (cursor.moveToNext()) {
				totalNum++;
				data = new SegInfo();
				data.programId = cursor.getInt(cursor.getColumnIndex("segprogramid"));
				data.subId = cursor.getInt(cursor.getColumnIndex("segsubid"));
				data.index = cursor.getInt(cursor.getColumnIndex("segindex"));
				data.downloadUrl = cursor.getString(cursor.getColumnIndex("segurl"));
				data.timeLength = cursor.getString(cursor.getColumnIndex("segtimelength"));
				data.dataLength = cursor.getInt(cursor.getColumnIndex("segdatalength"));
				data.isDownloaded = cursor.getInt(cursor.getColumnIndex("segisdownloaded")) == 1;
				if(data.isDownloaded)
				{
					downloadedCount++;
				}
				data.isDownloading = cursor.getInt(cursor.getColumnIndex("segisdownloading")) == 1;
				data.breakPoint = cursor.getInt(cursor.getColumnIndex("segbreakpoint"));
				data.fileDir = cursor.getString(cursor.getColumnIndex("segfiledir"));
				data.locationFile = cursor.getString(cursor.getColumnIndex("seglocationfile"));
				data.singleTimeLength = cursor.getString(cursor.getColumnIndex("singletimelength"));
				data.m3u8Url = cursor.getString(cursor.getColumnIndex("segm3u8url"));
				CachingWhilePlayingNanoHTTPD.segsInfo.put(data.index, data);
			}
			cursor.close();
			openHelper.getWritableDatabase().setTransactionSuccessful();
			// Totals are published only after the cursor has been fully read, and the requested
			// segment index restarts at 0. If reading throws, these statics keep their old values
			// even though the map may be partly filled.
			CachingWhilePlayingNanoHTTPD.totalSegCount = totalNum;
            DownloadManager.downloadSegCount = downloadedCount;
			CachingWhilePlayingNanoHTTPD.curReqSegIndex = 0;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			openHelper.getWritableDatabase().endTransaction();
			openHelper.close();
		}
	}

}
