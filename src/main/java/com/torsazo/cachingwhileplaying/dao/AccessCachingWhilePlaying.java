/*
 * Stores and reads caching-while-playing records in the SQLite table cachingwhileplaying, with
 * database handles obtained from CachingWhilePlayingDataBaseHelper. Most methods key a row by
 * programid plus subid, while exists and queryCachingWhilePlayingInfo look rows up by localurl.
 * Writes bind values from a CachingWhilePlayingInfo and stamp the timestamp column with the
 * current time, which the queries use to sort results newest first. Null string fields are turned
 * into empty strings before an insert or a full update. Several methods are synchronized on the
 * instance; updateDownloadInfo, updateDownloadInfoStateAndProgress, isDownloadingExecute,
 * deleteProgramSub and delete are not.
 */
package com.torsazo.cachingwhileplaying.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsazo.cachingwhileplaying.entity.CachingWhilePlayingInfo;
import com.torsazo.offlinecachelibrary.entity.DownloadInfoState;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public class AccessCachingWhilePlaying {
    private CachingWhilePlayingDataBaseHelper openHelper;
    private static final String TAG = "AccessCachingWhilePlaying";

    public AccessCachingWhilePlaying(Context context) {
        openHelper = new CachingWhilePlayingDataBaseHelper(context);
    }

    /**
     * Counts rows whose localurl equals the info's localUrl. It returns true for a count of one or
     * more, and false when the cursor is null, the count is zero or the query throws.
     */
    public synchronized boolean exists(CachingWhilePlayingInfo downloadInfo) {
        SQLiteDatabase db;
        String querrySql = "select count(*) from cachingwhileplaying where localurl = ?";
        String localUrl = downloadInfo.localUrl;
        String[] bindArgs = { localUrl };
        db = openHelper.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(querrySql, bindArgs);
            // Returning from inside the try still runs the finally block, so the database is
            // closed on this path too.
            if (cursor == null) {
                return false;
            }
            cursor.moveToFirst();
            long count = cursor.getLong(0);
            cursor.close();
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return false;
    }
    /**
     * The same count as exists, but keyed by programid and subid, each bound as its decimal string
     * (program 7, sub 2 binds "7" and "2"). This variant gets its own writable handle and does not
     * close it.
     */
    public synchronized boolean isExisted(CachingWhilePlayingInfo downloadInfo) {
        SQLiteDatabase db;
        String querrySql = "select count(*) from cachingwhileplaying where programid = ? and subid = ?";
        String programId = String.valueOf(downloadInfo.programId);
        String subId = String.valueOf(downloadInfo.subId);
        String[] bindArgs = { programId, subId };
        db = openHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(querrySql, bindArgs);
        if (cursor != null) {
            cursor.moveToFirst();
            long count =  cursor.getLong(0);
            cursor.close();
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the caller's database so that save can check for a duplicate inside its own open
     * transaction. The caller owns opening and closing db.
     */
    public synchronized boolean isExisted(CachingWhilePlayingInfo downloadInfo,
                                          SQLiteDatabase db) {
        String querrySql = "select count(*) from cachingwhileplaying where programid = ? and subid = ?";
        String programId = String.valueOf(downloadInfo.programId);
        String subId = String.valueOf(downloadInfo.subId);
        String[] bindArgs = { programId, subId };
        Cursor cursor = db.rawQuery(querrySql, bindArgs);
        if (cursor != null) {
            cursor.moveToFirst();
            long count = cursor.getLong(0);
            cursor.close();
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 保存
     */
    public synchronized boolean save(CachingWhilePlayingInfo data) {
        String sql = "INSERT INTO  cachingwhileplaying (programid,subid,programname,programpic,initurl,localurl,parsedurl,parsedurldownloaded," +
                "state,progress,segCount,segStep,timestamp) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // A single timestamp is taken per call and stored with the new row.
            long current = new Date().getTime();
            Timestamp timeStamp = new Timestamp(current);
            // The null-to-empty replacements write into the passed object, so the caller sees ""
            // in these fields after the call.
            if(data.programName == null){
                data.programName = "";
            }
            if(data.programPic == null){
                data.programPic = "";
            }
            if(data.initUrl == null){
                data.initUrl = "";
            }
            if(data.localUrl == null){
                data.localUrl = "";
            }
            if(data.m3u8 == null){
                data.m3u8 = "";
            }
            // Duplicates are judged by the programid/subid pair alone, so a second save for the
            // same pair leaves the stored row unchanged even if other fields differ.
            if(!isExisted(data, db)){
                // Bind order follows the column list: m3u8 fills parsedurl and ism3u8Downloaded
                // fills parsedurldownloaded.
                Object[] bindArgs =  {data.programId,data.subId, data.programName,data.programPic,data.initUrl,data.localUrl,data.m3u8,data.ism3u8Downloaded,
                        data.state,data.progress,data.segCount,data.segStep,timeStamp };
                // SQLiteOpenHelper hands back its cached database while that database is open, so
                // this insert runs on db and joins the transaction begun above.
                openHelper.getWritableDatabase().execSQL(sql, bindArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // False comes back for a failed insert. A skipped duplicate still returns true, so
            // the result does not tell whether a new row was written.
            return false;
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran, so an exception rolls
            // the insert back. This finally block also runs after the early return false.
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /**
     * Reports whether any row has state DOWNLOADING, with the constant bound as its string form.
     * The transaction is ended on both return paths without being marked successful; since only a
     * read happens, nothing is lost by the rollback.
     */
    public boolean isDownloadingExecute() {

        String querrySql = "select count(*) from cachingwhileplaying where state = ? ";
        String state =  String.valueOf(DownloadInfoState.DOWNLOADING);
        String[] bindArgs = { state };
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = db.rawQuery(querrySql, bindArgs);
        if (cursor != null) {
            cursor.moveToFirst();
            long count =  cursor.getLong(0);
            cursor.close();
            if (count > 0) {
                db.endTransaction();
                return true;
            }
        }
        db.endTransaction();

        return false;
    }
    /**
     * 更新state
     */
    public void updateDownloadInfo(CachingWhilePlayingInfo data) {
        // Only state and timestamp change. Every row matching programid and subid is updated, and
        // a pair with no row changes nothing and raises no error.
        String sql = "update cachingwhileplaying set state =?,timestamp =?  where programid =? and subid =? ";
        long current = new Date().getTime();
        Timestamp timeStamp = new Timestamp(current);

        String programId = String.valueOf(data.programId);
        String subId = String.valueOf(data.subId);
        String state = String.valueOf(data.state);
        Object[] bindArgs = { state, timeStamp, programId, subId };
        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            db.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * 更新state和progress
     */
    public void updateDownloadInfoStateAndProgress(CachingWhilePlayingInfo data) {
        // Rewrites the progress and URL columns together with state; programname and programpic
        // are left as stored. Numeric fields are bound as their string forms, like the key columns
        // in the where clause.
        String sql = "update cachingwhileplaying set state = ?,progress = ?,initurl = ?,localurl = ?,parsedurl = ?,parsedurldownloaded = ?,segCount = ?,segStep = ?,timestamp = ? where programid = ? and subid = ? ";
        long current = new Date().getTime();
        Timestamp timeStamp = new Timestamp(current);
        String programId = String.valueOf(data.programId);
        String subId = String.valueOf(data.subId);
        String state = String.valueOf(data.state);
        String progress = String.valueOf(data.progress);
        String localUrl = data.localUrl;
        String m3u8 = data.m3u8;
        String m3u8Downloaded = String.valueOf(data.ism3u8Downloaded);
        String initUrl = data.initUrl;
        String segCount = String.valueOf(data.segCount);
        String segStep = String.valueOf(data.segStep);
        // These null checks replace only the local copies, unlike save, which writes the empty
        // strings back into the object.
        if(initUrl == null){
            initUrl = "";
        }
        if(localUrl == null){
            localUrl = "";
        }
        if(m3u8 == null){
            m3u8 = "";
        }
        Object[] bindArgs = { state, progress, initUrl, localUrl, m3u8, m3u8Downloaded, segCount, segStep, timeStamp, programId, subId };
        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            db.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

    }

    /**
     * 按state查询记录列表
     */
    public synchronized ArrayList<CachingWhilePlayingInfo> queryDownloadInfo(int state) {
        // Returns every row in the given state, most recently stamped first.
        String querrySql = "select * from cachingwhileplaying where state = ? order by timestamp desc ";
        String[] bindArgs = { String.valueOf(state) };
        ArrayList<CachingWhilePlayingInfo> temp = new ArrayList<CachingWhilePlayingInfo>();
        try {
            openHelper.getWritableDatabase().beginTransaction();
            // While the writable database is open, getReadableDatabase returns the same instance,
            // so the read happens inside the transaction begun on the line above.
            Cursor cursor = openHelper.getReadableDatabase().rawQuery(querrySql, bindArgs);
            // Each row becomes a new info object, with parsedurl mapped to m3u8 and
            // parsedurldownloaded to ism3u8Downloaded.
            while (cursor.moveToNext()) {
                CachingWhilePlayingInfo data = new CachingWhilePlayingInfo();
                data.programId = cursor.getInt(cursor
                        .getColumnIndex("programid"));
                data.subId = cursor.getInt(cursor
                        .getColumnIndex("subid"));
                data.programName = cursor.getString(cursor.getColumnIndex("programname"));
                data.programPic = cursor.getString(cursor.getColumnIndex("programpic"));
                data.initUrl =cursor.getString(cursor.getColumnIndex("initurl"));
                data.localUrl =cursor.getString(cursor.getColumnIndex("localurl"));
                data.m3u8 =cursor.getString(cursor.getColumnIndex("parsedurl"));
                data.ism3u8Downloaded = cursor.getInt(cursor.getColumnIndex("parsedurldownloaded"));
                data.state = cursor.getInt(cursor
                        .getColumnIndex("state"));
                data.progress = cursor.getInt(cursor
                        .getColumnIndex("progress"));
                data.segCount = cursor.getInt(cursor
                        .getColumnIndex("segCount"));
                data.segStep = cursor.getInt(cursor
                        .getColumnIndex("segStep"));
                temp.add(data);
            }
            cursor.close();
            openHelper.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.getWritableDatabase().endTransaction();
            // Closing the helper closes its cached database, so the next call on this object opens
            // a fresh one.
            openHelper.close();
        }
        // Empty when no row matches. If an exception stops the loop, the list holds only the rows
        // read before it.
        return temp;
    }

    /**
     * Removes every row for the programid/subid pair inside a transaction, then closes the helper
     * and with it the database.
     */
    public void deleteProgramSub(CachingWhilePlayingInfo data, boolean deleteLocalFile) {
        String sql = "delete from cachingwhileplaying where programid = ? and subid = ?";
        String programId = String.valueOf(data.programId);
        String subId = String.valueOf(data.subId);
        String[] bindArgs = { programId, subId };
        SQLiteDatabase db =openHelper.getWritableDatabase();
        try {
            openHelper.getWritableDatabase().beginTransaction();
            db.execSQL(sql, bindArgs);
            openHelper.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.getWritableDatabase().endTransaction();
            openHelper.close();
        }
    }

    /**
     * 按localurl查询记录
     */
    public synchronized CachingWhilePlayingInfo queryCachingWhilePlayingInfo( CachingWhilePlayingInfo cachingWhilePlayingInfo) {
        // Uses the same newest-first order as queryDownloadInfo, but the loop below writes into
        // one object.
        String querrySql = "select * from cachingwhileplaying where localurl = ? order by timestamp desc ";
        String[] bindArgs = { cachingWhilePlayingInfo.localUrl };
        CachingWhilePlayingInfo data = new CachingWhilePlayingInfo();
        try {
            openHelper.getWritableDatabase().beginTransaction();
            Cursor cursor = openHelper.getReadableDatabase().rawQuery(querrySql, bindArgs);
            // Each row overwrites the same fields, so with three matches stamped at times 30, 20
            // and 10, the result carries the row stamped 10, which is the oldest.
            while (cursor.moveToNext()) {
                data.programId = cursor.getInt(cursor
                        .getColumnIndex("programid"));
                data.subId = cursor.getInt(cursor
                        .getColumnIndex("subid"));
                data.programName = cursor.getString(cursor.getColumnIndex("programname"));
                data.programPic = cursor.getString(cursor.getColumnIndex("programpic"));
                data.initUrl =cursor.getString(cursor.getColumnIndex("initurl"));
                data.localUrl =cursor.getString(cursor.getColumnIndex("localurl"));
                data.m3u8 =cursor.getString(cursor.getColumnIndex("parsedurl"));
                data.ism3u8Downloaded = cursor.getInt(cursor.getColumnIndex("parsedurldownloaded"));
                data.state = cursor.getInt(cursor
                        .getColumnIndex("state"));
                data.progress = cursor.getInt(cursor
                        .getColumnIndex("progress"));
                data.segCount = cursor.getInt(cursor
                        .getColumnIndex("segCount"));
                data.segStep = cursor.getInt(cursor
                        .getColumnIndex("segStep"));

            }
            cursor.close();
            openHelper.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.getWritableDatabase().endTransaction();
            openHelper.close();
        }
        // With no matching row, a fresh CachingWhilePlayingInfo with default field values is
        // returned rather than null.
        return data;
    }

    public void delete() {
        // The condition programid > -1 matches every row whose programid is zero or more; rows
        // with a negative or null programid stay.
        String sql = "delete from cachingwhileplaying where programid >-1";
        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            openHelper.getWritableDatabase().beginTransaction();
            db.execSQL(sql);
            openHelper.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.getWritableDatabase().endTransaction();
            openHelper.close();
        }
    }
}
