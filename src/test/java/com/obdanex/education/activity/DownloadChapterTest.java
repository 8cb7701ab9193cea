/*
 * Taps the download area of rows in the video screen's chapter list, with MyOkHttp pointed at a
 * local server. It then checks the request sent, the task the download manager holds, the course
 * and chapter rows stored for the mobile, and the row's icon. Each test starts with fresh DAO
 * singletons and a new screen built from MainActivityTest's intent. The second test puts the
 * chapter's file in place first and expects it to be recorded without any request.
 */
package com.obdanex.education.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.baijiayun.download.DownloadManager;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.download.DownloadTask;
import com.obdanex.education.R;
import com.obdanex.education.TestSupport;
import com.obdanex.education.db.Chapter;
import com.obdanex.education.db.Curriculum;
import com.obdanex.education.db.dao.ChapterDao;
import com.obdanex.education.db.dao.CurriculumDao;
import com.obdanex.education.service.CustomDownloadService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Downloading a chapter from the video screen's chapter list.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadChapterTest {

    private static final String MOBILE = "13500000004";

    private MockWebServer server;
    private MainActivity activity;
    private File folder;

    @Before
    public void setUp() throws Exception {
        // The DAOs are rebuilt before the screen opens, so its rows go to this test's database.
        TestSupport.resetDaos();
        server = TestSupport.server();
        folder = new File(Environment.getExternalStorageDirectory(), "bb_video_downloaded/" + MOBILE);
        activity = Robolectric.buildActivity(MainActivity.class, MainActivityTest.videoIntent(MOBILE)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Asks the adapter for a new row view each time, so the icon read from it reflects the state
     * at that moment and not a view built before the tap.
     */
    private View row(MainActivity screen, int position) {
        ListView list = screen.findViewById(R.id.listview);
        return list.getAdapter().getView(position, null, list);
    }

    private static int icon(View row) {
        return shadowOf(row.findViewById(R.id.img_download).getBackground()).getCreatedFromResId();
    }

    @Test
    public void iconDownloadsTheAnswerOnceAndStoresTheRows() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":{\"videoId\":9001,\"token\":\"dt\",\"title\":\"Intro\",\"access_key\":\"dk\"}}"));
        View intro = row(activity, 0);
        assertEquals(R.mipmap.icodownload, icon(intro));
        intro.findViewById(R.id.ll).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // Row 0 is the chapter with id 31 in the intent, and that id is what the request asks
        // about.
        assertEquals("31", new JSONObject(server.takeRequest().getBody().readUtf8()).getJSONObject("play").getString("chapter_id"));

        DownloadManager manager = CustomDownloadService.getDownloadManager(activity);
        // The task appears only after the server's answer is handled, so the test idles the looper
        // until it does.
        TestSupport.await(() -> manager.getAllTasks().size() == 1);
        DownloadTask task = manager.getAllTasks().get(0);
        DownloadModel model = task.getVideoDownloadInfo();
        assertEquals("Intro", model.videoName);
        assertEquals(9001L, model.videoId);
        // The target file is title_videoId.ev1 under the mobile's folder, here Intro_9001.ev1 from
        // the answer's title and videoId.
        assertEquals(new File(folder, "Intro_9001.ev1"), new File(model.targetFolder, model.targetName));
        assertEquals("dt", TestSupport.field(task, "token"));
        assertEquals("dk", TestSupport.field(task, "accessKey"));

        List<Curriculum> courses = CurriculumDao.getInstance().getAllData(MOBILE);
        assertEquals(1, courses.size());
        assertEquals("Maths", courses.get(0).getName());
        List<Chapter> chapters = ChapterDao.getInstance().query(MOBILE);
        assertEquals(1, chapters.size());
        assertEquals("9001", chapters.get(0).getVoideId());
        // The chapter row is stored right away with an empty address, while the file is still
        // being fetched.
        assertEquals("", chapters.get(0).getAdress());
        assertEquals("C7", chapters.get(0).getCurriculumID());

        View marked = row(activity, 0);
        assertEquals(R.mipmap.icodownloadyi, icon(marked));
        marked.findViewById(R.id.ll).performClick();
        TestSupport.idle();
        // A second tap on a row marked downloaded sends no request and adds no task or chapter
        // row, so every count stays at 1.
        assertEquals(1, server.getRequestCount());
        assertEquals(1, manager.getAllTasks().size());
        assertEquals(1, ChapterDao.getInstance().query(MOBILE).size());
    }

    @Test
    public void aFileAlreadyThereIsRecordedWithoutDownloading() throws Exception {
        // mkdirs must report true, so the folder must not exist when the test starts.
        assertTrue(folder.mkdirs());
        File sets = new File(folder, "Sets_9002.ev1");
        assertTrue(sets.createNewFile());
        View row = row(activity, 1);
        assertEquals(R.mipmap.icodownload, icon(row));
        row.findViewById(R.id.ll).performClick();
        TestSupport.idle();

        // With the file already present, its path is stored as the address at once, and no request
        // or task is made.
        assertEquals(0, server.getRequestCount());
        assertEquals(0, CustomDownloadService.getDownloadManager(activity).getAllTasks().size());
        Chapter chapter = ChapterDao.getInstance().<Chapter>query(MOBILE).get(0);
        assertEquals("9002", chapter.getVoideId());
        assertEquals(sets.getAbsolutePath(), chapter.getAdress());
        assertEquals(1, CurriculumDao.getInstance().getAllData(MOBILE).size());

        // a later visit finds the file and its row: downloaded, and taps do nothing
        MainActivity later = Robolectric.buildActivity(MainActivity.class, MainActivityTest.videoIntent(MOBILE)).setup().get();
        View downloaded = row(later, 1);
        assertEquals(R.mipmap.icodownloadyi, icon(downloaded));
        downloaded.findViewById(R.id.ll).performClick();
        TestSupport.idle();
        assertEquals(0, server.getRequestCount());
        // Row 2, Maps, has no file in the folder, so it keeps the plain icon.
        assertEquals(R.mipmap.icodownload, icon(row(later, 2)));
    }
}
