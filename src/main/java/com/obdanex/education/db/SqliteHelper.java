/*
 * Opens the app's SQLite database and creates the curriculum and chapter tables from the schema
 * strings that the two DAO classes define.
 */
package com.obdanex.education.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdanex.education.db.dao.ChapterDao;
import com.obdanex.education.db.dao.CurriculumDao;

public class SqliteHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade run on existing installs, which drops both tables and every
     * stored row before recreating them.
     */
    public static final int DB_VERSION = 4;
    private static final String DB_NAME = "guanren.db";

    public SqliteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CurriculumDao.SQL_CREATE_TABLE);
        sqLiteDatabase.execSQL(ChapterDao.SQL_CREATE_TABLE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + CurriculumDao.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ChapterDao.TABLE_NAME);
        onCreate(db);
    }
}
