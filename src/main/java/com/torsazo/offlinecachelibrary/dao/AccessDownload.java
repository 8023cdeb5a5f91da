/*
 * Persists download tasks in the download table. Every public method is synchronized on the
 * instance and opens and closes its own database, so calls on one instance never overlap. save
 * checks for a duplicate programid and subid and inserts within one transaction. Queries map each
 * row into a new DownloadInfo in insertion order. Failures are printed and swallowed, so a failed
 * write just does nothing and a failed query returns the rows read so far. deleteProgramSub can
 * also remove the task folder named by DownloadUtils.getTaskFolder.
 */
package com.torsazo.offlinecachelibrary.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.torsazo.offlinecachelibrary.entity.DownloadInfo;
import com.torsazo.offlinecachelibrary.entity.DownloadInfoState;
import com.torsazo.offlinelibrary.core.DownloadUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes rows of the download table through DownloadDataBaseHelper. Rows are keyed by
 * programid and subid; lists come in the order the rows were saved.
 */
public class AccessDownload {
    /** Folder under the external storage root that holds one folder per task. */
    public static final String CACHE_FOLDER = "talktvoffline";

    /**
     * Shared by every method; each call gets a database from it and closes that database before
     * returning.
     */
    private DownloadDataBaseHelper openHelper;

    public AccessDownload(Context ctx) {
        this.openHelper = new DownloadDataBaseHelper(ctx);
    }

    /**
     * Uses the caller's database so the check runs inside save's transaction; count(*) always
     * yields one row, so moveToFirst is safe.
     */
    private boolean isExisted(DownloadInfo info, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select count(*) from download where programid = ? and subid = ?",
                new String[]{String.valueOf(info.programId), String.valueOf(info.subProgramId)});
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        return count > 0;
    }

    /** Inserts the task unless a row with the same programid and subid exists. */
    public synchronized boolean save(DownloadInfo info) {
        String sql = "INSERT INTO download (programid,subid,programname,url,programpic,state,progress,localurl,modifytime) VALUES (?,?,?,?,?,?,?,?,?)";
        SQLiteDatabase db = this.openHelper.getWritableDatabase();
        boolean saved = false;
        db.beginTransaction();
        try {
            if (!isExisted(info, db)) {
                // Null strings are stored as "" and numbers are bound as strings, so the text
                // columns hold no NULLs.
                db.execSQL(sql, new Object[]{String.valueOf(info.programId), String.valueOf(info.subProgramId),
                        nonNull(info.programName), nonNull(info.initUrl), nonNull(info.programPic),
                        String.valueOf(info.state), String.valueOf(info.progress), nonNull(info.fileLocation), now()});
                saved = true;
            }
            // Marked successful even when the row already existed, so the transaction commits with
            // nothing written and save returns false.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction has to end before the database is closed.
            db.endTransaction();
            db.close();
        }
        return saved;
    }

    /** Writes the state only. */
    public synchronized void updateDownloadInfo(DownloadInfo info) {
        // Only state and modifytime change; progress and localurl keep their stored values.
        execute("update download set state = ?,modifytime = ? where programid = ? and subid = ?",
                new Object[]{String.valueOf(info.state), now(), String.valueOf(info.programId), String.valueOf(info.subProgramId)});
    }

    /** Writes state, progress and the local play address. */
    public synchronized void updateDownloadInfoStateAndProgress(DownloadInfo info) {
        execute("update download set state = ?,progress = ?,localurl = ?,modifytime = ? where programid = ? and subid = ?",
                new Object[]{String.valueOf(info.state), String.valueOf(info.progress), nonNull(info.fileLocation), now(),
                        String.valueOf(info.programId), String.valueOf(info.subProgramId)});
    }

    /** Rows with the given state. */
    public synchronized ArrayList<DownloadInfo> queryDownloadInfo(int state) {
        // Ordering by _id returns rows in the order they were saved.
        return query("select * from download where state = ? order by _id", new String[]{String.valueOf(state)});
    }

    /** Every unfinished row (state other than DOWNLOADED). */
    public synchronized ArrayList<DownloadInfo> queryDownloadInfo() {
        // Returns every row whose state is not DOWNLOADED, the same order as above.
        return query("select * from download where state <> ? order by _id", new String[]{String.valueOf(DownloadInfoState.DOWNLOADED)});
    }

    public synchronized List<DownloadInfo> queryProgramSubByProgramId(long programId) {
        return query("select * from download where programid = ? order by _id", new String[]{String.valueOf(programId)});
    }

    /** The row of the key's programId and subProgramId, or null. */
    public synchronized DownloadInfo queryCacheProgram(DownloadInfo key) {
        ArrayList<DownloadInfo> rows = query("select * from download where programid = ? and subid = ?",
                new String[]{String.valueOf(key.programId), String.valueOf(key.subProgramId)});
        // The key only needs programId and subProgramId; with no match the result is null.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Removes every row of the program. */
    public synchronized void deleteProgram(int programId) {
        execute("delete from download where programid = ?", new Object[]{String.valueOf(programId)});
    }

    /** Removes the row and, when asked, the task's folder with its files. */
    public synchronized void deleteProgramSub(DownloadInfo info, boolean deleteLocalFile) {
        execute("delete from download where programid = ? and subid = ?",
                new Object[]{String.valueOf(info.programId), String.valueOf(info.subProgramId)});
        if (deleteLocalFile) {
            // The folder is resolved under external storage from programId and subProgramId, so it
            // matches the one DownloadUtils.getFileDir created for the task.
            deleteFile(new File(Environment.getExternalStorageDirectory(), DownloadUtils.getTaskFolder(info)));
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory; listFiles returns
     * null for a plain file or a missing path, so those just get a single delete attempt.
     */
    private void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Any SQL error is printed and ignored, so callers cannot tell that a write failed.
     */
    private void execute(String sql, Object[] bindArgs) {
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
     * Columns not read here (file name, speed, segment fields, pendingState) keep their defaults
     * in the returned objects.
     */
    private ArrayList<DownloadInfo> query(String sql, String[] bindArgs) {
        ArrayList<DownloadInfo> temp = new ArrayList<DownloadInfo>();
        SQLiteDatabase db = this.openHelper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(sql, bindArgs);
            while (cursor.moveToNext()) {
                DownloadInfo data = new DownloadInfo();
                data.programId = cursor.getInt(cursor.getColumnIndex("programid"));
                data.subProgramId = cursor.getInt(cursor.getColumnIndex("subid"));
                data.programName = cursor.getString(cursor.getColumnIndex("programname"));
                data.initUrl = cursor.getString(cursor.getColumnIndex("url"));
                data.programPic = cursor.getString(cursor.getColumnIndex("programpic"));
                data.state = cursor.getInt(cursor.getColumnIndex("state"));
                data.progress = cursor.getInt(cursor.getColumnIndex("progress"));
                data.fileLocation = cursor.getString(cursor.getColumnIndex("localurl"));
                temp.add(data);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return temp;
    }

    /**
     * Turns null into "" before binding.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Current wall-clock time, stored in modifytime by every write.
     */
    private static Timestamp now() {
        return new Timestamp(new Date().getTime());
    }
}
