/*
 * Keeps per-user curriculum rows (id, name, user) in SQLite through a lazily created singleton.
 * insert first calls getDataByUser so that a user and id pair already stored is skipped, and
 * getAllData reads back every row for one user. Each method opens a database from the shared
 * helper and closes it in a finally block.
 */
package com.obdanex.education.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdanex.education.application.MyApplication;
import com.obdanex.education.db.Curriculum;
import com.obdanex.education.db.SqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class CurriculumDao {
    private final static String ID = "id";
    public static final String TABLE_NAME = "curriculu_1";//教材信息
    private final static String NAME = "name";
    private final static String USER = "user";

    private SqliteHelper dbHelper;

    /**
     * The id column is plain text with no primary key or unique constraint, so the same id can
     * exist for several users. One user's duplicates are avoided only by the check in insert.
     */
    public static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME
            + "(" + ID + " varchar(255)" + ","
            + NAME + " varchar(255)" + ","
            + USER + " varchar(255))";

    private CurriculumDao() {
        dbHelper = new SqliteHelper(MyApplication.getInstance());
    }

    /**
     * Holder class that the JVM initializes on the first getInstance call, giving one lazily built
     * instance.
     */
    private static class InnerCurriculum {
        private static CurriculumDao instance = new CurriculumDao();
    }


    public static CurriculumDao getInstance() {
        return InnerCurriculum.instance;
    }

    /**
     * student must be non-null, because its user and id are read for the existence check before
     * anything else. A count above zero skips the write, and a lookup that throws counts as 0.
     */
    public void insert(Curriculum student) {
        long value = getDataByUser(student.getUser(), student.getId());
        if (value <= 0) {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            try {
                if (student != null) {
                    ContentValues values = new ContentValues();
                    values.put(ID, student.getId());
                    values.put(NAME, student.getName());
                    values.put(USER, student.getUser());

                    sqLiteDatabase.insert(TABLE_NAME, null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * Empties the table for every user.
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
     * Returns the user's curricula in cursor order, or an empty list when none match or the query
     * throws.
     */
    public List<Curriculum> getAllData(String user) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        List<Curriculum> list = new ArrayList<Curriculum>();
        Cursor cursor = null;

        try {
            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " where user=?", new String[]{user});

            while (cursor.moveToNext()) {
                Curriculum md = new Curriculum();
                // 取值
                md.setId(cursor.getString(cursor.getColumnIndex(ID)));
                md.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                md.setUser(cursor.getString(cursor.getColumnIndex(USER)));

                list.add(md);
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
     * Counts rows matching both user and id. An exception also gives 0, after the finally block
     * has closed the cursor and database.
     */
    public long getDataByUser(String user, String id) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " where user=?" +
                    " and " + ID + "=?", new String[]{user, id});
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

}
