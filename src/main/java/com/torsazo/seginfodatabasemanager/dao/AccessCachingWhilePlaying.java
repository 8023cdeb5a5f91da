/*
 * Stores and reads cache-while-playing records in the SQLite table downloadWHT, where a record is
 * keyed by the programid and subid pair and can also be looked up by localurl. Each method gets a
 * database from the helper and runs a parameterized SQL statement. Most methods close the database
 * or the helper in a finally block, so the next call gets a fresh handle. Writes stamp the current
 * time into the timestamp column, and queries sort by it with the newest first. Errors are mostly
 * printed and swallowed, so callers get false, an empty list or a default object instead of an
 * exception.
 */
package com.torsazo.seginfodatabasemanager.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsazo.offlinecachelibrary.entity.CachingWhilePlayingInfo;
import com.torsazo.offlinecachelibrary.entity.DownloadInfoState;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public class AccessCachingWhilePlaying {
    private final static String TAG = "AccessCachingWhilePlaying";
    /**
     * The one helper behind every method; because several methods close it or its database after
     * use, each call asks it for a database again rather than keeping a reference.
     */
    private CachingWhilePlayingDataBaseHelper openHelper;

    public AccessCachingWhilePlaying(Context ctx) {
        this.openHelper = new CachingWhilePlayingDataBaseHelper(ctx);
    }

    /**
     * Looks a record up by localurl rather than by id; true only when the count is above zero, and
     * false on a null cursor, a zero count or any exception, while the finally block closes the
     * database on every return path.
     */
    public synchronized boolean exists(CachingWhilePlayingInfo downloadInfo) {
        String querrySql = "select count(*) from downloadWHT where localurl = ?";

        final String url = downloadInfo.localUrl;

        String[] bindArgs = new String[]{url};
        SQLiteDatabase db = this.openHelper.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(querrySql, bindArgs);
            if (cursor == null) {
                return false;
            }
            // A count(*) without GROUP BY always yields exactly one row, so moveToFirst succeeds
            // even when nothing matches; in that case column 0 holds 0.
            cursor.moveToFirst();
            long howLong = cursor.getLong(0);
            cursor.close();
            if (howLong <= 0L) {
                return false;
            }

        } catch (Exception e) {

            e.printStackTrace();

            return false;

        } finally {

            db.close();
        }

        return true;
    }

    /**
     * Same count check as exists but by programid and subid; it opens the database itself, never
     * closes it, and lets any exception reach the caller.
     */
    public synchronized boolean isExisted(CachingWhilePlayingInfo downloadInfo) {
        String querrySql = "select count(*) from downloadWHT where programid = ? and subid = ?";

        // Ids are turned into strings because rawQuery accepts only String bind arguments.
        final String id = String.valueOf(downloadInfo.programId);
        final String subId = String.valueOf(downloadInfo.subId);

        String[] bindArgs = new String[]{id, subId};
        SQLiteDatabase db = this.openHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(querrySql, bindArgs);

        if (cursor != null) {
            cursor.moveToFirst();
            long howLong = cursor.getLong(0);
            cursor.close();
            if (howLong > 0L) {
                return true;
            }
        }

        return false;
    }
    /**
     * Runs the check on the caller's database so that it happens inside the caller's open
     * transaction, as save does; closing stays with the caller.
     */
    public synchronized boolean isExisted(CachingWhilePlayingInfo downloadInfo, SQLiteDatabase db) {
        String querrySql = "select count(*) from downloadWHT where programid = ? and subid = ?";

        final String id = String.valueOf(downloadInfo.programId);
        final String subId = String.valueOf(downloadInfo.subId);

        String[] bindArgs = new String[]{id, subId};
        Cursor cursor = db.rawQuery(querrySql, bindArgs);

        if (cursor != null) {
            cursor.moveToFirst();
            long howLong = cursor.getLong(0);
            cursor.close();
            if (howLong > 0L) {
                return true;
            }
        }

        return false;
    }

    /**
     * Inserts only when no row has the same programid and subid, so a duplicate is skipped. The
     * result is true whether the row was inserted or skipped, and false when an exception
     * occurred.
     */
    public synchronized boolean save(CachingWhilePlayingInfo data) {
        // The thirteen placeholders follow the order of bindArgs below: m3u8 fills parsedurl and
        // ism3u8Downloaded fills parsedurldownloaded.
        String sql = "INSERT INTO  downloadWHT (programid,subid,programname,programpic,initurl,localurl,parsedurl,parsedurldownloaded,state,progress,segCount,segStep,timestamp) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

        SQLiteDatabase db = this.openHelper.getWritableDatabase();

        db.beginTransaction();

        try {

            // Current time in milliseconds, wrapped in a Timestamp for the timestamp column that
            // the queries sort on.
            final long now = (new Date()).getTime();

            Timestamp timestamp = new Timestamp(now);

            // Null text fields become empty strings, and the change is written back into the
            // caller's object, so after save the caller sees "" where it had null.
            if (data.programName == null) {
                data.programName = "";
            }

            if (data.programPic == null) {
                data.programPic = "";
            }

            if (data.initUrl == null) {
                data.initUrl = "";
            }

            if (data.localUrl == null) {
                data.localUrl = "";
            }

            if (data.m3u8 == null) {
                data.m3u8 = "";
            }

            // Checking and inserting inside the same transaction puts both steps before
            // endTransaction; a record whose ids already exist is left untouched.
            if (!isExisted(data, db)) {

                Object[] bindArgs = {data.programId, data.subId, data.programName, data.programPic, data.initUrl, data.localUrl, data.m3u8, data.ism3u8Downloaded, data.state, data.progress, data.segCount, data.segStep, timestamp};
                this.openHelper.getWritableDatabase().execSQL(sql, bindArgs);
            }
            // Marked successful even when the insert was skipped; if an exception jumps past this
            // line, endTransaction in the finally block rolls the transaction back.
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
     * True when any row has state DOWNLOADING. The transaction is ended without being marked successful,
     * which changes nothing for a read. The database stays open afterwards.
     */
    public boolean isDownloadingExecute() {
        String querrySql = "select count(*) from downloadWHT where state = ? ";

        // The state constant is bound in its string form, since rawQuery takes only strings.
        final String state = String.valueOf(DownloadInfoState.DOWNLOADING);

        String[] bindArgs = new String[]{state};
        SQLiteDatabase db = this.openHelper.getWritableDatabase();
        // Each return path calls endTransaction once, which keeps begin and end balanced on both
        // the true and the false branch.
        db.beginTransaction();

        Cursor cursor = db.rawQuery(querrySql, bindArgs);

        if (cursor != null) {
            cursor.moveToFirst();
            long howLong = cursor.getLong(0);
            cursor.close();
            if (howLong > 0L) {
                db.endTransaction();
                return true;
            }
        }

        db.endTransaction();
        return false;
    }

    /**
     * Changes only state and timestamp on the row matching programid and subid; if no row matches,
     * the update affects nothing and raises no error.
     */
    public synchronized void updateDownloadInfo(CachingWhilePlayingInfo downloadInfo) {
        String sql = "update downloadWHT set state =?,timestamp =?  where programid =? and subid =? ";

        long now = (new Date()).getTime();

        Timestamp timestamp = new Timestamp(now);

        final String id = String.valueOf(downloadInfo.programId);

        final String subId = String.valueOf(downloadInfo.subId);

        final String state = String.valueOf(downloadInfo.state);

        Object[] bindArgs = new Object[]{state, timestamp, id, subId};

        SQLiteDatabase db = this.openHelper.getWritableDatabase();
        try {

            db.execSQL(sql, bindArgs);

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            db.close();

        }
    }

    /**
     * Rewrites every progress-related column of the matching row but leaves programname and
     * programpic as they are.
     */
    public synchronized void updateDownloadInfoStateAndProgress(CachingWhilePlayingInfo downloadInfo) {
        String sql = "update downloadWHT set state = ?,progress = ?,initurl = ?,localurl = ?,parsedurl = ?,parsedurldownloaded = ?,segCount = ?,segStep = ?,timestamp = ? where programid = ? and subid = ? ";

        long now = (new Date()).getTime();

        Timestamp timestamp = new Timestamp(now);

        final String id = String.valueOf(downloadInfo.programId);

        final String subId = String.valueOf(downloadInfo.subId);

        final String state = String.valueOf(downloadInfo.state);

        final String progress = String.valueOf(downloadInfo.progress);

        // Nulls are replaced in local copies only, so unlike save this method leaves the caller's
        // object unchanged.
        String localUrl = downloadInfo.localUrl;

        String m3u8 = downloadInfo.m3u8;

        final String m3u8Downloaded = String.valueOf(downloadInfo.ism3u8Downloaded);

        String initUrl = downloadInfo.initUrl;

        final String segCount = String.valueOf(downloadInfo.segCount);

        final String segStep = String.valueOf(downloadInfo.segStep);

        if (initUrl == null) {
            initUrl = "";
        }
        if (localUrl == null) {
            localUrl = "";
        }
        if (m3u8 == null) {
            m3u8 = "";
        }

        Object[] bindArgs = new Object[]{state, progress, initUrl, localUrl, m3u8, m3u8Downloaded, segCount, segStep, timestamp, id, subId};

        SQLiteDatabase db = this.openHelper.getWritableDatabase();
        try {

            db.execSQL(sql, bindArgs);

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            db.close();

        }
    }

    /**
     * Builds one new object per row with the given state, newest timestamp first; with no match
     * the list is empty, and if an exception interrupts the loop the rows read so far are still
     * returned.
     */
    public synchronized ArrayList<CachingWhilePlayingInfo> queryDownloadInfo(int state) {
        String querrySql = "select * from downloadWHT where state = ? order by timestamp desc ";

        final String stateStr = String.valueOf(state);

        String[] bindArgs = new String[]{stateStr};

        ArrayList<CachingWhilePlayingInfo> temp = new ArrayList<CachingWhilePlayingInfo>();
        try {

            // The transaction is begun on the writable database while the query goes through
            // getReadableDatabase; the finally block ends it and closes the helper.
            this.openHelper.getWritableDatabase().beginTransaction();

            Cursor cursor = this.openHelper.getReadableDatabase().rawQuery(querrySql, bindArgs);
            while (cursor.moveToNext()) {
                CachingWhilePlayingInfo data = new CachingWhilePlayingInfo();
                data.programId = cursor.getInt(cursor.getColumnIndex("programid"));
                data.subId = cursor.getInt(cursor.getColumnIndex("subid"));
                data.programName = cursor.getString(cursor.getColumnIndex("programname"));
                data.programPic = cursor.getString(cursor.getColumnIndex("programpic"));
                data.initUrl = cursor.getString(cursor.getColumnIndex("initurl"));
                data.localUrl = cursor.getString(cursor.getColumnIndex("localurl"));
                data.m3u8 = cursor.getString(cursor.getColumnIndex("parsedurl"));
                data.ism3u8Downloaded = cursor.getInt(cursor.getColumnIndex("parsedurldownloaded"));
                data.state = cursor.getInt(cursor.getColumnIndex("state"));

                data.progress = cursor.getInt(cursor.getColumnIndex("progress"));

                data.segCount = cursor.getInt(cursor.getColumnIndex("segCount"));

                data.segStep = cursor.getInt(cursor.getColumnIndex("segStep"));

                temp.add(data);

            }

            cursor.close();
            this.openHelper.getWritableDatabase().setTransactionSuccessful();

            // Returning here still runs the finally block, so the transaction is ended and the
            // helper closed before the caller receives the list.
            return temp;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            this.openHelper.getWritableDatabase().endTransaction();
            this.openHelper.close();

        }

        return temp;
    }

    /**
     * Removes the row matching programid and subid inside a transaction; errors are printed, and
     * the helper is closed afterwards.
     */
    public synchronized void deleteProgramSub(CachingWhilePlayingInfo downloadInfo, boolean deleteLocalFile) {
        String sql = "delete from downloadWHT where programid = ? and subid = ?";

        String[] bindArgs = {String.valueOf(downloadInfo.programId), String.valueOf(downloadInfo.subId)};
        SQLiteDatabase db = this.openHelper.getWritableDatabase();

        try {
            this.openHelper.getWritableDatabase().beginTransaction();

            db.execSQL(sql, bindArgs);
            this.openHelper.getWritableDatabase().setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            this.openHelper.getWritableDatabase().endTransaction();
            this.openHelper.close();
        }
    }

    /**
     * Reads rows by localurl, newest first, into a single object; every row overwrites the same
     * fields, so with three matches the result holds the last one read, the oldest.
     */
    public synchronized CachingWhilePlayingInfo queryCachingWhilePlayingInfo(CachingWhilePlayingInfo cachingWhilePlayingInfo) {
        String querrySql = "select * from downloadWHT where localurl = ? order by timestamp desc ";

        String[] bindArgs = new String[]{cachingWhilePlayingInfo.localUrl};

        // With no matching row, this object is returned with its default field values instead of
        // null.
        CachingWhilePlayingInfo data = new CachingWhilePlayingInfo();
        try {

            this.openHelper.getWritableDatabase().beginTransaction();

            Cursor cursor = this.openHelper.getReadableDatabase().rawQuery(querrySql, bindArgs);
            while (cursor.moveToNext()) {
                data.programId = cursor.getInt(cursor.getColumnIndex("programid"));
                data.subId = cursor.getInt(cursor.getColumnIndex("subid"));
                data.programName = cursor.getString(cursor.getColumnIndex("programname"));
                data.programPic = cursor.getString(cursor.getColumnIndex("programpic"));
                data.initUrl = cursor.getString(cursor.getColumnIndex("initurl"));
                data.localUrl = cursor.getString(cursor.getColumnIndex("localurl"));
                data.m3u8 = cursor.getString(cursor.getColumnIndex("parsedurl"));
                data.ism3u8Downloaded = cursor.getInt(cursor.getColumnIndex("parsedurldownloaded"));
                data.state = cursor.getInt(cursor.getColumnIndex("state"));

                data.progress = cursor.getInt(cursor.getColumnIndex("progress"));

                data.segCount = cursor.getInt(cursor.getColumnIndex("segCount"));

                data.segStep = cursor.getInt(cursor.getColumnIndex("segStep"));
            }

            cursor.close();
            this.openHelper.getWritableDatabase().setTransactionSuccessful();

            return data;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            this.openHelper.getWritableDatabase().endTransaction();
            this.openHelper.close();

        }

        return data;
    }


    public synchronized void delete() {
        // Removes every cached entry.
        final String sql = "delete from downloadWHT where programid >-1";
        SQLiteDatabase db = this.openHelper.getWritableDatabase();

        try {
            // Begin and end are paired through try and finally, so a failed delete rolls back
            // instead of leaving the transaction open.
            this.openHelper.getWritableDatabase().beginTransaction();

            db.execSQL(sql);
            this.openHelper.getWritableDatabase().setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            this.openHelper.getWritableDatabase().endTransaction();
            // Closing the helper rather than only the database means the next call through this
            // object reopens it.
            this.openHelper.close();

        }
    }
}
