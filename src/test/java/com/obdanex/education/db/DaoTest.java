/*
 * Exercises the two singleton DAOs over one database: ChapterDao, with rows keyed by user and
 * video id, and CurriculumDao, with rows keyed by user and course id. resetDaos runs before each
 * test so that every test starts from empty tables. The last test calls the helper's onUpgrade
 * directly, then shows that the data is gone and that the DAOs still work on the recreated tables.
 */
package com.obdanex.education.db;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.obdanex.education.TestSupport;
import com.obdanex.education.db.dao.ChapterDao;
import com.obdanex.education.db.dao.CurriculumDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The download rows of the downloads screens: courses and chapters per user in guanren.db.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private ChapterDao chapters;
    private CurriculumDao courses;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDaos();
        chapters = ChapterDao.getInstance();
        courses = CurriculumDao.getInstance();
    }

    @Test
    public void chaptersAreStoredOncePerUserAndVideoAndCountedByAddress() {
        // The second insert for user u1 and video 9001 is ignored, so the first row's name and its
        // empty address stay.
        chapters.insert(new Chapter("9001", "", "Intro", "C7", "u1"));
        chapters.insert(new Chapter("9001", "/v/Intro_9001.ev1", "Intro again", "C7", "u1"));
        chapters.insert(new Chapter("9001", "", "Intro", "C7", "u2"));
        chapters.insert(new Chapter("9002", "/v/Sets_9002.ev1", "Sets", "C7", "u1"));
        chapters.insert(new Chapter("9003", "/v/Heat_9003.ev1", "Heat", "C8", "u1"));
        // A non-Chapter argument is accepted but stores nothing, so u1 ends up with three rows.
        chapters.insert("not a chapter");

        List<Chapter> mine = chapters.query("u1");
        assertEquals(3, mine.size());
        assertEquals("Intro", mine.get(0).getChapterName());
        // getDataByUser counts the rows for a user and video, while getDataByUser1 counts only
        // rows with a non-empty address, so 9001 with its empty address gives 0 and 9002 gives 1.
        assertEquals(1, chapters.getDataByUser("u1", "9001"));
        assertEquals(0, chapters.getDataByUser1("u1", "9001"));
        assertEquals(1, chapters.getDataByUser1("u1", "9002"));
        // getDataByCurricu returns the u1 rows in course C7 that have an address: only 9002 before
        // the update, and both rows after it.
        assertEquals(1, chapters.<Chapter>getDataByCurricu("u1", "C7").size());

        // updateDownload sets the address for this user only, so u2's row for 9001 keeps its empty
        // address.
        chapters.updateDownload("9001", "/v/Intro_9001.ev1", "u1");
        assertEquals(1, chapters.getDataByUser1("u1", "9001"));
        assertEquals(0, chapters.getDataByUser1("u2", "9001"));
        assertEquals(2, chapters.<Chapter>getDataByCurricu("u1", "C7").size());

        // Deletion is by user and video, so u2's rows are untouched.
        chapters.deleteOne("u1", "9002");
        assertEquals(0, chapters.getDataByUser("u1", "9002"));
        assertEquals(1, chapters.query("u2").size());
    }

    @Test
    public void coursesAreStoredOncePerUserAndId() {
        courses.insert(new Curriculum("C7", "Maths", "u1"));
        // The same user and id again is ignored, so the name stays Maths.
        courses.insert(new Curriculum("C7", "Maths 2", "u1"));
        courses.insert(new Curriculum("C8", "Physics", "u1"));
        courses.insert(new Curriculum("C7", "Maths", "u2"));

        List<Curriculum> mine = courses.getAllData("u1");
        assertEquals(2, mine.size());
        assertEquals("Maths", mine.get(0).getName());
        assertEquals(1, courses.getDataByUser("u2", "C7"));
        // An unknown user gives an empty list, not null.
        assertEquals(0, courses.getAllData("u3").size());
    }

    @Test
    public void upgradeDropsAndRecreatesBothTables() {
        chapters.insert(new Chapter("9001", "/v/a.ev1", "A", "C7", "u1"));
        courses.insert(new Curriculum("C7", "Maths", "u1"));
        SqliteHelper helper = new SqliteHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Calling onUpgrade from one version below the current one runs the drop-and-create path
        // on the database that the DAOs use.
        helper.onUpgrade(db, SqliteHelper.DB_VERSION - 1, SqliteHelper.DB_VERSION);
        db.close();

        assertEquals(0, chapters.query("u1").size());
        assertEquals(0, courses.getAllData("u1").size());
        // The recreated tables accept new rows straight away.
        chapters.insert(new Chapter("9002", "", "B", "C7", "u1"));
        assertEquals(1, chapters.query("u1").size());
    }
}
