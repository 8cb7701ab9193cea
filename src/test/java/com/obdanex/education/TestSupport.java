package com.obdanex.education;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.obdanex.education.db.dao.ChapterDao;
import com.obdanex.education.db.dao.CurriculumDao;
import com.obdanex.education.myokhttp.MyOkHttp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Test helpers: the app's calls sent to a local server, a page's calls into the bridges, and the
 * app's singletons bound to this test's application.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** A MockWebServer on 127.0.0.1 that every MyOkHttp call reaches, its path and query kept. */
    public static MockWebServer server() throws Exception {
        final MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        MyOkHttp.getInstance().setClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder().scheme("http")
                    .host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build());
        return server;
    }

    /** The user granted what the screens ask for, so they ask nothing. */
    public static void grantPermissions() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers of the local server arrive). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
            idle();
        }
    }

    /** The page calls a DSBridge method: _dsbridge.call(method, {"data": json}). */
    public static void dsCall(WebView webView, String method, String json) throws Exception {
        invoke(shadowOf(webView).getJavascriptInterface("_dsbridge"), "call", method, "{\"data\":" + json + "}");
        idle();
    }

    /** The page calls JSUserInfoInterface.getUserInfo(json). */
    public static void page(WebView webView, String json) throws Exception {
        invoke(shadowOf(webView).getJavascriptInterface("JSUserInfoInterface"), "getUserInfo", json);
        idle();
    }

    private static void invoke(Object target, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = target.getClass().getMethod(name, types);
        method.setAccessible(true);
        method.invoke(target, (Object[]) args);
    }

    /** The argument of the last script the app ran in the page, e.g. showx({...}). */
    public static org.json.JSONObject lastScriptArgument(WebView webView) throws Exception {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        return new org.json.JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    }

    public static String md5(String text) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new java.math.BigInteger(1, digest));
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) throws Exception {
        Class<?> type = target.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * A WeChat that is installed: isWXAppInstalled answers true, and the requests sent to it are
     * kept in sent.
     */
    public static com.tencent.mm.opensdk.openapi.IWXAPI installedWeChat(
            final java.util.List<com.tencent.mm.opensdk.modelbase.BaseReq> sent) {
        return (com.tencent.mm.opensdk.openapi.IWXAPI) java.lang.reflect.Proxy.newProxyInstance(
                TestSupport.class.getClassLoader(), new Class<?>[]{com.tencent.mm.opensdk.openapi.IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((com.tencent.mm.opensdk.modelbase.BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
    }

    /** The DAO singletons made afresh on this test's application and database. */
    public static void resetDaos() throws Exception {
        reset(ChapterDao.class, "InnerChapter");
        reset(CurriculumDao.class, "InnerCurriculum");
    }

    private static void reset(Class<?> dao, String holder) throws Exception {
        Constructor<?> constructor = dao.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = Class.forName(dao.getName() + "$" + holder).getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }
}
