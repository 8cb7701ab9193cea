/*
 * Hosts the course portal's home page in a pull-to-refresh DWebView and turns messages from the
 * page into native actions. Pages call the getUserInfo bridge or the HomeApi methods with JSON,
 * and a numeric "code" picks the action: WeChat or Alipay payment, QQ or WeChat sharing, on-demand
 * video, live room or replay. Results go back into the page through evaluateJavascript calls to
 * showx or getUnionid. Before every load, cookies saved in the "UserDatabase" preferences are
 * copied into CookieManager. For sharing, the share fields must be filled from a code 24 message
 * before the share dialog, wx() and the handlers Handler read them.
 */
package com.obdanex.education.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baijiahulian.live.ui.LiveSDKWithUI;
import com.baijiahulian.live.ui.activity.LiveRoomActivity;
import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.videoplayer.ui.playback.PBRoomUI;
import com.obdanex.education.R;
import com.obdanex.education.activity.DetailActivity;
import com.obdanex.education.activity.FirstActivity;
import com.obdanex.education.activity.MainActivity;
import com.obdanex.education.activity.NavigationActivity;
import com.obdanex.education.application.MyApplication;
import com.obdanex.education.bean.Devise;
import com.obdanex.education.bean.Login;
import com.obdanex.education.bean.Play;
import com.obdanex.education.bean.VideoList;
import com.obdanex.education.bean.WebViewPlay;
import com.obdanex.education.handler.Handler_Json;
import com.obdanex.education.utils.ActivityCollector;
import com.obdanex.education.utils.AppMD5Util;
import com.obdanex.education.utils.ComSharedPreferences;
import com.obdanex.education.utils.LoadingDialog;
import com.obdanex.education.widget.PtrClassicRefreshLayout;
import com.obdanex.education.widget.PtrDefaultHandler;
import com.obdanex.education.widget.PtrFrameLayout;
import com.obdanex.education.widget.PtrHandler;
import com.obdanex.education.zfbpay.PayResult;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wendu.dsbridge.DWebView;

/**
 * onCreateView builds everything through initView; onDestroyView destroys the WebView, while the
 * broadcast receiver stays registered until onDestroy.
 */
public class HomeFragment extends Fragment {

    /**
     * Bundled asset page that onReceivedTitle loads whenever a page title contains "404".
     */
    public static final String NET_ERROR_PAGE = "file:///android_asset/webview/html/netError.html";

    private PtrClassicRefreshLayout mPtrFrame;
    private DWebView webView;
    private ProgressBar pb_progress;
    private Dialog mDialog;
    /**
     * Assigned in onCreateView before initView runs, because syncCookie reads the "cook" entry
     * from it during setup; the login-expiry path also clears "mobile" and "tk" here.
     */
    SharedPreferences sp;
    /**
     * WeChat share scene: the dialog sets 0 for a friend chat or 1 for moments, and handlers
     * copies it into req.scene.
     */
    private int type;

    public static String home_url = "https://www.course-portal.example/index.php/Mobile/Course/index.html";
    /**
     * Share description, filled from a code 24 message and read as the summary or description by
     * all three share paths.
     */
    private String content;

    private View view;
    private Context context;
    private RefrushReceiver refrushReceiver;
    /**
     * Set from "backUrl" when the page sends code 2.
     */
    private String url;
    private Tencent mTencent;
    private IWXAPI iwxapi;
    private Bitmap bitmap;
    /**
     * share_title, share_url and pic_url are filled together with content from a code 24 message
     * and stay in place until the next one.
     */
    private String share_title;
    private String share_url;
    private String pic_url;

    // 标识数据请求结果
    private static final int SDK_PAY_FLAG = 1;
    /**
     * The "data" object of the last bridge message whose code was not 21; a code 21 message leaves
     * the earlier value in place.
     */
    private HashMap<String, Object> data1;
    int height = 1;


    /**
     * sp must be set before initView, since initView's first syncCookie call reads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container, false);

        sp = getActivity().getSharedPreferences("UserDatabase",
                Context.MODE_PRIVATE);
        initView();
        return view;
    }


    /**
     * Order matters: the SDK instances, WebView settings, bridges and clients are all set up
     * before the receiver is registered, cookies are synced and the index page is finally loaded.
     */
    private void initView() {

        context = getActivity();
        checkPermission();
        // The QQ instance is used later by shareQQ and shareToQzone, and both report back to
        // iUiListener.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
        //实例化微信sdk
        iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        //注册到微信
        iwxapi.registerApp("YOUR_WX_APP_ID");
        webView = (DWebView) view.findViewById(R.id.webview);
        mPtrFrame = (PtrClassicRefreshLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A pull reloads the index page through updateData; the refresh ends in onPageFinished,
        // which calls refreshComplete.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                updateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {

                // Tests the WebView rather than the content argument, so a pull only starts a
                // refresh when the WebView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView,
                        header);
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
        final WebSettings webSetting = webView.getSettings();
        // 支持javascript
        webSetting.setJavaScriptEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setUseWideViewPort(true);
        // 广泛视角，将图片大小适应WebView
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAllowFileAccess(true);// 设置是否允许访问文件数据
        // 设置可以支持缩放
        webSetting.setSupportZoom(true);

        // File access stays on for the bundled error page, but scripts in file URLs cannot read
        // other files or cross-origin content.
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);

        // LOAD_NO_CACHE sends every load to the network, so a refresh always fetches the current
        // page.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // MIXED_CONTENT_COMPATIBILITY_MODE exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        //禁止保存密码
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        //释放缓存
        webView.clearCache(true);
        //设置文本编码
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //清除浏览记录
        webView.clearHistory();
        //隐藏webView滚动条
        webView.setVerticalScrollBarEnabled(false);
        //不使用缓存
        webSetting.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        // DOM storage lets the pages keep localStorage and sessionStorage data.
        webSetting.setDomStorageEnabled(true);

        // Runs on the WebView's JavaBridge thread, which is why the WebView calls below are
        // wrapped in webView.post. Example: {"code":"24","data":{...}} stores the data map in
        // data1 and opens the share dialog. A missing or empty code returns before anything else
        // happens.
        js = new JSUserInfoInterface() {
            @Override
            @JavascriptInterface
            public void getUserInfo(String data) {
                Log.e("TAG", "data====" + data);
                HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection(data);
                if (map == null || map.get("code") == null || "".equals(map.get("code") + "")) {
                    return;
                }
                // For code 21 the "data" value is the Alipay order string rather than an object,
                // so data1 is only replaced for the other codes.
                if (!"21".equals(map.get("code") + "")) {
                    Log.e("TAG", "-------------------" + Integer.parseInt(map.get("code")
                            .toString()));
                    data1 = (HashMap<String, Object>) map.get("data");
                }

                // A code that is not numeric makes parseInt throw out of the bridge call. Codes
                // without a case only update data1.
                switch (Integer.parseInt(map.get("code") + "")) {
                    case 2://跳转个人中心
                        url = data1.get("backUrl") + "";
                        break;
                    // Sends the stored user token and the push registration ID back to the page's
                    // showx function.
                    case 3:
                        // 监听设备
                        final Devise devise = new Devise();
                        devise.setTk((String) ComSharedPreferences.getValueByName("user",
                                "token", 0));
                        devise.setRegistrationID(MyApplication.getInstance().getRegistrationID());
                        Log.e("TAG", "play====" + new Gson().toJson(devise));
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript("javascript:showx(" + new Gson().toJson(devise) + ")",
                                        new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {

                                            }
                                        });
                            }
                        });
                        break;
                    case 25:
                        // Opens the "url" value with ACTION_VIEW only when the QQ package is
                        // installed; otherwise it shows a toast and returns.
                        if (!checkApkExist(getActivity(), "com.tencent.mobileqq")) {
                            Toast.makeText(getActivity(), "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data1.get("url") + "")));

                        break;
                    // Builds a WeChat pay request from fields the page supplies. Because of the +
                    // "" concatenation, a missing key arrives as the text "null".
                    case 20:
                        // 微信支付
                        if (iwxapi != null) {
                            if (!iwxapi.isWXAppInstalled()) {
                                //提醒用户没有安装微信
                                Toast.makeText(context, "您没有安装微信，请安装微信后再进行支付或选择其他支付方式", Toast.LENGTH_LONG).show();
                                return;
                            }
                            PayReq req = new PayReq();
                            req.appId = data1.get("appid") + "";
                            req.partnerId = data1.get("partnerid") + "";//商户号
                            req.prepayId = data1.get("prepayid") + "";//预支付交易会话ID
                            req.packageValue = data1.get("package") + "";
                            req.nonceStr = data1.get("nonceStr") + "";//随机字符串
                            req.timeStamp = data1.get("timestamp") + "";
                            req.sign = data1.get("sign") + "";

                            iwxapi.sendReq(req);
                        }

                        break;
                    // Hands the raw order string to pay(), which runs the Alipay call on a worker
                    // thread.
                    case 21:
                        Log.e("TAG", "pay===" + map.get("data"));

                        pay(map.get("data") + "");
                        break;
                    // Stores the four share fields that shareQQ, shareToQzone and wx read later,
                    // then opens the share dialog.
                    case 24:
                        Log.e("TAG", "dsadas");
                        share_title = data1.get("share_title") + "";
                        content = data1.get("content") + "";
                        pic_url = data1.get("pic_url") + "";
                        share_url = data1.get("url") + "";
                        showShareDialog();
                        break;
                    // Starts MainActivity with the video extras, then tells the page which chapter
                    // was opened by sending a signed payload with code 80003 to showx.
                    case 10002:
                        //打开点播页面
                        BJYPlayerSDK.DEPLOY_TYPE = PBConstants.LPDeployType.Beta;
                        String token_A = data1.get("token") + "";
                        String videoId = data1.get("videoId") + "";
                        Intent intentA = new Intent(context, MainActivity.class);
                        intentA.putExtra("token", token_A);
                        intentA.putExtra("videoId", videoId);
                        intentA.putExtra("url", data1.get("backUrl") + "");
                        intentA.putExtra("access_key", data1.get("access_key") + "");
                        intentA.putExtra("chapter_id", data1.get("chapter_id") + "");
                        intentA.putExtra("title", data1.get("title") + "");
                        intentA.putExtra("mobile", data1.get("mobile") + "");
                        intentA.putExtra("c_id", data1.get("c_id") + "");
                        intentA.putExtra("c_name", data1.get("c_name") + "");
                        // The list is skipped when it is absent, empty or the text "null". Each
                        // entry must carry a zb_info object, because its videoid is read from that
                        // object.
                        if (data1.get("videoList") != null && !"".equals(data1.get("videoList") + "") && !"null".equals(data1.get("videoList") + "")) {
                            List<HashMap<String, Object>> videoList = (List<HashMap<String, Object>>) data1.get("videoList");
                            List<VideoList> videoLists = new ArrayList<>();
                            for (int i = 0; i < videoList.size(); i++) {
                                HashMap<String, Object> zbInfos = (HashMap<String, Object>) videoList.get(i).get("zb_info");
                                VideoList video = new VideoList();
                                video.setChapter_name(videoList.get(i).get("chapter_name") + "");
                                video.setEnd_time(videoList.get(i).get("end_time") + "");
                                video.setId(videoList.get(i).get("id") + "");
                                video.setIs_hf(videoList.get(i).get("is_hf") + "");
                                video.setIs_play(videoList.get(i).get("is_play") + "");
                                video.setRoom_id(videoList.get(i).get("room_id") + "");
                                video.setStart_time(videoList.get(i).get("start_time") + "");
                                video.setZb_date(videoList.get(i).get("zb_date") + "");
                                video.setZb_info(videoList.get(i).get("zb_info") + "");
                                video.setVideoid(zbInfos.get("videoid") + "");
                                videoLists.add(video);
                            }
                            // The cast only changes the static type; ArrayList is already
                            // Serializable, which putExtra needs.
                            intentA.putExtra("videoLists", (Serializable) videoLists);
                        }

                        startActivity(intentA);

                        final WebViewPlay webViewPlay = new WebViewPlay();
                        webViewPlay.setCode(80003);
                        // The same millisecond value goes into both the sign and the Play object,
                        // so the receiving side can rebuild the signed string.
                        String time = System.currentTimeMillis() + "";
                        //MD5(课程id+时间+用户token+约定密钥)
                        webViewPlay.setSign(AppMD5Util.getMD5("chapter_id=" + data1.get("chapter_id")
                                + "&time=" + time + "&tk=" + ComSharedPreferences.getValueByName("user", "token", 0)
                                + "&partner_key=YOUR_PARTNER_KEY"));
                        Play play = new Play();
                        play.setTime(time);
                        play.setTk((String) ComSharedPreferences.getValueByName("user", "token", 0));
                        play.setChapter_id(data1.get("chapter_id") + "");
                        webViewPlay.setPlay(play);

                        Log.e("TAG", "play====" + new Gson().toJson(webViewPlay));
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript("javascript:showx(" + new Gson().toJson(webViewPlay) + ")",
                                        new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {

                                            }
                                        });
                            }
                        });

                        break;
                    // Opens the live room. user_role must parse as an int and room_id as a long,
                    // or the bridge call throws; mobile comes from preferences and defaults to an
                    // empty string.
                    case 10003:
                        //进入直播间
                        String user_name = data1.get("user_name") + "";
                        String user_avatar = data1.get("user_avatar") + "";
                        String user_number = data1.get("user_number") + "";
                        String user_role = data1.get("user_role") + "";
                        String sign = data1.get("sign") + "";
                        String mobile_Y = getActivity().getSharedPreferences("UserDatabase", Context.MODE_PRIVATE).getString("mobile", "");
                        LiveSDKWithUI.LiveRoomUserModel userModel = new LiveSDKWithUI.LiveRoomUserModel(user_name, user_avatar, user_number, LPConstants.LPUserType.from(Integer.parseInt(user_role)));
                        Intent intentY = new Intent(context, LiveRoomActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("roomId", Long.parseLong(data1.get("room_id") + ""));
                        bundle.putSerializable("user", userModel);
                        bundle.putString("sign", sign);
                        bundle.putString("name", user_name);
                        bundle.putString("avatar", user_avatar);
                        bundle.putString("code", user_role);
                        bundle.putString("mobile", mobile_Y);
                        intentY.putExtras(bundle);
                        startActivity(intentY);
                        break;
                    // Sets the mobile on PBRoomUI, then enters the replay room with the room id
                    // and token from the page.
                    case 10004:
                        //进入回放
                        String token_Y = data1.get("token") + "";
                        String roomId = data1.get("room_id") + "";
                        PBRoomUI.setMobile(data1.get("mobile") + "");
                        PBRoomUI.enterPBRoom(context, roomId, token_Y, "-1", null);

                        if (data1.get("videoList") != null && !"".equals(data1.get("videoList") + "") && !"null".equals(data1.get("videoList") + "")) {
                            List<HashMap<String, Object>> videoList = (List<HashMap<String, Object>>) data1.get("videoList");
                            List<VideoList> videoLists = new ArrayList<>();
                            for (int i = 0; i < videoList.size(); i++) {
                                VideoList video = new VideoList();
                                video.setChapter_name(videoList.get(i).get("chapter_name") + "");
                                video.setEnd_time(videoList.get(i).get("end_time") + "");
                                video.setId(videoList.get(i).get("id") + "");
                                video.setIs_hf(videoList.get(i).get("is_hf") + "");
                                video.setIs_play(videoList.get(i).get("is_play") + "");
                                video.setRoom_id(videoList.get(i).get("room_id") + "");
                                video.setStart_time(videoList.get(i).get("start_time") + "");
                                video.setZb_date(videoList.get(i).get("zb_date") + "");
                                video.setZb_info(videoList.get(i).get("zb_info") + "");
                                videoLists.add(video);
                            }
                        }
                        break;
                }


            }
        };


        // The page reaches getUserInfo through the global name JSUserInfoInterface. HomeApi is
        // added with a null namespace, so diqu and index are called by their bare names.
        webView.addJavascriptInterface(js, "JSUserInfoInterface"); //注册 Java 对象，Web 端 JavaScript 通过第二个参数的名字访问其方法
        webView.addJavascriptObject(new HomeApi(), null);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Any title containing "404" swaps in the bundled error page. A title of exactly
                // "请登录" counts as an expired login.
                if (title.contains("404")) {
                    view.stopLoading();
                    view.loadUrl(NET_ERROR_PAGE);
                } else if (title.equals("请登录")) {
                    Toast.makeText(getActivity(), "您的登录已过期，请重新登录", Toast.LENGTH_SHORT).show();

                    SharedPreferences.Editor sp_edit = sp.edit();
                    sp_edit.putString("mobile", "");
                    sp_edit.putString("tk", "");
                    // commit() writes synchronously, so the cleared mobile and tk are stored
                    // before the login screen starts.
                    sp_edit.commit();

                    // Closes every tracked activity and reopens FirstActivity with tag "2".
                    ActivityCollector.finishAll();
                    //跳转登录页面
                    Intent intent_Login = new Intent(getActivity(), FirstActivity.class);
                    intent_Login.putExtra("tag", "2");
                    startActivity(intent_Login);
                    getActivity().finish();
                }
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The previous loading dialog is dismissed before a new one is made, so
                // back-to-back page starts do not stack dialogs.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Also ends a pull-to-refresh that is still running, whatever started the load.
                mPtrFrame.refreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mDialog != null) {
                    mDialog.dismiss();
                }

            }

            // Called for every resource request off the main thread; cookies are synced for each
            // URL before the default handling returns.
            @Override
            @SuppressLint("NewApi")
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                String url = request.getUrl().toString();

                syncCookie(getActivity(), url);

                return super.shouldInterceptRequest(view, url);
            }

            // Only the index page loads in this WebView; every other link opens in DetailActivity.
            // Both branches return true, so the WebView never follows a link by itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.equals("https://www.course-portal.example/index.php/Mobile/Index/index.html")) {
                    view.loadUrl(url);
                    return true;
                } else {

                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                }
            }
        });
        // The receiver is registered and cookies are set before the first load, so that request
        // already carries the stored cookies.
        registerRefrushReceiver();
        syncCookie(getActivity(), "https://www.course-portal.example/index.php/Mobile/Index/index.html");

        webView.loadUrl("https://www.course-portal.example/index.php/Mobile/Index/index.html");

        // On a press the parent may not intercept. On each move the distance from the press point
        // decides: dx 40, dy 10 keeps the WebView in control, while dx 10, dy 40 lets the refresh
        // layout take the vertical pull. Returning false leaves the events to the WebView.
        mPtrFrame.disableWhenHorizontalMove(true);
        // 横向滑动时不让父布局拦截触摸事件
        webView.setOnTouchListener(new View.OnTouchListener() {
            private float startx;
            private float starty;
            private float offsetx;
            private float offsety;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        startx = event.getX();
                        starty = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        offsetx = Math.abs(event.getX() - startx);
                        offsety = Math.abs(event.getY() - starty);
                        if (offsetx > offsety) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                }

                return false;
            }
        });

    }

    /**
     * Same sequence as the first load in initView: cookies first, then the index page.
     */
    private void updateData() {
        syncCookie(getActivity(), "https://www.course-portal.example/index.php/Mobile/Index/index.html");
        webView.loadUrl("https://www.course-portal.example/index.php/Mobile/Index/index.html");
    }


    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * maps to false. A null or empty name is also false.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Byte limit (32 KB) for the WeChat share thumbnail, used by the compression loop in wx().
     */
    public static final int IMAGE_SIZE = 32768;

    /**
     * Request code that onRequestPermissionsResult checks before reading the results.
     */
    public static final int CHECKPERMISSIONALL = 5;

    /**
     * Holds the bridge object that initView registers with the WebView.
     */
    JSUserInfoInterface js;

    //android6.0以上需要动态获取权限
    public void checkPermission() {

        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        //判断请求是否获取权限
        int hasWriteContactsPermission_camera = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

        //文件读取权限
        int ReadContactsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        int ReadContactsPermission_phoneStatus = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);

        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED || hasWriteContactsPermission_camera != PackageManager.PERMISSION_GRANTED || ReadContactsPermission != PackageManager.PERMISSION_GRANTED
                || ReadContactsPermission_phoneStatus != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, CHECKPERMISSIONALL);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CHECKPERMISSIONALL) {

            // Shows one toast for each denied entry.
            for (int resultCode : grantResults) {
                Log.e("TAG", "resultCode====" + resultCode);
                if (resultCode != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "此应用需要这些权限!", Toast.LENGTH_SHORT).show();
                }
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 供 DWebView 中的 JavaScript 调用的接口
     */
    public class HomeApi {


        /**
         * Expects JSON with url_index and url_course. Stripping backslashes turns escaped slashes
         * such as "a\/b" into "a/b". The WebView load is posted to the main thread, but the static
         * course URL and the broadcast are handled right away on the bridge thread.
         */
        @JavascriptInterface
        public void diqu(Object data) {
            Log.e("TAG", "data====diqu" + data);
            HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection(data.toString());

            String home_Url = (map.get("url_index") + "").replaceAll("\\\\", "");
            syncCookie(getActivity(), home_Url);
            // 桥接方法在 JavaBridge 线程上调用，WebView 只能在主线程上使用
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(home_Url);
                }
            });
            Course_Fragment.Course_url = (map.get("url_course") + "").replaceAll("\\\\", "");
            Intent intent = new Intent("com.zbc.jcm.RefrushMessageReceiver.index");
            getActivity().sendBroadcast(intent);

        }

        /**
         * 打开导航页并通知刷新
         */
        @JavascriptInterface
        public void index(Object data) {
            // Resets the course page to its default address before opening NavigationActivity with
            // type "2".
            Log.e("TAG", "data====index" + data);
            HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection(data.toString());

            String ul = map.get("url") + "";
            Course_Fragment.Course_url = "https://www.course-portal.example/index.php/Mobile/Course/index.html";
            Intent intent = new Intent(getActivity(), NavigationActivity.class);
            intent.putExtra("type", "2");
            startActivity(intent);
            Intent intent1 = new Intent("com.zbc.jcm.RefrushMessageReceiver.index");
            getActivity().sendBroadcast(intent1);
        }

    }


    /**
     * The annotation must also be on the implementing method, as in initView, or the WebView does
     * not expose it.
     */
    public interface JSUserInfoInterface {
        // 接收 JS 传来的数据
        @JavascriptInterface
        void getUserInfo(String data);
    }


    /**
     * payV2 blocks until the user finishes paying, so it runs on a new thread and the result map
     * is sent to handler.
     */
    public void pay(final String orderInfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(getActivity());
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created at field initialisation, so it handles messages on the thread that built the
     * fragment. msg.what is not checked, so every message is read as a pay result map.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
            } else {
                // “8000” 代表支付结果尚待确认
                if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(getActivity(), "正在处理中，支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态", Toast.LENGTH_LONG).show();
                } else {
                    // 其他值判断为支付失败
                    Toast.makeText(getActivity(), "支付失败" + "!", Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
    });

    /**
     * Listener for both QQ share calls. onComplete reads "openid" from the response and sends it
     * to the page's getUnionid as the unionid with type "qq".
     */
    IUiListener iUiListener = new IUiListener() {

        @Override
        public void onComplete(Object response) {

            final HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection(response + "");
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Login login = new Login();
                    login.setType("qq");
                    login.setUnionid(map.get("openid") + "");
                    Log.e("TAG", "openid===" + map.get("openid") + "");

                    webView.evaluateJavascript("javascript:getUnionid(" + new Gson().toJson(login) + ")",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                }
            });
        }

        @Override
        public void onError(UiError uiError) {

            Toast.makeText(context, uiError + "", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel() {
        }

    };

    /**
     * Receives the compressed thumbnail bytes from wx() and builds the webpage share on the main
     * thread. wx() also uses it to post its failure toast.
     */
    Handler handlers = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            byte[] data = (byte[]) msg.obj;
            // 初始化一个WXWebpageObject对象
            WXWebpageObject webpageObject = new WXWebpageObject();
            // 填写网页的url
            webpageObject.webpageUrl = share_url;

            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msgs = new WXMediaMessage(webpageObject);
            msgs.title = share_title;
            msgs.description = content;

            BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
            msgs.thumbData = data;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction string is "webpage" followed by the current milliseconds, so each
            // request gets its own id.
            req.transaction = buildTransaction("webpage");
            req.message = msgs;
            req.scene = type;

            iwxapi.sendReq(req);
            return true;
        }
    });

    /**
     * Loads the "url" extra of each broadcast it receives.
     */
    public class RefrushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            webView.loadUrl(url);
        }
    }


    /**
     * The null check keeps the receiver from being registered twice. Only senders holding the
     * JPUSH_MESSAGE permission can reach it.
     */
    private void registerRefrushReceiver() {
        if (refrushReceiver == null) {
            refrushReceiver = new RefrushReceiver();

            IntentFilter mFilter = new IntentFilter(
                    "com.zbc.jcm.RefrushMessageReceiver.index");
            getActivity().registerReceiver(refrushReceiver, mFilter, com.obdanex.education.Manifest.permission.JPUSH_MESSAGE, null);
        }
    }

    private void unRegisterRefrushReceiver() {
        if (refrushReceiver != null) {
            getActivity().unregisterReceiver(refrushReceiver);
            // Clearing the field makes a second call do nothing.
            refrushReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterRefrushReceiver();
    }

    /**
     * Dismisses the dialog and destroys the WebView before the view is torn down; the receiver is
     * left for onDestroy.
     */
    @Override
    public void onDestroyView() {
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();
    }

    //分享弹出框
    public void showShareDialog() {
        View shareView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        final PopupWindow popupWindow = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(shareView);
        TextView cancle_share = (TextView) shareView.findViewById(R.id.tv_cancle_share);
        TextView wx = (TextView) shareView.findViewById(R.id.tv_wx);
        TextView friend = (TextView) shareView.findViewById(R.id.tv_friend);
        TextView qq = (TextView) shareView.findViewById(R.id.tv_qq);
        TextView qq_kj = (TextView) shareView.findViewById(R.id.tv_qq_kj);
        qq_kj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                shareToQzone();
            }
        });
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                shareQQ();
            }
        });
        //朋友圈
        friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // In the WeChat SDK, scene 1 is moments and scene 0 is a friend chat.
                type = 1;
                wx();
            }
        });
        //微信好友
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                type = 0;
                wx();
            }
        });
        cancle_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(shareView, Gravity.BOTTOM, 0, 0);
    }

    //QQ分享
    public void shareQQ() {
        Bundle bundle = new Bundle();
        bundle.putString("targetUrl", share_url);
        bundle.putString("title", share_title);
        bundle.putString("imageUrl", pic_url);
        bundle.putString("summary", content);
        bundle.putString("AppId", "星期几YOUR_QQ_APP_ID");
        mTencent.shareToQQ(getActivity(), bundle, iUiListener);
    }


    //分享到空间
    public void shareToQzone() {
        Bundle params = new Bundle();
        params.putInt("req_type", 0);
        params.putString("title", share_title);//标题
        params.putString("summary", content);//摘要
        params.putString("targetUrl", share_url);//内容地址
        ArrayList<String> urlList = new ArrayList<>();
        urlList.add(pic_url);
        params.putStringArrayList("imageUrl", urlList);
        mTencent.shareToQzone(getActivity(), params, iUiListener);
    }

    /**
     * Downloads pic_url on a new thread and compresses it as JPEG. Starting at quality 100, each
     * pass over 32768 bytes lowers it by 10 (100, 90, ... 10), so there are at most nine
     * re-encodings, and the quality 10 result is sent even if it is still too large.
     */
    public void wx() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(pic_url);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(6000);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.connect();
                    InputStream inputStream = null;
                    inputStream = conn.getInputStream();

                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    conn.disconnect();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    int options = 100;
                    //图片大于32Kb时逐步降低质量重新压缩
                    while (baos.toByteArray().length > IMAGE_SIZE && options != 10) {
                        options -= 10;//每次都减少10
                        //重置baos即清空baos
                        baos.reset();
                        //这里压缩options%，把压缩后的数据存放到baos中
                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    }
                    bitmap.recycle();
                    byte[] e = baos.toByteArray();
                    baos.close();

                    Message message = handlers.obtainMessage();
                    message.obj = e;
                    message.sendToTarget();

                } catch (Exception e) {
                    // Any failure, such as a bad URL, the 6-second connect timeout or an image
                    // that cannot be decoded, lands here and only shows a toast.
                    e.printStackTrace();
                    handlers.post(() -> Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show());
                }
            }
        }).start();
    }

    /**
     * A null type yields the milliseconds alone; otherwise the type is used as a prefix.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Removes session cookies, then sets each ";"-separated part of the stored "cook" value for
     * the URL. Example: "a=1; b=2" sets "a=1;path=/;" and "b=2;path=/;". An empty value sets
     * nothing, and exceptions are only logged.
     */
    private void syncCookie(Context context, String url) {
        try {
            CookieSyncManager.createInstance(context);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {

                Log.i("zxy", "getCookie oldCookie    " + oldCookie);
            }
            String cook = sp.getString("cook", "");
            String[] cooks = cook.split(";");
            if (!TextUtils.isEmpty(cook)) {
                for (String aCook : cooks) {
                    cookieManager.setCookie(url, aCook.trim() + ";path=/;");
                }
            }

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
     * Tries the Wi-Fi MAC, then the IMEI, then the SIM serial, and returns the first one that is
     * not empty. If all are empty or an exception is thrown, it returns an empty string.
     */
    public static String getDeviceId(Context context) {
        StringBuilder deviceId = new StringBuilder();
        try {
            //MAC地址
            String mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();

            if (!TextUtils.isEmpty(mac)) {
                deviceId.append(mac);
                Log.e("getDeviceId : ", deviceId.toString());
                return deviceId.toString();
            }

            //设备号（imei）
            String imei = null;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            imei = tm.getDeviceId();

            if (!TextUtils.isEmpty(imei)) {
                deviceId.append(imei);
                Log.e("getDeviceId : ", deviceId.toString());
                return deviceId.toString();
            }

            //SIM卡序列号
            String simSerialNumber = tm.getSimSerialNumber();
            if (!TextUtils.isEmpty(simSerialNumber)) {
                deviceId.append(simSerialNumber);
                Log.e("getDeviceId : ", deviceId.toString());
                return deviceId.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("getDeviceId : ", deviceId.toString());
        return deviceId.toString();
    }

}
