/*
 * Opens the share sheet on each screen with a message whose pic_url points at a MockWebServer,
 * then clicks each choice in the popup. A WeChat choice must close the sheet, fetch the picture
 * and send a SendMessageToWX.Req carrying the page's title, text, link and a thumbnail of at most
 * 32 KB. A QQ choice closes it and toasts that QQ is missing, and cancel only closes it. The
 * server is started in setUp and shut down after every test.
 */
package com.obdanex.education.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.PopupWindow;

import com.obdanex.education.R;
import com.obdanex.education.TestSupport;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The share sheet (code 24) and its WeChat, QQ and cancel choices, from every page that sends
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * Serves the share picture; its request count shows whether a choice fetched it.
     */
    private MockWebServer pictures;
    private List<PageBridgeTest.Screen> screens;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantPermissions();
        pictures = TestSupport.server();
        screens = PageBridgeTest.screens();
    }

    @After
    public void tearDown() throws Exception {
        pictures.shutdown();
    }

    /** A noisy 500x500 picture: over 32 KB as a JPEG down to quality 20, under it at 10. */
    private static Buffer picture() {
        // The fixed seed 7 draws the same pixels on every run, so the JPEG sizes named above stay
        // the same between runs.
        Random random = new Random(7);
        Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 500; y++) {
            for (int x = 0; x < 500; x++) {
                // Alpha is forced to 0xff so every pixel is opaque; only the 24 colour bits are
                // random, which keeps the image hard to compress.
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        Buffer png = new Buffer();
        // Served as a PNG, so any JPEG shrinking seen later in thumbData was done by the app.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        return png;
    }

    private PopupWindow share(PageBridgeTest.Screen screen) throws Exception {
        // pic_url points at the mock server, so a choice that loads the picture shows up there as
        // a request to /pic.png.
        TestSupport.page(screen.webView, "{\"code\":24,\"data\":{\"share_title\":\"Spring class\",\"content\":\"Join us\","
                + "\"pic_url\":\"" + pictures.url("/pic.png") + "\",\"url\":\"https://app.example/share/5.html\"}}");
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    @Test
    public void weChatFriendAndTimelineGetTheShrunkPicture() throws Exception {
        for (PageBridgeTest.Screen screen : screens) {
            List<BaseReq> sent = new ArrayList<>();
            TestSupport.setField(screen.owner, "iwxapi", TestSupport.installedWeChat(sent));
            // Each row pairs a button id with the scene its request must carry: tv_wx with
            // WXSceneSession, tv_friend with WXSceneTimeline.
            int[][] choices = {{R.id.tv_wx, SendMessageToWX.Req.WXSceneSession}, {R.id.tv_friend, SendMessageToWX.Req.WXSceneTimeline}};
            for (int[] choice : choices) {
                sent.clear();
                // One response is queued per click, before the sheet opens, because each WeChat
                // choice fetches the picture once.
                pictures.enqueue(new MockResponse().setBody(picture()));
                PopupWindow sheet = share(screen);
                sheet.getContentView().findViewById(choice[0]).performClick();
                assertFalse(sheet.isShowing());
                // The request is sent only after the picture is fetched, so the test polls until
                // sent fills.
                TestSupport.await(() -> !sent.isEmpty());

                SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
                assertEquals(choice[1], req.scene);
                assertEquals("Spring class", req.message.title);
                assertEquals("Join us", req.message.description);
                assertEquals("https://app.example/share/5.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
                // The thumbnail must be non-empty and fit WeChat's thumbnail limit of 32 * 1024 =
                // 32768 bytes.
                assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 32 * 1024);
                // takeRequest shows the picture was fetched from the path given in pic_url.
                assertEquals("/pic.png", pictures.takeRequest().getPath());
            }
        }
    }

    @Test
    public void qqChoicesGoToQqAndCancelCloses() throws Exception {
        for (PageBridgeTest.Screen screen : screens) {
            for (int choice : new int[]{R.id.tv_qq, R.id.tv_qq_kj}) {
                ShadowToast.reset();
                PopupWindow sheet = share(screen);
                sheet.getContentView().findViewById(choice).performClick();
                assertFalse(sheet.isShowing());
                assertTrue(ShadowToast.getTextOfLatestToast().contains("QQ is not installed"));
            }
            PopupWindow sheet = share(screen);
            sheet.getContentView().findViewById(R.id.tv_cancle_share).performClick();
            assertFalse(sheet.isShowing());
        }
        // None of the QQ or cancel clicks fetched the picture.
        assertEquals(0, pictures.getRequestCount());
    }
}
