/*
 * Stores playback history in the program table through a ProgramDataBaseHelper, with rows keyed by
 * the pair of program id and psid. save inserts a new row, or updates only the saved position and
 * modification time if the pair already exists. find reads the position back, findAll lists every
 * entry newest first, and delete removes one entry. Each of these opens the database through the
 * helper and closes it when done. The public transaction methods expose begin, mark-successful and
 * end for callers that group work, and they must be called in that order.
 */
package com.torsazo.talktvgame.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torsazo.talktvgame.entity.HistoryProgram;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

/**
 * <p/>
 * 本类描述了要操作的表的数据存取方式。
 *
 */
public class AccessProgram
{
    private final ProgramDataBaseHelper openHelper;

    public AccessProgram(final Context context)
    {
        openHelper = new ProgramDataBaseHelper(context);
    }

    /**
     * Counts rows matching the id and psid pair on the database passed in, so the check can run
     * inside the caller's open transaction. Returns true for any count above zero.
     */
    public boolean isExisted(HistoryProgram vodProgram, SQLiteDatabase alldb)
    {
        String querrySql = "select count(*) from program where id = ? and psid= ?";
        String id = vodProgram.id;
        String subId = vodProgram.psId;
        String args[] = { id, subId };

        SQLiteDatabase db = alldb;

        Cursor cursor = db.rawQuery(querrySql, args);

        if (cursor != null)
        {
            cursor.moveToFirst();
            long howLong = cursor.getLong(0);
            cursor.close();
            if (howLong > 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        return false;
    }

    /**
     * 保存方法
     */
    public boolean save(HistoryProgram vodProgram)
    {
        String SQL = "INSERT INTO program (id,programname,photo,title,videopathn,videopathh,videopaths,programintro,psid,position,modifytime) VALUES (?,?,?,?,?,?,?,?,?,?,?)";

        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try
        {
            long currenttime = new Date().getTime();
            Timestamp sqlTime = new Timestamp(currenttime);
            String id = vodProgram.id;
            // Text columns default to empty strings when null; id and psid are used as given.
            String programname = vodProgram.programName == null ? "" : vodProgram.programName;
            String photo = vodProgram.photo == null ? "" : vodProgram.photo;
            String programintro = vodProgram.programIntro == null ? "" : vodProgram.programIntro;
            String psid = vodProgram.psId;
            String titleStr = vodProgram.title == null ? "" : vodProgram.title;
            String videopathn = vodProgram.videoPathN == null ? "" : vodProgram.videoPathN;
            String videopathh = vodProgram.videoPathH == null ? "" : vodProgram.videoPathH;
            String videopaths = vodProgram.videoPathS == null ? "" : vodProgram.videoPathS;
            long dbposition = vodProgram.dbPosition;

            // Checked on the same database inside the transaction, so the insert-or-update choice
            // and the write are committed together.
            boolean exLocal = isExisted(vodProgram, db);

            if (!exLocal)
            {
                Object[] arg = { id, programname, photo, titleStr, videopathn, videopathh, videopaths, programintro, psid, dbposition, sqlTime };
                openHelper.getWritableDatabase().execSQL(SQL, arg);
            }
            else
            {
                // For an existing entry only position and modifytime change; names, paths and
                // intro keep their first stored values.
                update(vodProgram, db);
                Log.e("AccessProgramPlayPosition", "needUpdate");
            }

            // Without this mark, endTransaction rolls back. Any exception above, including the
            // RuntimeException from update, therefore discards the write, and the method returns
            // false.
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;

        }
        finally
        {
            // Runs on both success and failure, so the database is closed after every save.
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /**
     * 查询方法
     */
    public int find(HistoryProgram vodProgram)
    {
        String SQL = "SELECT * FROM program where id = ? and psid= ?";
        String id = vodProgram.id;
        String psid = vodProgram.psId;
        String[] args = { id, psid };
        // Stays 0 when no row matches or the query fails. If several rows matched, the last one
        // read wins.
        int position = 0;
        try
        {
            openHelper.getWritableDatabase().beginTransaction();
            Cursor cursor = openHelper.getReadableDatabase().rawQuery(SQL, args);

            int index = 0;
            while (cursor.moveToNext())
            {
                index = cursor.getColumnIndex("position");
                position = cursor.getInt(index);
            }
            cursor.close();
            openHelper.getWritableDatabase().setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            openHelper.getWritableDatabase().endTransaction();
            openHelper.close();
        }
        return position;
    }

    private void update(HistoryProgram vodProgram, SQLiteDatabase alldb)
    {
        SQLiteDatabase db = alldb;

        String sql = "update program set position=? , modifytime=? where id=? and psid=? ";

        String id = vodProgram.id;
        String psid = vodProgram.psId;

        long dbposition = vodProgram.dbPosition;

        long currenttime = new Date().getTime();

        Timestamp sqlTime = new Timestamp(currenttime);
        // The position is bound as its decimal string; for example, 12345 becomes "12345".
        Object[] args = { String.valueOf(dbposition), sqlTime, id, psid };
		try
		{
			db.execSQL(sql, args);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Rethrown unchecked so that save's catch sees it and the transaction is never marked
			// successful.
			throw new RuntimeException(e);
		}


	}

	/**
	 * @return the alldata.
	 */
	public ArrayList<HistoryProgram> findAll()
	{
		ArrayList<HistoryProgram> temp = new ArrayList<HistoryProgram>();
		// Newest modification first, so the most recently saved entry leads the list.
		String SQL = "select * from program  order by modifytime desc ";
		String[] args = null;
		try
		{
			openHelper.getWritableDatabase().beginTransaction();
			Cursor cursor = openHelper.getReadableDatabase().rawQuery(SQL, args);

			while (cursor.moveToNext())
			{
				HistoryProgram tempProgramData = new HistoryProgram();

				// Columns are read by fixed position 1 to 10, so this depends on the program
				// table's column order. Column 0 is not read, and id comes back as an integer
				// turned into a string.
				tempProgramData.id = String.valueOf(cursor.getInt(1));

				tempProgramData.programName = cursor.getString(2);

				tempProgramData.photo = cursor.getString(3);

				tempProgramData.title = cursor.getString(4);

				tempProgramData.videoPathN = cursor.getString(5);

				tempProgramData.videoPathH = cursor.getString(6);
				tempProgramData.videoPathS = cursor.getString(7);
				tempProgramData.programIntro = cursor.getString(8);

				tempProgramData.psId = cursor.getString(9);

				tempProgramData.dbPosition = cursor.getInt(10);

				temp.add(tempProgramData);
			}

			cursor.close();
			openHelper.getWritableDatabase().setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			openHelper.getWritableDatabase().endTransaction();
			openHelper.close();
		}
		return temp;
	}

	/**
	 * Removes the entry with this id and psid. Failures are printed and not reported to the
	 * caller.
	 */
	public void delete(HistoryProgram vodProgram)
	{
		String sql = "delete from program  where id=? and psid=? ";
		String id = vodProgram.id;
		String psid = vodProgram.psId;
		String[] args = { id, psid };
		SQLiteDatabase db = openHelper.getWritableDatabase();

		try
		{
			openHelper.getWritableDatabase().beginTransaction();
			db.execSQL(sql, args);

			openHelper.getWritableDatabase().setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			openHelper.getWritableDatabase().endTransaction();
			openHelper.close();
		}
	}

	/**
	 * 升级数据库
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		openHelper.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * 删除表
	 */
	public void dropTable(SQLiteDatabase db)
	{
		openHelper.dropTable(db, "program");
	}

	/**
	 * 关闭数据库
	 */
	public void close()
	{
		openHelper.close();
	}

	/**
	 * 开始事务
	 */
	public void beginTransaction()
	{
		// A caller-driven transaction calls beginTransaction, then setTransactionSuccessful once
		// its work succeeds, then endTransaction. Ending without the success mark rolls the work
		// back.
		openHelper.getWritableDatabase().beginTransaction();
	}

	/**
	 * 事物操作顺利进行,可以提交事物
	 */
	public void setTransactionSuccessful()
	{
		openHelper.getWritableDatabase().setTransactionSuccessful();
	}

	/**
	 * 结束事务
	 */
	public void endTransaction()
	{
		openHelper.getWritableDatabase().endTransaction();
	}
};
