/*
 * Opens DownLoadActivity with fresh DAOs, this test's mobile in the UserDatabase preferences and
 * the download manager writing into that mobile's folder, then drives its two pages. The
 * in-progress page lists the manager's tasks; the tests click through these rows and follow them
 * by advancing the main looper's clock. The completed page lists courses from the DAOs and opens
 * the player for a chapter. Rows are read by measuring and laying out each RecyclerView so that
 * its layout manager can hand back the views.
 */
package com.obdanex.education.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baijiayun.download.DownloadManager;
import com.baijiayun.download.DownloadTask;
import com.baijiayun.videoplayer.ui.activity.VideoPlayActivity;
import com.obdanex.education.R;
import com.obdanex.education.TestSupport;
import com.obdanex.education.db.Chapter;
import com.obdanex.education.db.Curriculum;
import com.obdanex.education.db.dao.ChapterDao;
import com.obdanex.education.db.dao.CurriculumDao;
import com.obdanex.education.service.CustomDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * The downloads screen: its pages, the tasks in progress and the completed courses.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsScreenTest {

    private static final String MOBILE = "13500000005";

    private final Context app = RuntimeEnvironment.getApplication();
    private File folder;
    private DownloadManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDaos();
        // commit writes synchronously, so the mobile is in place before setUp goes on.
        app.getSharedPreferences("UserDatabase", Context.MODE_PRIVATE).edit().putString("mobile", MOBILE).commit();
        folder = new File(Environment.getExternalStorageDirectory(), "bb_video_downloaded/" + MOBILE);
        manager = CustomDownloadService.getDownloadManager(app);
        // Pointing the manager at this mobile's folder is what puts the task files where the
        // assertions look for them, such as Intro_9001.ev1.
        manager.setTargetFolder(folder.getAbsolutePath() + "/");
    }

    private DownLoadActivity open() {
        DownLoadActivity activity = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * A RecyclerView makes no child views until it is measured and laid out; at 480 by 1600 px the
     * rows these tests read fit, so findViewByPosition returns them instead of null.
     */
    private static View row(DownLoadActivity activity, int list, int position) {
        RecyclerView rv = activity.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Moves the main looper's clock forward by ms and runs what falls due, which is how the tests
     * let a started task make progress.
     */
    private static void advance(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pagesFollowTheButtonsAndSwipes() {
        DownLoadActivity activity = open();
        ViewPager vp = activity.findViewById(R.id.vp);
        RadioButton completed = activity.findViewById(R.id.download_finsh);
        RadioButton downloading = activity.findViewById(R.id.downloading);
        // The screen opens on page 1, the downloads in progress, with its button checked; page 0
        // holds the completed courses.
        assertEquals(1, vp.getCurrentItem());
        assertTrue(downloading.isChecked());

        completed.performClick();
        assertEquals(0, vp.getCurrentItem());
        // Swiping by setting the page has to update the buttons, the reverse of the click above.
        vp.setCurrentItem(1);
        assertTrue(downloading.isChecked());
        assertFalse(completed.isChecked());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inProgressStartsPausesContinuesRetriesDeletesAndFinishes() throws Exception {
        // The chapter row starts with an empty address; finishing the Intro task must fill it in
        // with the file's path.
        ChapterDao.getInstance().insert(new Chapter("9001", "", "Intro", "C7", MOBILE));
        // blockingFirst waits until the task exists, so both rows are in the list when the screen
        // opens.
        DownloadTask intro = manager.newVideoDownloadTask("Intro", 9001, "t", "x", "k", true).blockingFirst();
        DownloadTask sets = manager.newVideoDownloadTask("Sets", 9002, "t", "x", "k", true).blockingFirst();
        DownLoadActivity activity = open();

        View row = row(activity, R.id.activity_simple_download_rv, 0);
        assertEquals("Intro", text(row, R.id.video_name_tv));
        assertEquals("文件名称：Intro_9001.ev1", text(row, R.id.file_name_tv));
        assertEquals("0%", text(row, R.id.tvProgress));
        assertEquals("下载", text(row, R.id.start));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.netSpeed).getVisibility());

        // The button cycles through 下载, 暂停 and 继续; the third click resumes the task.
        row.findViewById(R.id.start).performClick();
        assertEquals("暂停", text(row, R.id.start));
        row.findViewById(R.id.start).performClick();
        assertEquals("继续", text(row, R.id.start));
        row.findViewById(R.id.start).performClick();
        // After 250 ms of looper time the row shows 25%, a speed ending in /s and a size of the
        // form done/total.
        advance(250);
        assertEquals("25%", text(row, R.id.tvProgress));
        assertEquals(View.VISIBLE, row.findViewById(R.id.netSpeed).getVisibility());
        assertTrue(text(row, R.id.netSpeed).endsWith("/s"));
        assertTrue(text(row, R.id.downloadSize).contains("/"));

        // A further second finishes Intro: its chapter gets the file path and it leaves the list,
        // so one row remains.
        advance(1000);
        assertEquals(new File(folder, "Intro_9001.ev1").getAbsolutePath(),
                ChapterDao.getInstance().<Chapter>query(MOBILE).get(0).getAdress());
        RecyclerView rv = activity.findViewById(R.id.activity_simple_download_rv);
        assertEquals(1, rv.getAdapter().getItemCount());

        // a task whose file cannot be written fails, and its button retries it
        File blocked = new File(folder, "Sets_9002.ev1");
        // mkdirs puts a directory where the file would go, which is what keeps the task from
        // writing it and ends it in the error state.
        assertTrue(blocked.mkdirs());
        // Sets is now row 0, since the finished Intro row is gone.
        View setsRow = row(activity, R.id.activity_simple_download_rv, 0);
        setsRow.findViewById(R.id.start).performClick();
        advance(250);
        assertEquals("出错", text(setsRow, R.id.start));
        // Deleting the directory lets the retry write the file and reach 25%.
        assertTrue(blocked.delete());
        setsRow.findViewById(R.id.start).performClick();
        advance(250);
        assertEquals("25%", text(setsRow, R.id.tvProgress));

        // Removing drops the task from the manager and deletes its partial file, while the
        // finished Intro task stays in the manager though no longer in the list.
        setsRow.findViewById(R.id.remove_file).performClick();
        assertFalse(manager.getAllTasks().contains(sets));
        assertFalse(new File(folder, "Sets_9002.ev1").exists());
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(1, manager.getAllTasks().size());
        assertTrue(manager.getAllTasks().contains(intro));
    }

    @Test
    public void aRowBoundToAnotherTaskShowsNothingOfTheFirst() throws Exception {
        DownloadTask intro = manager.newVideoDownloadTask("Intro", 9001, "t", "x", "k", true).blockingFirst();
        manager.newVideoDownloadTask("Sets", 9002, "t", "x", "k", true).blockingFirst();
        RecyclerView rv = open().findViewById(R.id.activity_simple_download_rv);
        RecyclerView.Adapter adapter = rv.getAdapter();
        // One holder bound first to Intro and then to Sets stands for a recycled row; progress of
        // Intro must not reach it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);

        intro.start();
        advance(250);
        assertEquals("Sets", text(holder.itemView, R.id.video_name_tv));
        assertEquals("0%", text(holder.itemView, R.id.tvProgress));
        assertEquals("下载", text(holder.itemView, R.id.start));
    }

    /**
     * Only this mobile's courses with a chapter whose file exists count. Physics has only the
     * missing Heat file, Waves and the second Sets belong to the other mobile, and Maps is
     * missing. That leaves one course with one chapter.
     */
    @Test
    public void completedListsTheMobilesCoursesWithFilesAndPlaysThemOffline() throws Exception {
        String other = "13500000006";
        File otherFolder = new File(Environment.getExternalStorageDirectory(), "bb_video_downloaded/" + other);
        assertTrue(folder.mkdirs() && otherFolder.mkdirs());
        File intro = new File(folder, "Intro_9001.ev1");
        File othersSets = new File(otherFolder, "Sets_9002.ev1");
        assertTrue(intro.createNewFile() && new File(otherFolder, "Waves_9500.ev1").createNewFile() && othersSets.createNewFile());
        CurriculumDao.getInstance().insert(new Curriculum("C7", "Maths", MOBILE));
        CurriculumDao.getInstance().insert(new Curriculum("C8", "Physics", MOBILE));
        CurriculumDao.getInstance().insert(new Curriculum("C9", "Waves", other));
        ChapterDao.getInstance().insert(new Chapter("9001", intro.getAbsolutePath(), "Intro", "C7", MOBILE));
        ChapterDao.getInstance().insert(new Chapter("9003", "/gone/Maps_9003.ev1", "Maps", "C7", MOBILE));
        ChapterDao.getInstance().insert(new Chapter("9004", "/gone/Heat_9004.ev1", "Heat", "C8", MOBILE));
        ChapterDao.getInstance().insert(new Chapter("9500", "/x/Waves_9500.ev1", "Waves", "C9", other));
        ChapterDao.getInstance().insert(new Chapter("9002", othersSets.getAbsolutePath(), "Sets", "C7", other));

        DownLoadActivity activity = open();
        activity.findViewById(R.id.download_finsh).performClick();
        TestSupport.idle();
        RecyclerView courses = activity.findViewById(R.id.download_rlv);
        assertEquals(1, courses.getAdapter().getItemCount());
        View maths = row(activity, R.id.download_rlv, 0);
        assertEquals("Maths", text(maths, R.id.tv_name));
        RecyclerView chapters = maths.findViewById(R.id.rlv_chapter);
        assertEquals(1, chapters.getAdapter().getItemCount());

        View chapter = chapters.getLayoutManager().findViewByPosition(0);
        assertEquals("Intro", text(chapter, R.id.tv_name));
        chapter.findViewById(R.id.ll).performClick();
        // Tapping the chapter starts VideoPlayActivity with the file path and isOffline set.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(intro.getAbsolutePath(), play.getStringExtra("videoPath"));
        assertTrue(play.getBooleanExtra("isOffline", false));
    }
}
