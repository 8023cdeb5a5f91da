/*
 * Stores and reads per-segment download records in the downloadseginfoWHT table through
 * SegInfoDataBaseHelper. Writers (save, bulkSave, updateSegInfo) copy SegInfo fields into columns,
 * storing the two booleans as 1 or 0. Readers rebuild SegInfo objects from rows, and
 * setSegsInfoMap loads every row into DownloadManager's static map and counters. Rows are matched
 * by program id, sub id and index on insert, by index alone on update, and by location file in
 * exists and querySegInfo. Most methods close the database or the helper when they finish, so each
 * call fetches the database from the helper again.
 */
package com.torsazo.seginfodatabasemanager.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torsazo.offlinecachelibrary.entity.CachingWhilePlayingInfo;
import com.torsazo.offlinecachelibrary.entity.SegInfo;
import com.torsazo.offlinelibrary.core.DownloadManager;

public class AccessSegInfo {

    /**
     * Created once per instance; methods ask it for the database on every call because most of
     * them close it afterwards.
     */
    private SegInfoDataBaseHelper openHelper;

    private static final String TAG = AccessSegInfo.class.getSimpleName();

    public AccessSegInfo(Context context) {
        openHelper = new SegInfoDataBaseHelper(context);
    }

    /**
     * Counts rows whose seglocationfile equals the given location file and returns true when at
     * least one exists; unlike most methods here it leaves the database open.
     */
    public boolean exists(SegInfo data){
        String querrySql = "select count(*) from downloadseginfoWHT where seglocationfile = ?";
        String[] bindArgs = new String[] { data.locationFile};
        SQLiteDatabase db = this.openHelper.getWritableDatabase();
        Cursor c = db.rawQuery(querrySql, bindArgs);
        if(null != c){
            // A count(*) query always yields exactly one row, so moving to the first row is enough
            // to read the count.
            c.moveToFirst();
            long count = c.getLong(0);
            c.close();
            if(count > 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the caller's database and never opens or closes it, so save and bulkSave can call it
     * inside their own open transaction; the three keys are bound as strings.
     */
    public boolean isExisted(SegInfo data, SQLiteDatabase db){
        String querrySql = "select count(*) from downloadseginfoWHT where segprogramid = ? and segsubid = ? and segindex = ?";
        String[] bindArgs = new String[] {String.valueOf(data.programId), String.valueOf(data.subId), String.valueOf(data.index)};
        Cursor c = db.rawQuery(querrySql, bindArgs);
        if(null != c){
            c.moveToFirst();
            long count = c.getLong(0);
            c.close();
            if(count > 0){
                return true;
            }
        }
        return false;
    }

    /**
     * A row already stored under the same program id, sub id and index is left untouched. The
     * result is true unless an exception occurred.
     */
    public boolean save(SegInfo data){
        String sql = "INSERT INTO  downloadseginfoWHT (segprogramid,segsubid,segindex,segurl,segtimelength,segdatalength,segbreakpoint,segisdownloaded,segisdownloading,segfiledir,seglocationfile,totalcount,singletimelength,downloadCount,timestamp) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // The existence check and the insert share one transaction, and endTransaction commits
        // only after setTransactionSuccessful, so an exception rolls the insert back before false
        // is returned.
        db.beginTransaction();
        try {
            long currentTime = new java.util.Date().getTime();
            // The timestamp column records when the row was inserted.
            java.sql.Timestamp ts = new java.sql.Timestamp(currentTime);
            if (!isExisted(data, db)) {
                // The helper hands back the same open database, so this insert joins the
                // transaction begun above.
                openHelper.getWritableDatabase().execSQL(sql, new Object[]{
                        data.programId,
                        data.subId,
                        data.index,
                        data.downloadUrl,
                        data.timeLength,
                        data.dataLength,
                        data.breakPoint,
                        (data.isDownloaded ? 1 : 0),
                        (data.isDownloading ? 1 : 0),
                        data.fileDir,
                        data.locationFile,
                        data.totalDuration,
                        data.singleTimeLength,
                        data.downloadCount,
                        ts
                });
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /**
     * Inserts every segment of the list in one transaction after rewriting each SegInfo in place:
     * index becomes its list position, singleTimeLength its start offset, totalDuration its end
     * offset. Example with durations "4s" and "6s": segment 0 gets start "0.0" and end 4.0, and
     * segment 1 gets start "4.0" and end 10.0. Any exception is printed and rolls back the whole
     * batch, but SegInfo objects already rewritten keep their new values.
     */
    public void bulkSave(CachingWhilePlayingInfo cachingWhilePlayingInfo, int downloadCount){
        String sql = "INSERT INTO  downloadseginfoWHT (segprogramid,segsubid,segindex,segurl,segtimelength,segdatalength,segbreakpoint,segisdownloaded,segisdownloading,segfiledir,seglocationfile,totalcount,singletimelength,downloadCount,timestamp) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            float totalTimeLength = 0.0f;
            // An empty list commits an empty transaction.
            for(int i=0;i!=cachingWhilePlayingInfo.segInfos.size();++i){
                SegInfo segInfo = cachingWhilePlayingInfo.segInfos.get(i);
                segInfo.index = i;
                // drop the trailing unit character of the segment duration
                String temp = segInfo.timeLength.substring(0, segInfo.timeLength.length()-1);
                // Assigned before the running total grows, so it holds the sum of all earlier
                // durations, that is, where this segment starts.
                segInfo.singleTimeLength = String.valueOf(totalTimeLength);
                totalTimeLength+=Float.valueOf(temp);
                segInfo.totalDuration = totalTimeLength;
                long currentTime = new java.util.Date().getTime();
                java.sql.Timestamp ts = new java.sql.Timestamp(currentTime);
                // A segment already stored under the same keys is not inserted, but its duration
                // still counts toward the running total, so later offsets stay correct.
                if(!isExisted(segInfo, db)) {
                    // Every row gets the downloadCount argument, not the value in the SegInfo.
                    openHelper.getWritableDatabase().execSQL(sql, new Object[]{
                            segInfo.programId,
                            segInfo.subId,
                            segInfo.index,
                            segInfo.downloadUrl,
                            segInfo.timeLength,
                            segInfo.dataLength,
                            segInfo.breakPoint,
                            (segInfo.isDownloaded ? 1 : 0),
                            (segInfo.isDownloading ? 1 : 0),
                            segInfo.fileDir,
                            segInfo.locationFile,
                            segInfo.totalDuration,
                            segInfo.singleTimeLength,
                            downloadCount,
                            ts
                    });
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Overwrites these columns in every row with the same segindex, whatever its program id or sub
     * id. No transaction is used, errors are only printed, and the database is closed afterwards.
     * String.valueOf turns a null locationFile into the text "null".
     */
    public void updateSegInfo(SegInfo segInfo){
        String updateStr = "update downloadseginfoWHT set segurl = ?,segbreakpoint = ?,segfiledir = ?,segdatalength = ?,segisdownloaded = ?,segisdownloading = ?,seglocationfile = ?,segtimelength = ?  where segindex =?";
        Object[] bindArgs = new Object[]{
                segInfo.downloadUrl,
                String.valueOf(segInfo.breakPoint),
                segInfo.fileDir,
                String.valueOf(segInfo.dataLength),
                String.valueOf(segInfo.isDownloaded ? 1 : 0),
                String.valueOf(segInfo.isDownloading ? 1 : 0),
                String.valueOf(segInfo.locationFile),
                String.valueOf(segInfo.timeLength),
                String.valueOf(segInfo.index)
        };
        SQLiteDatabase sdb = openHelper.getWritableDatabase();
        try {
            sdb.execSQL(updateStr, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sdb.close();
        }
    }

    /**
     * Puts each row with segindex of -1 or more into DownloadManager.segsInfo, keyed by index, so
     * a later row with the same index replaces an earlier one. totalSegCount counts rows, not
     * distinct indexes, and downloadSegCount counts rows marked downloaded. The counters are set
     * only after the whole cursor is read: on an exception, entries already put stay in the map
     * and the counters keep their old values. The totalcount and downloadCount columns are not
     * read.
     */
    public void setSegsInfoMap(){
        String querrySql = "select * from downloadseginfoWHT where segindex >= ? ";
        String[] bindArgs = new String[] {String.valueOf(-1)};
        try {
            openHelper.getWritableDatabase().beginTransaction();
            // The helper returns the same open database for both calls, so the query runs inside
            // the transaction begun on the line above.
            Cursor c = openHelper.getReadableDatabase().rawQuery(querrySql, bindArgs);
            int totalSegCount = 0;
            int downloadSegCount = 0;
            while (c.moveToNext()) {
                totalSegCount++;
                SegInfo data = new SegInfo();
                data.programId = c.getInt(c.getColumnIndex("segprogramid"));
                data.subId = c.getInt(c.getColumnIndex("segsubid"));
                data.index = c.getInt(c.getColumnIndex("segindex"));
                data.downloadUrl = c.getString(c.getColumnIndex("segurl"));
                data.timeLength = c.getString(c.getColumnIndex("segtimelength"));
                data.dataLength = c.getInt(c.getColumnIndex("segdatalength"));
                data.isDownloaded = c.getInt(c.getColumnIndex("segisdownloaded")) == 1 ? true:false;
                if(data.isDownloaded){
                    downloadSegCount++;
                }
                data.isDownloading = c.getInt(c.getColumnIndex("segisdownloading")) == 1 ? true:false;

                data.breakPoint = c.getInt(c.getColumnIndex("segbreakpoint"));

                data.fileDir = c.getString(c.getColumnIndex("segfiledir"));
                data.locationFile = c.getString(c.getColumnIndex("seglocationfile"));
                data.singleTimeLength = c.getString(c.getColumnIndex("singletimelength"));
                DownloadManager.segsInfo.put(data.index,data);
            }
            c.close();
            openHelper.getWritableDatabase().setTransactionSuccessful();
            DownloadManager.totalSegCount = totalSegCount;
            DownloadManager.downloadSegCount = downloadSegCount;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.getWritableDatabase().endTransaction();
            // Closing the helper closes its database, so the next call reopens it.
            openHelper.close();
        }
    }

    /**
     * Deletes only rows whose segindex is above -1; the table and its schema remain. The delete
     * runs in a transaction, and the helper is closed afterwards.
     */
    public void dropTable(){
        String updateStr = "delete from downloadseginfoWHT where segindex >-1";
        SQLiteDatabase sdb = openHelper.getWritableDatabase();
        try {
            openHelper.getWritableDatabase().beginTransaction();
            sdb.execSQL(updateStr);
            openHelper.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.getWritableDatabase().endTransaction();
            openHelper.close();
        }
    }

    /**
     * Reads matching rows newest first but copies each into the same object, so the returned
     * fields come from the last row read, the one with the oldest timestamp. With no match it
     * returns a new SegInfo with default fields, never null. singleTimeLength is not read.
     */
    public SegInfo querySegInfo(SegInfo data) {
        String querrySql = "select * from downloadseginfoWHT where seglocationfile = ? order by timestamp desc ";
        String[] bindArgs = new String[]{data.locationFile};
        SegInfo segInfo = new SegInfo();
        try {
            openHelper.getWritableDatabase().beginTransaction();
            Cursor c = openHelper.getReadableDatabase().rawQuery(querrySql, bindArgs);
            while (c.moveToNext()) {
                segInfo.programId = c.getInt(c.getColumnIndex("segprogramid"));
                segInfo.subId = c.getInt(c.getColumnIndex("segsubid"));
                segInfo.index = c.getInt(c.getColumnIndex("segindex"));
                segInfo.downloadUrl = c.getString(c.getColumnIndex("segurl"));
                segInfo.timeLength = c.getString(c.getColumnIndex("segtimelength"));
                segInfo.dataLength = c.getInt(c.getColumnIndex("segdatalength"));
                segInfo.isDownloaded = c.getInt(c.getColumnIndex("segisdownloaded")) == 1 ? true : false;
                segInfo.isDownloading = c.getInt(c.getColumnIndex("segisdownloading")) == 1 ? true : false;
                segInfo.breakPoint = c.getInt(c.getColumnIndex("segbreakpoint"));
                segInfo.fileDir = c.getString(c.getColumnIndex("segfiledir"));
                segInfo.locationFile = c.getString(c.getColumnIndex("seglocationfile"));
                segInfo.totalDuration = c.getFloat(c.getColumnIndex("totalcount"));
                segInfo.downloadCount = c.getInt(c.getColumnIndex("downloadCount"));
            }
            c.close();
            openHelper.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.getWritableDatabase().endTransaction();
            openHelper.close();
        }
        return segInfo;
    }

    /**
     * Returns null when no row has this index, program id and sub id; otherwise a new SegInfo with
     * only downloadCount set, taken from the last matching row.
     */
    public SegInfo queryDownloadCount(SegInfo data){
        String querrySql = "select * from downloadseginfoWHT where segindex = ? and segprogramid = ? and segsubid = ? ";
        String[] bindArgs = new String[]{String.valueOf(data.index),String.valueOf(data.programId),String.valueOf(data.subId)};
        SegInfo segInfo = null;
        try {
            openHelper.getWritableDatabase().beginTransaction();
            Cursor c = openHelper.getReadableDatabase().rawQuery(querrySql, bindArgs);
            while (c.moveToNext()) {
                segInfo = new SegInfo();
                segInfo.downloadCount = c.getInt(c.getColumnIndex("downloadCount"));
            }
            c.close();
            openHelper.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.getWritableDatabase().endTransaction();
            openHelper.close();
        }
        return segInfo;
    }

    /**
     * Matches on index alone across all programs and returns null when nothing matches, otherwise
     * the last matching row. totalDuration and singleTimeLength stay unset.
     */
    public SegInfo querySegInfoByIndex(SegInfo data){
        String querrySql = "select * from downloadseginfoWHT where segindex = ? ";
        String[] bindArgs = new String[]{String.valueOf(data.index)};
        SegInfo segInfo = null;
        try {
            openHelper.getWritableDatabase().beginTransaction();
            Cursor c = openHelper.getReadableDatabase().rawQuery(querrySql, bindArgs);
            while (c.moveToNext()) {
                segInfo = new SegInfo();
                segInfo.programId = c.getInt(c.getColumnIndex("segprogramid"));
                segInfo.subId = c.getInt(c.getColumnIndex("segsubid"));
                segInfo.index = c.getInt(c.getColumnIndex("segindex"));
                segInfo.downloadUrl = c.getString(c.getColumnIndex("segurl"));
                segInfo.timeLength = c.getString(c.getColumnIndex("segtimelength"));
                segInfo.dataLength = c.getInt(c.getColumnIndex("segdatalength"));
                segInfo.isDownloaded = c.getInt(c.getColumnIndex("segisdownloaded")) == 1 ? true : false;
                segInfo.isDownloading = c.getInt(c.getColumnIndex("segisdownloading")) == 1 ? true : false;
                segInfo.breakPoint = c.getInt(c.getColumnIndex("segbreakpoint"));
                segInfo.fileDir = c.getString(c.getColumnIndex("segfiledir"));
                segInfo.locationFile = c.getString(c.getColumnIndex("seglocationfile"));
                segInfo.downloadCount = c.getInt(c.getColumnIndex("downloadCount"));
            }
            c.close();
            openHelper.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.getWritableDatabase().endTransaction();
            openHelper.close();
        }
        return segInfo;
    }

    /**
     * Looks for rows whose start offset (singletimelength) is at most requestDuration and whose
     * end offset (totalcount) is at least requestDuration. For each one it finds the first segment
     * at or after that index that is not yet downloaded. The result is that segment's start
     * offset, or -1 when all later segments are downloaded. When several rows match, the last one
     * processed sets the value. If nothing matches or an exception occurs, the result is 0.
     */
    public float getBufferedPosition(int requestDuration){
        String querrySql = "select * from downloadseginfoWHT where singletimelength <=? and totalcount >= ?";
        SQLiteDatabase db = openHelper.getWritableDatabase();
        float rtDuration = 0.0f;
        try{
            String[] bindArgs = new String[]{String.valueOf(requestDuration),String.valueOf(requestDuration)};
            openHelper.getWritableDatabase().beginTransaction();
            Cursor c = db.rawQuery(querrySql, bindArgs);
            while(c.moveToNext()){
                int segIndex = c.getInt(c.getColumnIndex("segindex"));
                // first segment from here on that is not downloaded yet
                String querrySql2 = "select * from downloadseginfoWHT where segisdownloaded = ? and segindex >= ? order by segindex limit 1";
                String[] bindArgs2 = new String[]{String.valueOf(0),String.valueOf(segIndex)};
                Cursor c2 = db.rawQuery(querrySql2,bindArgs2);
                // The limit of one leaves c2 with at most one row; no row means every segment from
                // segIndex onward is downloaded.
                if(c2.getCount()>0) {
                    while (c2.moveToNext()) {
                        rtDuration = c2.getFloat(c.getColumnIndex("singletimelength"));
                    }
                } else {
                    rtDuration = -1.0f;
                }
                c2.close();
            }
            c.close();
            openHelper.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e){
            Log.e(TAG,"getBufferedPosition exception");
            e.printStackTrace();
        } finally {
            openHelper.getWritableDatabase().endTransaction();
            openHelper.close();
        }
        return rtDuration;
    }
}
