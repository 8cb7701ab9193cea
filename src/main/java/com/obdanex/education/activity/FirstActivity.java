/*
 * Runs the app's start-up flow in a DSBridge WebView that shows portal pages such as welcome,
 * login, register and profile completion, and reacts to calls those pages make into JsApi. After a
 * login or registration, JsApi stores the mobile number and token in the "UserDatabase"
 * preferences, sends a signed payload back through the page function showx, reports the push
 * registration ID to the server, and then opens NavigationActivity or loads the profile page.
 * Cookies go round in a loop: onPageFinished saves the portal cookie string under "cook", and
 * syncCookie writes it back into CookieManager before portal pages load. WeChat and QQ logins end
 * by passing a unionid to the page function getUnionid, while broadcast receivers reload pages,
 * finish a WeChat login or force a logout. initView registers the receivers and onDestroy releases
 * them.
 */
package com.obdanex.education.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obdanex.education.Manifest;
import com.obdanex.education.R;
import com.obdanex.education.base.CommonActivity;
import com.obdanex.education.bean.Data;
import com.obdanex.education.bean.Login;
import com.obdanex.education.bean.LoginBean;
import com.obdanex.education.bean.WebViewData;
import com.obdanex.education.fragment.Course_Fragment;
import com.obdanex.education.handler.Handler_Json;
import com.obdanex.education.myokhttp.MyOkHttp;
import com.obdanex.education.myokhttp.response.JsonResponseHandler;
import com.obdanex.education.utils.ActivityCollector;
import com.obdanex.education.utils.AppMD5Util;
import com.obdanex.education.utils.ComSharedPreferences;
import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.connect.UnionInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import wendu.dsbridge.DWebView;

/**
 *
 * 教育
 * 开场页（Webview）
 *
 */

public class FirstActivity extends CommonActivity{
    /**
     * The one WebView in this activity; every page load and JavaScript call goes through it, and
     * JsApi is attached to it in initView.
     */
    private DWebView webView;
    /**
     * WeChat API handle, registered in initView before wxLogin can send an auth request with it.
     */
    private IWXAPI iwxapi;
    /**
     * Handles the WeChat auth-code broadcast; like the other two receivers, it is created once in
     * registerRefrushReceiver and set back to null after it is unregistered.
     */
    private LoginReceiver loginReceiver;
    private ProgressBar pb_progress;
    /**
     * QQ SDK instance; iUiListener stores the openid and access token on it, and qqLogin checks
     * its session before logging in again.
     */
    private Tencent mTencent;
    private RefrushReceiver refrushReceiver;
    /**
     * Forced-logout dialog shown by MyReceiver; it is set to null when OK is pressed and dismissed
     * in onDestroy so it does not outlive the window.
     */
    private AlertDialog alertDialog = null;
    private MyReceiver receiver = null;
    /**
     * Broadcast action that MyReceiver listens for to force a logout.
     */
    public static final String MESSAGE_LOGIN_EXIT_ACTION = "com.example.jpushdemo.MESSAGE_LOGIN_EXIT_ACTION";
    /**
     * Push registration ID, read again from the "regId" preference at each login and sent with the
     * token to the useragent endpoint.
     */
    private String registrationID;
    /**
     * Local asset page shown instead of any page whose title contains "404".
     */
    public static final String NET_ERROR_PAGE = "file:///android_asset/webview/html/netError.html";


    /**
     * "UserDatabase" preferences holding mobile, tk, cook and regId, shared by the receivers,
     * JsApi and syncCookie.
     */
    SharedPreferences sp;
    private Context context;
    /**
     * tag comes from the launch intent and picks the first page in initView.
     */
    String tag,mobile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Clears all pending push notifications each time the activity is created.
        JPushInterface.clearAllNotifications(this);
        super.onCreate(savedInstanceState);
        // If the intent only brings an existing task to the front, this new instance finishes
        // right away; the return keeps setContentView and initView from running on an activity
        // that is already finishing.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_first);
        ActivityCollector.addActivity(this);
        // Sets the static course URL held by Course_Fragment to the portal course index every time
        // this activity is created.
        Course_Fragment.Course_url = "https://www.portal.example/index.php/Mobile/Course/index.html";

        context=this;
        sp = getSharedPreferences("UserDatabase", Context.MODE_PRIVATE);
        tag = getIntent().getStringExtra("tag");
        // initView reads both sp and tag, so it must run after they are assigned.
        initView();

    }

    /**
     * Sets up the QQ and WeChat SDKs and the WebView and its clients, registers the receivers, and
     * then picks the first page: tag "2" loads login, tag "3" loads register with cookies synced,
     * otherwise welcome1 on the very first run and welcome2 after that, with saved cookies synced
     * first when any exist.
     */
    private void initView() {
        //注册到qq
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        //微信登录SDK
        iwxapi = WXAPIFactory.createWXAPI(context,"YOUR_WX_APP_ID", true);
        // The app must be registered with WeChat before wxLogin's sendReq can reach the WeChat
        // client.
        iwxapi.registerApp("YOUR_WX_APP_ID");

        webView = (DWebView)findViewById(R.id.webview);
        pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
        WebSettings settings = webView.getSettings();
        // JavaScript is needed both for DSBridge calls from the page and for the
        // evaluateJavascript calls that showx and getUnionid depend on.
        settings.setJavaScriptEnabled(true);

        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // File access lets the WebView load the file URL asset error page, while the next two
        // settings keep file URL pages from reading other files or other origins.
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        //不使用缓存，总是从网络上取数据。
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed-content mode exists only from API 21, so older devices keep the WebView
            // default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        // Passing true also clears the disk cache, not only the in-memory cache.
        webView.clearCache(true);

        // 设置编码格式
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.clearHistory();
        webView.setVerticalScrollBarEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // DOM storage is on for pages that use localStorage or sessionStorage.
        settings.setDomStorageEnabled(true);

        // A null namespace puts JsApi in DSBridge's default namespace, so a page calls its methods
        // by bare name, for example login or welcome2.
        webView.addJavascriptObject(new JsApi(), null);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Any title containing "404", such as "404 Not Found", stops the current load and
                // swaps in the local error page.
                if (title.contains("404")) {
                    view.stopLoading();
                    view.loadUrl(NET_ERROR_PAGE);
                }
            }

        });

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                // onPageStarted fires on each navigation, so the bar style changes per page: the
                // two welcome pages hide the status bar, and every other page shows it in white
                // with fitsSystemWindows so content starts below it.
                if (url.equals("https://www.portal.example/index.php/Mobile/hello/welcome1.html")||url.equals("https://www.portal.example/index.php/Mobile/hello/welcome2.html")){
                    ImmersionBar.with(FirstActivity.this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).statusBarDarkFont(true).autoStatusBarDarkModeEnable(true, 0).statusBarColor(R.color.white00).init();
                }else {
                    ImmersionBar.with(FirstActivity.this).fitsSystemWindows(true).statusBarDarkFont(true).hideBar(BarHide.FLAG_SHOW_BAR).statusBarColor(R.color.white).init();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reads the cookie string for the page that just finished, but stores it only for
                // portal pages, so cookies from other hosts never replace the saved "cook" value.
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                String cookies =  cookieManager.getCookie(url);
                Log.e("TAG","cookie:"+cookies);
                if (isPortalUrl(url)) {
                    saveCookies(cookies);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Called for every resource request, not only top-level pages; portal requests
                // other than welcome2 get the saved cookies written into CookieManager just before
                // they load.
                String url=request.getUrl().toString();
                if (isPortalUrl(url) && !url.equals("https://www.portal.example/index.php/Mobile/hello/welcome2.html")) {
                    syncCookie(FirstActivity.this, url);
                }
                // The default WebViewClient returns null here, which lets the WebView load the
                // resource itself, so no response is ever replaced.
                return super.shouldInterceptRequest(view, url);
            }
        });
        // Receivers are registered before the first load so broadcasts that arrive while that page
        // loads are handled.
        registerRefrushReceiver();
        if (!TextUtils.isEmpty(tag)&&tag.equals("2")){
            webView.loadUrl("https://www.portal.example/index.php/Mobile/Member/login.html");
        }else if (!TextUtils.isEmpty(tag)&&tag.equals("3")){
            syncCookie(this, "https://www.portal.example/index.php/Mobile/Member/register.html");
            webView.loadUrl("https://www.portal.example/index.php/Mobile/Member/register.html");
        }else {
            //第一次运行存储相应变量
            SharedPreferences preferences = getSharedPreferences("share",MODE_PRIVATE);
            // A missing key reads as true, so only the very first launch sees welcome1; commit
            // writes the false value at once.
            boolean isFirstRun = preferences.getBoolean("isFirstRun", true);
            SharedPreferences.Editor editor = preferences.edit();
            if (isFirstRun) {
                webView.loadUrl("https://www.portal.example/index.php/Mobile/hello/welcome1.html");
                editor.putBoolean("isFirstRun", false);
                editor.commit();
            }
            else {
                // An empty "cook" means no session was saved, so welcome2 loads without a cookie
                // sync.
                if (TextUtils.isEmpty(sp.getString("cook",""))){
                    webView.loadUrl("https://www.portal.example/index.php/Mobile/hello/welcome2.html");
                }else {
                    syncCookie(this, "https://www.portal.example/index.php/Mobile/hello/welcome2.html");
                    webView.loadUrl("https://www.portal.example/index.php/Mobile/hello/welcome2.html");
                }
            }
        }
    }

    /**
     * Saved with apply, so the write happens in the background; per the SharedPreferences
     * contract, a null cookie string removes "cook", and it then reads back as the "" default.
     */
    private void saveCookies(String cookies) {
        sp.edit().putString("cook",cookies).apply();
    }

    /**
     * Each receiver is created and registered only while its field is null, so a second call does
     * nothing; all three require the JPUSH_MESSAGE permission from the sender.
     */
    private void registerRefrushReceiver() {
        if (refrushReceiver == null) {
            refrushReceiver = new RefrushReceiver();
            IntentFilter intentFilter = new IntentFilter("com.zbc.jcm.RefrushMessageReceiver");
            registerReceiver(refrushReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null);
        }
        if (loginReceiver == null) {
            loginReceiver = new LoginReceiver();
            IntentFilter intentFilter = new IntentFilter("com.zbc.jcm.RefrushMessageReceiver_login");
            registerReceiver(loginReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null);
        }

        if (receiver == null) {
            receiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            // Priority 1000 puts this receiver early when the logout action is sent as an ordered
            // broadcast.
            filter.setPriority(1000);
            filter.addAction(MESSAGE_LOGIN_EXIT_ACTION);
            registerReceiver(receiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
        }
    }


    /**
     * Each receiver is unregistered once and its field nulled, so calling this again does not
     * unregister it twice.
     */
    private void unRegisterRefrushReceiver() {
        if (refrushReceiver != null) {
            unregisterReceiver(refrushReceiver);
            refrushReceiver = null;
        }
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * On the logout action, wipes the stored mobile, token and cookie string, then shows a dialog
     * whose OK button sends the WebView to the login page through myHandler; type "1", "2" and "3"
     * pick the title and message, and any other value leaves the dialog with only its button.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences.Editor editor =sp.edit();
            editor.putString("mobile","");
            editor.putString("tk","");
            editor.putString("cook","");
            // commit makes sure the cleared session is written before the dialog appears and
            // before any later page reads it.
            editor.commit();
            AlertDialog.Builder builder =new AlertDialog.Builder(context);
            String type=intent.getStringExtra("type");
            if (type.equals("1")){
                builder.setTitle("强制下线").setMessage("您的账号在异地登录");
            }else if(type.equals("2")){
                builder.setTitle("账号锁定").setMessage("您已被锁定,请联系管理员解锁");
            }else if(type.equals("3")){
                builder.setTitle("账号被删除").setMessage("您的会员已被删除,原因请咨询管理员");
            }
            builder.setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    alertDialog= null;
                    dialog.dismiss();
                    Message homeMessage = new Message();
                    homeMessage.what = 1;
                    myHandler.sendMessage(homeMessage);
                }
            });
            alertDialog = builder.create();
            // This overrides the builder's setCancelable(true), so Back and outside taps do
            // nothing and only OK closes the dialog.
            alertDialog.setCancelable(false);
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {//屏蔽搜索键
                        return true;//true 拦截掉
                    }
                    return false;//接收
                }
            });
            alertDialog.show();
        }
    }

    /**
     * The handler is created as the activity is built on the main thread, so handleMessage runs
     * there and can touch the WebView; every message leads to the login page whatever its what
     * value is.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            JPushInterface.clearAllNotifications(FirstActivity.this);
            webView.loadUrl("https://www.portal.example/index.php/Mobile/Member/login.html");
            super.handleMessage(msg);
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receivers and drops the dialog so neither is left attached to the
        // destroyed activity.
        unRegisterRefrushReceiver();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent updates what getIntent returns, and tag "1" marks an intent that carries a
        // WeChat auth code to exchange.
        setIntent(intent);
        String tag=intent.getStringExtra("tag");
        if (!TextUtils.isEmpty(tag)&&tag.equals("1")){
            getWXLogin(intent.getStringExtra("code"));
        }
    }

    /**
     * Loads a URL sent by broadcast after syncing cookies for it; URLs that are missing or outside
     * the portal are ignored.
     */
    public class RefrushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            if (!isPortalUrl(url)) {
                return;
            }
            syncCookie(FirstActivity.this, url);
            webView.loadUrl(url);
        }
    }

    /**
     * Requires the https scheme and the portal host, both compared ignoring case; an http address
     * on the same host, an empty string or null gives false.
     */
    private static boolean isPortalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "www.portal.example".equalsIgnoreCase(uri.getHost());
    }


    /**
     * Passes the WeChat auth code from the broadcast to getWXLogin.
     */
    public class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getWXLogin(intent.getStringExtra("code"));
        }
    }
    /**
     * Exchanges a WeChat auth code for tokens through WeChat's OAuth access_token endpoint; when
     * the reply has no unionid its errmsg is shown as a toast, otherwise the page's getUnionid
     * gets the Gson form of a Login with type "wx" and that unionid.
     */
    public void getWXLogin(String code) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        MyOkHttp.getInstance().post("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code", params,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {

                        try {
                            Log.e("TAG", "WXLogin--------");
                            final HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection(response + "");
                            Log.e("TAG","map==="+map.size());
                            Log.e("TAG","unionid==="+map.get("unionid"));
                            // The WeChat error reply has no unionid field, so this check is how a
                            // failed exchange is told apart from a good one.
                            if (map.get("unionid") == null) {
                                Toast.makeText(FirstActivity.this, map.get("errmsg") + "", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Posting puts the JavaScript call on the WebView's thread, whichever
                            // thread runs this callback.
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Login loginBean=new Login();
                                    loginBean.setType("wx");
                                    loginBean.setUnionid(map.get("unionid")+"");
                                    webView.evaluateJavascript("javascript:getUnionid("+new Gson().toJson(loginBean)+")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            Log.e("js===========", "onReceiveValue: "+value );
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(FirstActivity.this, error_msg, Toast.LENGTH_SHORT).show();

                    }

                });
    }
        /**
         * Handles the result of mTencent.login: it stores the openid and access token with their
         * expiry on mTencent, then asks for the unionid, which UserQQiListener receives.
         */
        IUiListener iUiListener  = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Log.e("TAG","qq===onComplete");
                HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection("" + o);

                Log.e("TAG", "qqLogin--------" +  map.get("openid"));
                // The token has to be set before UnionInfo is built, because UnionInfo reads it
                // through getQQToken.
                mTencent.setOpenId(map.get("openid") + "");
                mTencent.setAccessToken(map.get("access_token") + "", map.get("expires_in") + "");
                UnionInfo unionInfo = new UnionInfo(FirstActivity.this, mTencent.getQQToken());
                unionInfo.getUnionId(UserQQiListener);
            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {
                Toast.makeText(context, "取消登录", Toast.LENGTH_SHORT).show();
            }
        };
    /**
     * Receives the QQ unionid reply and hands it to the page's getUnionid as a Login with type
     * "qq", posted to the WebView thread.
     */
    IUiListener UserQQiListener  = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Log.e("TAG","qqUser==="+o);
            HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection("" + o);

            Log.e("TAG", "qqUserLogin--------" +  o.toString());

            webView.post(new Runnable() {
                @Override
                public void run() {
                    Login loginBean=new Login();
                    loginBean.setType("qq");
                    loginBean.setUnionid(map.get("unionid")+"");
                    Log.e("TAG","unionid==="+map.get("unionid"));
                    webView.evaluateJavascript("javascript:getUnionid("+new Gson().toJson(loginBean)+")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            });

        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, "取消登录", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Hands the QQ login activity result to the Tencent SDK, which reports it to iUiListener.
        Tencent.onActivityResultData(requestCode,resultCode,intent, iUiListener);
    }


    /**
     * Rebuilds the WebView cookies for url from the saved "cook" string: session cookies are
     * removed, then each ";"-separated pair is set with path=/; for example "a=1; b=2" becomes
     * "a=1;path=/;" and "b=2;path=/;"; any exception is only logged.
     */
    private void syncCookie(Context context, String url) {
        try {
            // 同步Cookie
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                Log.i("zxy", "getCookie oldCookie    " + oldCookie);
            }
            String cookies = sp.getString("cook","");
            String[] strings=cookies.split(";");
            // An empty saved string splits into one empty element, so this guard stops an empty
            // cookie from being set.
            if (!TextUtils.isEmpty(cookies)) {
                for (int i=0;i<strings.length;i++){
                    cookieManager.setCookie(url,strings[i].trim()+";path=/;");
                }
            }
            // CookieSyncManager.sync flushes the new cookies so the request that follows sends
            // them.
            CookieSyncManager.getInstance().sync();
            String newCookie = cookieManager.getCookie(url);
            if (newCookie != null) {
                Log.i("zxy", "getCookie newCookie    " + newCookie);
            }
        } catch (Exception e) {
            Log.i("zxy", "getCookie failed" + e.toString());
        }
    }

    /**
     * Methods called from page JavaScript; they run on the JavaBridge thread, so any WebView or
     * navigation work is posted to the UI thread.
     */
    public class JsApi {
        /**
         * 打开详情页。
         * @param jsonObject
         */
        @JavascriptInterface
        public void url(Object jsonObject) {
            Log.e("TAG","data===="+"url"+jsonObject);
            Intent toIntent = new Intent(FirstActivity.this, DetailActivity.class);
            // The argument's string form is passed as the URL that DetailActivity opens.
            toIntent.putExtra("url", jsonObject.toString());
            startActivity(toIntent);
        }

        /**
         * Handles a password login: it stores mobile and tk, then builds the showx payload and
         * reports the push registration ID before choosing where to go next.
         */
        @JavascriptInterface
        public void login(Object jsonObject) {
            Log.e("TAG","data===="+"login"+jsonObject);
            Gson gson = new Gson();
            LoginBean login=gson.fromJson(jsonObject.toString(), LoginBean.class);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("mobile",login.getData().getMobile());
            editor.putString("tk",login.getData().getTk());
            editor.commit();
            // The token is also written to the "user" store under "token", alongside the copy in
            // "UserDatabase".
            ComSharedPreferences.WriteSharedPreferences("user", "token",login.getData().getTk());

            WebViewData webViewData=new WebViewData();
            webViewData.setCode(80001);
            long time_now = System.currentTimeMillis();
            String time=time_now+"";
            // The signed string lists res, time, tk and partner_key in that order; the same time
            // text goes into data.time so the page gets exactly the value that was signed.
            String md5="res="+1+"&time="+time+"&tk="+ login.getData().getTk() + "&partner_key="+ "YOUR_PARTNER_KEY";
            Log.e("TAG", "md5====" + AppMD5Util.getMD5(md5));
            webViewData.setSign(AppMD5Util.getMD5(md5));
            Data data=new Data();
            data.setRes(1);
            data.setTk(login.getData().getTk());
            data.setTime(""+time);
            webViewData.setData(data);
            Log.e("TAG","data===="+new Gson().toJson(webViewData));
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:showx("+new Gson().toJson(webViewData)+")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.e("TAG", "onReceiveValue: "+value );
                        }
                    });
                }
            });
            registrationID = sp.getString("regId", "");
            Log.e("TAG", "regId-----------------" + registrationID);
            Map<String, Object> params = new HashMap<>();
            params.put("registrationID", registrationID);
            params.put("tk", login.getData().getTk());
            MyOkHttp.getInstance().post("https://www.portal.example/Mobile/Member/useragent", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {

                    Log.e("TAG", "res====" + response);
                    try {
                        HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection("" + response);
                        HashMap<String, Object> data= (HashMap<String, Object>) map.get("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, String error_msg) {
                }
            });
            // 桥接方法在 JavaBridge 线程上调用，WebView 只能在主线程上使用
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // is_wanshan true means the profile is complete, so the home screen opens and
                    // this activity finishes; otherwise the profile page loads with cookies
                    // synced.
                    if (login.getData().isIs_wanshan()){
                        Toast.makeText(FirstActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(FirstActivity.this,NavigationActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        syncCookie(FirstActivity.this, "https://www.portal.example/Mobile/Member/myInfo.html");
                        webView.loadUrl("https://www.portal.example/Mobile/Member/myInfo.html");
                    }
                }
            });
        }
        //根据welcome2页面返回的状态码决定进入登录页、完善信息页或首页
        @JavascriptInterface
        public void welcome2(Object jsonObject) {
            Log.e("TAG","data===="+"welcome2"+jsonObject);
            HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection(
                    jsonObject.toString());
            String code=map.get("code")+"";
            // 桥接方法在 JavaBridge 线程上调用，WebView 只能在主线程上使用
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Codes "0", "2" and "3" all end on the login page, and the last two also show
                    // a toast with the reason.
                    if (code.equals("0")){
                        webView.loadUrl("https://www.portal.example/index.php/Mobile/Member/login.html");
                    }else if (code.equals("2")){
                        Toast.makeText(FirstActivity.this,"您的账号被锁定，如有疑问，请联系客服",Toast.LENGTH_SHORT).show();
                        webView.loadUrl("https://www.portal.example/index.php/Mobile/Member/login.html");
                    }else if (code.equals("3")){
                        Toast.makeText(FirstActivity.this,"您的会员已被删除,原因请咨询管理员",Toast.LENGTH_SHORT).show();
                        webView.loadUrl("https://www.portal.example/index.php/Mobile/Member/login.html");
                    }else {
                        // Any other code carries a full login payload; a complete profile goes
                        // home only if its token equals the stored tk, so once MyReceiver has
                        // cleared tk to "", any non-empty token leads back to login.
                        Gson gson = new Gson();
                        LoginBean login=gson.fromJson(jsonObject.toString(), LoginBean.class);
                        if (login.getData().isIs_wanshan()){
                            String tk=sp.getString("tk", "");
                            if (login.getData().getTk().equals(tk)){
                                Intent intent = new Intent(FirstActivity.this,NavigationActivity.class);
                                startActivity(intent);
                                finish();
                            }else {
                                webView.loadUrl("https://www.portal.example/index.php/Mobile/Member/login.html");
                            }
                        }else {
                            syncCookie(FirstActivity.this, "https://www.portal.example/Mobile/Member/myInfo.html");
                            webView.loadUrl("https://www.portal.example/Mobile/Member/myInfo.html");
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void register(Object jsonObject) {
            Log.e("TAG","data===="+"register"+jsonObject);
            Gson gson = new Gson();
            LoginBean login=gson.fromJson(jsonObject.toString(), LoginBean.class);
            SharedPreferences preferences = getSharedPreferences("UserDatabase", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("mobile",login.getData().getMobile());
            editor.putString("tk",login.getData().getTk());
            editor.commit();
            ComSharedPreferences.WriteSharedPreferences("user", "token",login.getData().getTk());
            Toast.makeText(FirstActivity.this,"注册成功",Toast.LENGTH_SHORT).show();

            WebViewData webViewData=new WebViewData();
            webViewData.setCode(80001);
            long time_now = System.currentTimeMillis();
            String time=time_now+"";
            String md5="res="+1+"&time="+time+"&tk="+ login.getData().getTk() + "&partner_key="+ "YOUR_PARTNER_KEY";
            Log.e("TAG", "md5====" + AppMD5Util.getMD5(md5));
            webViewData.setSign(AppMD5Util.getMD5(md5));
            Data data=new Data();
            data.setRes(1);
            data.setTk(login.getData().getTk());
            data.setTime(""+time);
            webViewData.setData(data);
            Log.e("TAG","data===="+new Gson().toJson(webViewData));
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:showx("+new Gson().toJson(webViewData)+")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.e("TAG", "onReceiveValue: "+value );
                        }
                    });
                }
            });
            registrationID = preferences.getString("regId", "");
            Log.e("TAG", "regId-----------------" + registrationID);
            Map<String, Object> params = new HashMap<>();
            params.put("registrationID", registrationID);
            params.put("tk", login.getData().getTk());
            MyOkHttp.getInstance().post("https://www.portal.example/Mobile/Member/useragent", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {

                    Log.e("TAG", "res====" + response);
                    try {
                        HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection("" + response);
                        HashMap<String, Object> data= (HashMap<String, Object>) map.get("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, String error_msg) {
                }
            });

            // 桥接方法在 JavaBridge 线程上调用，WebView 只能在主线程上使用
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    syncCookie(FirstActivity.this, "https://www.portal.example/Mobile/Member/myInfo.html");
                    webView.loadUrl("https://www.portal.example/Mobile/Member/myInfo.html");
                }
            });
        }
        @JavascriptInterface
        public void myInfo(Object jsonObject) {
            Log.e("TAG","data===="+"myInfo"+jsonObject);
            Intent intent = new Intent(FirstActivity.this,NavigationActivity.class);
            startActivity(intent);
            finish();
        }
        @JavascriptInterface
        public void wxLogin(Object jsonObject) {
            Log.e("TAG","data===="+"wxLogin"+jsonObject);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            //用于保持请求和回调的状态，授权请求后原样带回给第三方
            req.state = "198321";
            iwxapi.sendReq(req);
        }
        @JavascriptInterface
        public void qqLogin(Object jsonObject) {
            Log.e("TAG","data===="+"qqLogin"+jsonObject);
            // A session that is still valid skips the QQ login screen and goes straight to the
            // unionid request.
            if(!mTencent.isSessionValid()){
              mTencent.login(FirstActivity.this, "all",iUiListener);
            }else {
                UnionInfo unionInfo = new UnionInfo(FirstActivity.this, mTencent.getQQToken());
                unionInfo.getUnionId(UserQQiListener);
            }
        }

        @JavascriptInterface
        public void otherLogin(Object jsonObject) {
            Log.e("TAG","data===="+"otherLogin"+jsonObject);
            Gson gson = new Gson();
            LoginBean login=gson.fromJson(jsonObject.toString(), LoginBean.class);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("mobile",login.getData().getMobile());
            editor.putString("tk",login.getData().getTk());
            editor.commit();
            ComSharedPreferences.WriteSharedPreferences("user", "token",login.getData().getTk());

            WebViewData webViewData=new WebViewData();
            webViewData.setCode(80001);
            long time_now = System.currentTimeMillis();
            String time=time_now+"";
            String md5="res="+1+"&time="+time+"&tk="+ login.getData().getTk() + "&partner_key="+ "YOUR_PARTNER_KEY";
            Log.e("TAG", "md5====" + AppMD5Util.getMD5(md5));
            webViewData.setSign(AppMD5Util.getMD5(md5));
            Data data=new Data();
            data.setRes(1);
            data.setTk(login.getData().getTk());
            data.setTime(""+time);
            webViewData.setData(data);
            Log.e("TAG","data===="+new Gson().toJson(webViewData));
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:showx("+new Gson().toJson(webViewData)+")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.e("TAG", "onReceiveValue: "+value );
                        }
                    });
                }
            });
            registrationID = sp.getString("regId", "");
            Log.e("TAG", "regId-----------------" + registrationID);
            Map<String, Object> params = new HashMap<>();
            params.put("registrationID", registrationID);
            params.put("tk", login.getData().getTk());
            MyOkHttp.getInstance().post("https://www.portal.example/Mobile/Member/useragent", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {

                    Log.e("TAG", "res====" + response);
                    try {
                        HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection("" + response);
                        HashMap<String, Object> data= (HashMap<String, Object>) map.get("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, String error_msg) {

                }
            });

            // 桥接方法在 JavaBridge 线程上调用，WebView 只能在主线程上使用
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (login.getData().isIs_wanshan()){
                        Toast.makeText(FirstActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(FirstActivity.this,NavigationActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        syncCookie(FirstActivity.this, "https://www.portal.example/Mobile/Member/myInfo.html");
                        webView.loadUrl("https://www.portal.example/Mobile/Member/myInfo.html");
                    }
                }
            });
        }
    }
}
