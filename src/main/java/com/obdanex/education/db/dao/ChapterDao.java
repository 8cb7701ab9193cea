/*
 * Stores per-user chapter rows in SQLite through a lazily created singleton whose methods are all
 * synchronized, so calls run one at a time. Reads filter by user and video id, or by user and
 * curriculum id, and the count from getDataByUser guards insert against duplicate pairs. Most
 * methods open a database from the shared helper and close it in a finally block.
 */
package com.obdanex.education.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdanex.education.application.MyApplication;
import com.obdanex.education.db.Chapter;
import com.obdanex.education.db.SqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class ChapterDao {

    private final static String ID = "id";
    public static final String TABLE_NAME = "chapter_1";
    private final static String VOIDE_ID = "voide_id";
    private final static String ADRESS = "adress";
    private final static String CHAPTERNAME = "chapter_name";//章节名称
    private final static String CURRICULUM_ID = "curriculum_id";//教材ID
    private final static String USER = "user";

    /**
     * The table has no unique constraint on user and voide_id, so duplicates are kept out only by
     * the check in insert. The column names here must match the constants used by every query
     * below.
     */
    public static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME
            + "(" + ID + " integer primary key autoincrement" + ","
            + VOIDE_ID + " varchar(255)" + ","
            + ADRESS + " varchar(255)" + ","
            + CHAPTERNAME + " varchar(255)" + ","
            + CURRICULUM_ID + " varchar(255)" + ","
            + USER + " varchar(255))";

    private SqliteHelper dbHelper;

    /**
     * MyApplication.getInstance() must return a usable context by the first getInstance call,
     * since the holder class builds the instance at that point.
     */
    private ChapterDao() {
        dbHelper = new SqliteHelper(MyApplication.getInstance());
    }

    public static ChapterDao getInstance() {
        return InnerChapter.instance;
    }

    /**
     * Holder class: the JVM initializes it on the first getInstance call, so the single ChapterDao
     * is created lazily and only once without explicit locking.
     */
    private static class InnerChapter {
        private static ChapterDao instance = new ChapterDao();
    }

    /**
     * Accepts any type but acts only on a non-null Chapter, and returns silently for anything
     * else. A row is written only when none has the same user and video id, so repeating an insert
     * for a pair leaves the first row and its address unchanged.
     */
    public synchronized <T> void insert(T y) {
        if (y != null && y instanceof Chapter) {
            Chapter permission = (Chapter) y;
            // getDataByUser opens and closes its own database, and the nested call works because
            // synchronized locks are reentrant. It returns 0 after an exception, which lets the
            // insert go ahead.
            long value = getDataByUser(permission.getUser(), permission.getVoideId());
            if (value <= 0) {
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                try {
                    ContentValues values = new ContentValues();
                    values.put(VOIDE_ID, permission.getVoideId());
                    values.put(ADRESS, permission.getAdress());
                    values.put(CHAPTERNAME, permission.getChapterName());
                    values.put(CURRICULUM_ID, permission.getCurriculumID());
                    values.put(USER, permission.getUser());

                    sqLiteDatabase.insert(TABLE_NAME, null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    sqLiteDatabase.close();
                }
            }
        }
    }

    public synchronized void deleteOne(String user, String vid) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        try {
            long id = sqLiteDatabase.delete(TABLE_NAME, " user=? and voide_id=?", new String[]{user, vid});

            // Repeats only while delete reports a negative count. A result of zero (no matching
            // row) or more ends the loop after the first call.
            while (id < 0) {
                id = sqLiteDatabase.delete(TABLE_NAME, " user=? and voide_id=?", new String[]{user, vid});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.close();
        }
    }

    /**
     * Deletes every chapter row for all users, not just the current one.
     */
    public synchronized void clearAll() {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        try {
            sqLiteDatabase.execSQL("delete from " + TABLE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.close();
        }
    }

    /**
     * Returns all rows for the user as Chapter objects in cursor order, or an empty list when none
     * match or the query throws. The id column is not copied.
     */
    public synchronized <T> List<T> query(String user) {

        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

        List<T> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " where user=?", new String[]{user});

            while (cursor.moveToNext()) {
                Chapter userVo = new Chapter();
                // 取值
                userVo.setVoideId(cursor.getString(cursor.getColumnIndex(VOIDE_ID)));
                userVo.setAdress(cursor.getString(cursor.getColumnIndex(ADRESS)));
                userVo.setChapterName(cursor.getString(cursor.getColumnIndex(CHAPTERNAME)));
                userVo.setCurriculumID(cursor.getString(cursor.getColumnIndex(CURRICULUM_ID)));
                userVo.setUser(cursor.getString(cursor.getColumnIndex(USER)));

                // The cast to T is unchecked and erased, so a caller expecting a type other than
                // Chapter fails only when it uses an element.
                list.add((T) userVo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return list;
    }

    /**
     * Sets the address on every row matching this video id and user. With no match nothing changes
     * and no row is added, so the row must have been inserted first.
     */
    public synchronized void updateDownload(String vid, String adress, String user) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ADRESS, adress);

        long result = sqLiteDatabase.update(TABLE_NAME, cv, VOIDE_ID + "=? and " + USER + "=?", new String[]{vid
                , user});

        while (result < 0) {
            result = sqLiteDatabase.update(TABLE_NAME, cv, VOIDE_ID + "=? and " + USER + "=?", new String[]{vid
                    , user});
        }
    }

    /**
     * Counts rows for the user and video id, and insert treats any count above zero as already
     * present. An exception yields 0 once the finally block has closed the cursor and database.
     */
    public synchronized long getDataByUser(String user, String id) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " where user=? and " + VOIDE_ID + "=?",
                    new String[]{user, id});
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return 0;
    }

    //判断滑块是否已经下载
    public synchronized long getDataByUser1(String user, String id) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Same as getDataByUser but also requires a non-empty address. In SQL a NULL address
            // fails the != '' test too, so rows with no address set are not counted.
            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " where user=? and " + VOIDE_ID + "=? and " + ADRESS
                            + " !=''",
                    new String[]{user, id});
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return 0;
    }

    //根据教材id查找下载完成的滑块
    public synchronized <T> List<T> getDataByCurricu(String user, String curriculum_id) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

        List<T> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            // Returns the user's rows for one curriculum that have a non-empty, non-NULL address,
            // or an empty list on no match or error. Unlike query, the user and id fields of each
            // result stay unset.
            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " where " + USER + "=? and " + CURRICULUM_ID
                            + "=? and " + ADRESS + " !=''",
                    new String[]{user, curriculum_id});

            while (cursor.moveToNext()) {
                Chapter userVo = new Chapter();
                // 取值
                userVo.setVoideId(cursor.getString(cursor.getColumnIndex(VOIDE_ID)));
                userVo.setAdress(cursor.getString(cursor.getColumnIndex(ADRESS)));
                userVo.setChapterName(cursor.getString(cursor.getColumnIndex(CHAPTERNAME)));
                userVo.setCurriculumID(cursor.getString(cursor.getColumnIndex(CURRICULUM_ID)));

                list.add((T) userVo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return list;
    }
}
