/*
 * Hosts the course home page in a JavaScript-bridged WebView and carries out the commands that
 * page sends. The page calls getUserInfo with a JSON string, and its "code" selects one action:
 * store a back URL, reply to the page through showx, open the on-demand, live or playback video
 * screen, start a WeChat or Alipay payment, open the share popup, or open a QQ link. Several
 * fields carry state between steps: data1 holds the last command's "data" map, and the share
 * fields plus type are filled before the share buttons call wx(), shareQQ() or shareToQzone().
 * Every load of the forum index page is preceded by syncCookie, which copies the saved "cook"
 * string into the WebView cookie store; pull-to-refresh and a broadcast receiver repeat that same
 * pair. Payment and image download run on new threads and hand their results back through the two
 * Handler fields.
 */
package com.obdanex.education.fragment;

import android.Manifest;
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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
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
import com.obdanex.education.widget.PtrClassicFrameLayout;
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
 * @Description: 首页课程Fragment
 */
public class KeJianFragment extends Fragment {
    /**
     * Bridge-enabled WebView showing the index page; it is also the target of every
     * evaluateJavascript reply sent back to the page.
     */
    private DWebView webView;// 首页
    /**
     * Loading dialog; a new one is created on each page start and dismissed on page finish, load
     * error or view destruction.
     */
    private Dialog mDialog;// 加载对话框

    /**
     * Root view inflated in onCreateView; initView looks up its child views through it.
     */
    private View view;
    private ProgressBar pb_progress;
    /**
     * 32 * 1024 = 32768 bytes, the size wx() tries to bring the compressed share thumbnail under.
     */
    public static final int IMAGE_SIZE = 32 * 1024;
    /**
     * Host activity, assigned at the start of initView and used for intents, toasts and the WeChat
     * client.
     */
    private Context context;
    /**
     * Local asset page that replaces any page whose title contains "404".
     */
    public static final String NET_ERROR_PAGE
            = "file:///android_asset/webview/html/netError.html";

    /**
     * Null while no receiver is registered; registerRefrushReceiver and unRegisterRefrushReceiver
     * keep this field in step with the registration.
     */
    private RefrushReceiver refrushReceiver;
    private boolean isStartIntent = true;
    /**
     * The "data" map of the latest bridge message whose code was not 21; it stays set between
     * calls, so later cases read whatever was stored last.
     */
    private HashMap<String, Object> data1;
    /**
     * Set by bridge code 2 to the message's backUrl as a string.
     */
    private String url;
    /**
     * Bridge object the page reaches under the name "JSUserInfoInterface".
     */
    JSUserInfoInterface js;

    /**
     * "UserDatabase" preferences: syncCookie reads "cook", live-room launch reads "mobile", and
     * login expiry clears "mobile", "tk" and "cook".
     */
    SharedPreferences sp;

    public KeJianFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the container only supplies layout parameters.
        view = inflater.inflate(R.layout.fragment_course,
                container, false);
        // Must be assigned before initView, because initView ends with syncCookie, which reads sp.
        sp = getActivity().getSharedPreferences("UserDatabase", Context.MODE_PRIVATE);
        initView();
        return view;
    }

    /**
     * The order matters: SDK clients and bridge are set up before the first loadUrl, so a page
     * command can never arrive before its handlers exist, and cookies are synced right before the
     * load.
     */
    private void initView() {
        context = getActivity();

        // The permission request is asynchronous; setup continues without waiting for the user's
        // answer.
        checkPermission();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
        // The WeChat client is created and registered with the same app id; case 20 and the
        // handlers callback both send requests through it.
        iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID",true);
        iwxapi.registerApp("YOUR_WX_APP_ID");
        webView = (DWebView) view.findViewById(R.id.webview);

        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the WebView itself can be pulled down, as
                // decided by PtrDefaultHandler against the WebView rather than the generic content
                // view.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // A refresh just reloads the index page; onPageFinished calls refreshComplete to
                // close the header.
                updateData();
            }
        });
        // Tuning values for the refresh header's pull resistance, trigger distance and close
        // timing; the refresh itself comes from the PtrHandler above.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
        //  设置webVIew相关属性
        WebSettings settings = webView.getSettings();
//支持javascript
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(true);
// 自适应屏幕
        settings.setLoadWithOverviewMode(true);
        // File access stays on, while pages loaded from file URLs get no access to other file or
        // cross-origin content.
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // With no cache plus clearCache below, every load fetches fresh content from the server.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This setting exists only from API 21, hence the version check; compatibility mode
            // lets some insecure subresources load on secure pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.clearCache(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //清除浏览历史
        webView.clearHistory();
        webView.setVerticalScrollBarEnabled(false);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        settings.setDomStorageEnabled(true);
        // Methods marked @JavascriptInterface run on a WebView background thread, which is why the
        // WebView replies below are posted to the UI thread.
        js = new JSUserInfoInterface() {

            @JavascriptInterface
            @Override
            public void getUserInfo(final String data) {
                Log.e("TAG", "data received");
                // Handler_Json turns the JSON text into a map; a null result ends handling.
                HashMap<String, Object> map = (HashMap<String, Object>)
                        Handler_Json.JsonToCollection(data);
                if (map == null) {
                    return;
                }
                // A missing or empty "code" is ignored; the null test must come first because
                // concatenating null with "" would give the text "null".
                if (map.get("code") == null || "".equals(map.get("code") + "")) {
                    return;
                }
                // For every code except 21 the message's "data" map replaces data1; code 21 leaves
                // data1 untouched and passes its raw data text to pay(). For example,
                // {"code":24,"data":{...}} stores the map here before case 24 reads the share
                // fields from it.
                if (!"21".equals(map.get("code") + "")) {
                    Log.e("TAG", "-------------------" + Integer.parseInt(map.get("code").toString()));
                    data1 = (HashMap<String, Object>) map.get("data");
                }
                // The code is parsed as an int from its text form and dispatched; codes not listed
                // fall to default and do nothing.
                switch (Integer.parseInt(map.get("code") + "")) {
                    case 2://进入课程
                        url = data1.get("backUrl") + "";
                        break;
                    case 3:
                        // Case 3 replies to the page with the stored user token and the
                        // application's push registration ID, serialized by Gson and passed to
                        // showx.
                        Devise devise = new Devise();
                        devise.setTk((String) ComSharedPreferences.getValueByName("user",
                                "token", 0));
                        devise.setRegistrationID(MyApplication.getInstance().getRegistrationID());
                        Log.e("TAG", "play sent");
                        // evaluateJavascript must run on the UI thread, so the call is posted; the
                        // returned value is ignored.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript("javascript:showx(" +
                                        new Gson().toJson(devise) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                            }
                        });
                        break;
                    case 10002://点播  视频加载
                        // The player SDK's deploy type is set globally before the on-demand screen
                        // starts.
                        BJYPlayerSDK.DEPLOY_TYPE = PBConstants.LPDeployType.Beta;
                        String token = data1.get("token") + "";
                        String videoids = data1.get("videoId") + "";
                        // Every extra is built by string concatenation, so an absent key arrives
                        // in MainActivity as the text "null".
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("token", token);
                        intent.putExtra("videoId", videoids);
                        intent.putExtra("url", data1.get("backUrl") + "");
                        intent.putExtra("access_key", data1.get("access_key") + "");
                        intent.putExtra("chapter_id", data1.get("chapter_id") + "");
                        intent.putExtra("title", data1.get("title") + "");
                        intent.putExtra("mobile", data1.get("mobile") + "");
                        intent.putExtra("c_id", data1.get("c_id") + "");
                        intent.putExtra("c_name", data1.get("c_name") + "");
                        // The list is passed only when videoList is present and is neither empty
                        // nor the text "null".
                        if (data1.get("videoList") != null && !"".equals(data1.get("videoList") + "")
                                && !"null".equals(data1.get("videoList") + "")) {
                            List<HashMap<String, Object>> videoList =
                                    (List<HashMap<String, Object>>)
                                            data1.get("videoList");
                            List<VideoList> list = new ArrayList<>();
                            for (int i = 0; i < videoList.size(); i++) {
                                // Each entry's nested zb_info map supplies the videoid, while the
                                // whole zb_info value is also stored as its string form.
                                HashMap<String, Object> zb_info =
                                        (HashMap<String, Object>)
                                                videoList.get(i).get("zb_info");
                                VideoList videoList1 = new VideoList();
                                videoList1.setChapter_name(videoList.get(i).get("chapter_name") + "");
                                videoList1.setEnd_time(videoList.get(i).get("end_time") + "");
                                videoList1.setId(videoList.get(i).get("id") + "");
                                videoList1.setIs_hf(videoList.get(i).get("is_hf") + "");
                                videoList1.setIs_play(videoList.get(i).get("is_play") + "");
                                videoList1.setRoom_id(videoList.get(i).get("room_id") + "");
                                videoList1.setStart_time(videoList.get(i).get("start_time") + "");
                                videoList1.setZb_date(videoList.get(i).get("zb_date") + "");
                                videoList1.setZb_info(videoList.get(i).get("zb_info") + "");
                                videoList1.setVideoid(zb_info.get("videoid") + "");
                                list.add(videoList1);
                            }
                            // The list is passed as a Serializable extra under "videoLists".
                            intent.putExtra("videoLists", (Serializable) list);
                        }
                        startActivity(intent);
                        // After the screen is launched, the page receives code 80003 with the
                        // chapter, time, token and a signature.
                        WebViewPlay webViewPlay = new WebViewPlay();
                        webViewPlay.setCode(80003);
                        // The same millisecond time string goes both into the signature and into
                        // Play, so whoever checks the sign can rebuild it from the sent values.
                        String time = System.currentTimeMillis() + "";
                        // The sign is the MD5 of the fixed string
                        // "chapter_id=<id>&time=<time>&tk=<token>&partner_key=<key>"; for chapter
                        // 7, time 123 and token abc the hashed text starts
                        // "chapter_id=7&time=123&tk=abc". Changing the order or the separators
                        // changes the hash.
                        webViewPlay.setSign(AppMD5Util.getMD5("chapter_id="
                                + data1.get("chapter_id") +
                                "&time=" + time + "&tk=" + ComSharedPreferences.getValueByName("user",
                                "token", 0) + "&partner_key=YOUR_PARTNER_KEY"));
                        Play play1 = new Play();
                        play1.setTime(time);
                        play1.setTk((String) ComSharedPreferences.getValueByName("user",
                                "token", 0));
                        play1.setChapter_id(data1.get("chapter_id") + "");
                        webViewPlay.setPlay(play1);
                        Log.e("TAG", "play sent");
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript("javascript:showx(" +
                                        new Gson().toJson(webViewPlay) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                            }
                        });
                        break;
                    case 10003://直播 视频加载

                        // Case 10003 opens the live room using the user identity and sign sent by
                        // the page.
                        String user_name = data1.get("user_name") + "";
                        String user_avatar = data1.get("user_avatar") + "";
                        String user_number = data1.get("user_number") + "";
                        String user_role = data1.get("user_role") + "";
                        String sign = data1.get("sign") + "";
                        // The mobile number comes from local preferences, not from the message.
                        String mobile = getActivity().getSharedPreferences("UserDatabase", Context.MODE_PRIVATE).getString("mobile","");
                        // user_role must be numeric text; Integer.parseInt throws
                        // NumberFormatException otherwise, and the number is mapped through
                        // LPUserType.from.
                        LiveSDKWithUI.LiveRoomUserModel user =
                                new LiveSDKWithUI.LiveRoomUserModel(user_name, user_avatar, user_number, LPConstants.LPUserType.from(Integer.parseInt(user_role)));
                        Intent intent1 = new Intent(context, LiveRoomActivity.class);
                        Bundle bundle = new Bundle();
                        // room_id is parsed as a long, so it must be numeric text.
                        bundle.putLong("roomId", Long.parseLong(data1.get("room_id") + ""));
                        bundle.putSerializable("user", user);
                        bundle.putString("sign", sign);
                        bundle.putString("name", user_name);
                        bundle.putString("avatar", user_avatar);
                        bundle.putString("code", user_role);
                        bundle.putString("mobile", mobile);
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                        break;
                    case 10004://回放 视频加载
                        // Case 10004 enters the playback room with the message's room_id and
                        // token, after handing the mobile number to PBRoomUI.
                        String token1 = data1.get("token") + "";
                        String videoids1 = data1.get("room_id") + "";
                        PBRoomUI.setMobile(data1.get("mobile")+"");
                        PBRoomUI.enterPBRoom(context, videoids1, token1, "-1", null);
                        if (data1.get("videoList") != null && !""
                                .equals(data1.get("videoList") + "") && !"null".equals(data1.get("videoList") + "")) {
                            List<HashMap<String, Object>> videoList =
                                    (List<HashMap<String, Object>>) data1.get("videoList");
                            List<VideoList> list = new ArrayList<>();
                            for (int i = 0; i < videoList.size(); i++) {
                                VideoList videoList1 = new VideoList();
                                videoList1.setChapter_name(videoList.get(i).get("chapter_name") + "");
                                videoList1.setEnd_time(videoList.get(i).get("end_time") + "");
                                videoList1.setId(videoList.get(i).get("id") + "");
                                videoList1.setIs_hf(videoList.get(i).get("is_hf") + "");
                                videoList1.setIs_play(videoList.get(i).get("is_play") + "");
                                videoList1.setRoom_id(videoList.get(i).get("room_id") + "");
                                videoList1.setStart_time(videoList.get(i).get("start_time") + "");
                                videoList1.setZb_date(videoList.get(i).get("zb_date") + "");
                                videoList1.setZb_info(videoList.get(i).get("zb_info") + "");
                                list.add(videoList1);
                            }
                        }
                        break;
                    case 20:
                        // Case 20 does nothing when the WeChat client is null, and stops with a
                        // toast when WeChat is not installed.
                        if (iwxapi != null) {
                            //微信API 不为空，则去进行支付
                            if (!iwxapi.isWXAppInstalled()) {
                                Toast.makeText(context, "您没有安装微信，请安装微信后再进行支付或选择其他支付方式", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Every PayReq field is copied as text from data1, including the
                            // server-computed sign; this code does no signing of its own.
                            PayReq req = new PayReq();
                            req.appId = data1.get("appid") + ""; // 你的微信appid
                            req.partnerId = data1.get("partnerid") + "";// 微信支付商户号
                            req.prepayId = data1.get("prepayid") + "";// 预支付交易会话ID
                            req.packageValue = data1.get("package") + "";// 扩展字段
                            req.nonceStr = data1.get("nonceStr") + "";// 随机字符串
                            req.timeStamp = data1.get("timestamp") + "";// 时间戳
                            req.sign = data1.get("sign") + "";// 签名
                            iwxapi.sendReq(req);
                        }
                        break;
                    case 21:
                        Log.e("TAG", "pay start");
                        // The raw text of "data" is used as the Alipay order string.
                        pay(map.get("data") + "");
                        break;
                    case 24:
                        Log.e("TAG", "dsadas");
                        // The share fields are only stored here; a share button in the popup reads
                        // them later.
                        share_title = data1.get("share_title") + "";
                        content = data1.get("content") + "";
                        pic_url = data1.get("pic_url") + "";
                        share_url = data1.get("url") + "";
                        showShareDialog();
                        break;
                    case 25:
                        // The VIEW intent for the given URL is started only when the QQ package is
                        // installed.
                        if (checkApkExist(getActivity(), "com.tencent.mobileqq")) {
                            startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse(data1.get("url") + "")));
                        } else {
                            Toast.makeText(getActivity(), "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The page calls getUserInfo(json) on the object registered under this name; only methods
        // marked @JavascriptInterface are reachable from script.
        webView.addJavascriptInterface(js,
                "JSUserInfoInterface");


        //设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title containing "404" stops the current load and shows the local error page.
                if (title.contains("404")) {
                    view.stopLoading();
                    view.loadUrl(NET_ERROR_PAGE);
                } else if (title.equals("请登录")) {
                    Toast.makeText(getActivity(), "您的登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("mobile", "");
                    editor.putString("tk", "");
                    editor.putString("cook","");
                    // commit writes synchronously, so the cleared values are on disk before the
                    // activities are finished.
                    editor.commit();
                    ActivityCollector.finishAll();
                    Intent intent2 = new Intent(getActivity(), FirstActivity.class);
                    intent2.putExtra("tag", "2");
                    startActivity(intent2);
                    getActivity().finish();
                }
            }
        });

        //设置WebViewClient类
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The previous dialog is dismissed first, so redirects and chained loads never
                // stack dialogs.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Called on every finished load, which also closes the header after a
                // pull-to-refresh.
                mPtrFrame.refreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // A failed load only closes the dialog; the refresh header is closed only through
                // onPageFinished.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links under the forum index prefix load in this WebView after a cookie sync; any
                // other non-empty link without "undefined" opens in DetailActivity. Returning true
                // means the WebView never navigates by itself.
                if (url.startsWith("https://app.example/index.php/Mobile/Forum/index")) {
                    syncCookie(getActivity(), url);
                    view.loadUrl(url);
                } else {
                    Log.e("WebNav", "shouldOverrideUrlLoading：" + url);
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.contains("undefined")) {
                            Intent intent2 = new Intent(getActivity(), DetailActivity.class);
                            intent2.putExtra("url", url);
                            startActivity(intent2);
                        }
                    }
                }
                return true;
            }
        });
        registerRefrushReceiver();
        syncCookie(getActivity(), "https://app.example/index.php/Mobile/Forum/index.html");
        webView.loadUrl("https://app.example/index.php/Mobile/Forum/index.html");
    }

    /**
     * Pull-to-refresh container around the WebView, configured in initView.
     */
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * Same cookie-sync-then-load pair as initView and RefrushReceiver.
     */
    private void updateData() {
        syncCookie(getActivity(), "https://app.example/index.php/Mobile/Forum/index.html");
        webView.loadUrl("https://app.example/index.php/Mobile/Forum/index.html");
    }

    /**
     * Returns false for a null or empty name and when the package manager throws
     * NameNotFoundException; the GET_UNINSTALLED_PACKAGES flag also matches packages removed with
     * their data kept.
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
     * 权限监听
     */
    public static final int CHECKPERMISSIONALL = 5;

    /**
     * 检查权限
     */
    public void checkPermission() {
        // If any one of the four permissions is missing, all four are requested together under
        // request code 5.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED
                ) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, CHECKPERMISSIONALL);
        }
    }


    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 5 is handled; every other code goes straight to the superclass.
        switch (requestCode) {
            case CHECKPERMISSIONALL:
                // A result of 0 is PERMISSION_GRANTED; each denied entry shows its own toast, so
                // two denials give two toasts.
                for (int resultCode : grantResults) {
                    Log.e("TAG", "resultCode====" + resultCode);
                    if (resultCode != 0) {
                        Toast.makeText(getActivity(), "此应用需要这些权限!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    /**
     * Message tag for Alipay results, matched in handler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * payV2 blocks until the payment flow ends, so it runs on a new thread and posts its result
     * map to handler; the true argument asks the SDK to show its loading indicator.
     */
    public void pay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so the pay result toasts run
     * there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Status "9000" shows success, "8000" shows a pending notice, and any other
                    // status, user cancel included, shows failure.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getActivity(), "正在处理中，支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(getActivity(), "支付失败!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Contract of the bridge object; the annotation is what exposes getUserInfo to page script.
     */
    public interface JSUserInfoInterface {
        @JavascriptInterface
        void getUserInfo(String data);
    }

    //注册广播
    private void registerRefrushReceiver() {
        // The null check keeps a second call from registering a second receiver.
        if (refrushReceiver == null) {
            refrushReceiver = new RefrushReceiver();
            IntentFilter intentFilter = new IntentFilter(
                    "com.zbc.jcm.RefrushMessageReceiver.index.course");
            // Only senders holding the app's JPUSH_MESSAGE permission can deliver this action to
            // the receiver.
            getActivity().registerReceiver(refrushReceiver, intentFilter, com.obdanex.education.Manifest.permission.JPUSH_MESSAGE, null);
        }
    }

    //取消注册广播
    private void unRegisterRefrushReceiver() {
        // Clearing the field after unregistering makes repeated calls harmless.
        if (refrushReceiver != null) {
            getActivity().unregisterReceiver(refrushReceiver);
            refrushReceiver = null;
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in initView.
        super.onDestroy();
        // 销毁广播
        unRegisterRefrushReceiver();
    }

    private IWXAPI iwxapi;
    private Tencent mTencent;
    /**
     * WeChat scene picked by the tapped share button, read later when handlers builds the request.
     */
    private int type;
    /**
     * This field and the three below are filled by bridge code 24 and read by the share methods.
     */
    private String share_url;
    private String share_title;
    private String pic_url;
    private String content;

    /**
     * Each share button dismisses the popup before acting; the popup is focusable, so it takes key
     * and outside-touch input while open.
     */
    public void showShareDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(view);
        TextView tv_cancle = view.findViewById(R.id.tv_cancle_share);
        TextView tv_wx = view.findViewById(R.id.tv_wx);
        TextView tv_wx_friend = view.findViewById(R.id.tv_friend);
        TextView tv_qq = view.findViewById(R.id.tv_qq);
        TextView tv_qq_kj = view.findViewById(R.id.tv_qq_kj);
        tv_qq_kj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                shareToQzone();
            }
        });
        tv_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                shareQQ();
            }
        });
        tv_wx_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The friend button posts to the timeline scene, while tv_wx below sends to a chat
                // session; wx() reads type afterwards.
                type = SendMessageToWX.Req.WXSceneTimeline;
                wx();
            }
        });
        tv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                type = SendMessageToWX.Req.WXSceneSession;
                wx();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shared by both QQ share calls; on completion the response's openid is sent to the page's
     * getUnionid as a Login of type "qq".
     */
    IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection("" + o);
            // The reply is posted because evaluateJavascript must run on the UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Login login = new Login();
                    login.setType("qq");
                    login.setUnionid(map.get("openid") + "");
                    Log.e("TAG", "openid===" + map.get("openid"));
                    webView.evaluateJavascript("javascript:getUnionid(" + new Gson().toJson(login) + ")",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                }
            });
        }

        @Override
        public void onError(UiError uiError) {
            // The toast shows the UiError's toString text.
            Toast.makeText(context, "" + uiError, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {

        }
    };


    /**
     * The QQ share uses the four share fields stored by bridge code 24.
     */
    public void shareQQ() {
        Bundle bundle = new Bundle();
        bundle.putString("targetUrl", share_url);
        bundle.putString("title", share_title);//分享标题
        bundle.putString("imageUrl", pic_url);//分享图片网络地址
        bundle.putString("summary", content);//分享内容描述
        bundle.putString("AppId", "星期几YOUR_QQ_APP_ID");
        mTencent.shareToQQ(getActivity(), bundle, iUiListener);
    }

    public void shareToQzone() {

        final Bundle params = new Bundle();
        params.putInt("req_type", 0);
        params.putString("title", share_title);
        params.putString("summary", content);
        params.putString("targetUrl", share_url);//跳转地址
        // Qzone takes images as a list, here holding the single pic_url.
        ArrayList<String> imgUrlList = new ArrayList<>();
        imgUrlList.add(pic_url);
        params.putStringArrayList("imageUrl", imgUrlList);
        mTencent.shareToQzone(getActivity(), params, iUiListener);

    }

    /**
     * Downloads the share image on a new thread, compresses it to JPEG, and passes the bytes to
     * handlers; any failure shows a "分享失败" toast posted through handlers.
     */
    public void wx() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(pic_url);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout is set, at 6000 ms.
                    conn.setConnectTimeout(6000);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.connect();
                    InputStream in = conn.getInputStream();
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    conn.disconnect();
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    int options = 100;
                    // Quality drops by 10 until the JPEG is at most 32768 bytes or quality reaches
                    // 10. Example: 80 KB at 100 and 50 KB at 90, then 30 KB at 80 stops the loop
                    // at 80; at most nine recompressions.
                    while (output.toByteArray().length > IMAGE_SIZE && options != 10) {
                        options -= 10;
                        output.reset(); //清空output
                        bmp.compress(Bitmap.CompressFormat.JPEG, options, output);//这里压缩options%，把压缩后的数据存放到output中
                    }
                    // Only the bytes are kept, so the bitmap is recycled after the last compress.
                    bmp.recycle();
                    byte[] bytes = output.toByteArray();

                    output.close();
                    // obtainMessage sets handlers as the target, so sendToTarget runs its callback
                    // on that handler's looper.
                    Message message = handlers.obtainMessage();
                    message.obj = bytes;
                    message.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handlers.post(() -> Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show());
                }
            }
        }).start();
    }

    /**
     * Builds the WeChat webpage message from the share fields, with the downloaded JPEG bytes as
     * thumbnail, and sends it to the scene stored in type.
     */
    Handler handlers = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final byte[] data = (byte[]) msg.obj;
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = share_url;
            WXMediaMessage msgs = new WXMediaMessage(webpage);
            msgs.title = share_title; //标题
            msgs.description = content; //描述
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
            msgs.thumbData = data;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Gives each request a distinct transaction id, "webpage" followed by the current
            // milliseconds.
            req.transaction = buildTransaction("webpage");
            req.message = msgs;
            req.scene = type;
            iwxapi.sendReq(req);
            return true;
        }
    });

    /**
     * 获取deviceId
     */

    public static String getDeviceId(Context context) {
        // Returns the first non-empty value among the Wi-Fi MAC address, the telephony device ID
        // and the SIM serial number; an exception or all-empty values return an empty string.
        StringBuilder deviceId = new StringBuilder();
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            if (!TextUtils.isEmpty(mac)) {
                deviceId.append(mac);
                Log.e("getDeviceId : ", deviceId.toString());
                return deviceId.toString();
            }

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            String imei = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                deviceId.append(imei);
                Log.e("getDeviceId : ", deviceId.toString());
                return deviceId.toString();
            }

            String sn = telephonyManager.getSimSerialNumber();
            if (!TextUtils.isEmpty(sn)) {
                deviceId.append(sn);
                Log.e("getDeviceId : ", deviceId.toString());
                return deviceId.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("getDeviceId : ", deviceId.toString());
        return deviceId.toString();


    }

    /**
     * A null type yields just the millisecond timestamp; otherwise the type is prefixed, as in
     * "webpage" plus the millis.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 同步cookie
     */

    private void syncCookie(Context context, String url) {
        // Session cookies are removed, then each ';'-separated part of the saved "cook" string is
        // set for the URL with path "/". Example: "a=1; b=2" becomes "a=1;path=/;" and
        // "b=2;path=/;". An empty string sets nothing, and any exception is only logged.
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();// 移除旧的
            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                Log.i("CookieSync", "getCookie oldCookie present");
            }
            String cookies = sp.getString("cook", "");
            String cookies1[] = cookies.split(";");


            if (!TextUtils.isEmpty(cookies)) {
                for (int i = 0; i < cookies1.length; i++) {
                    cookieManager.setCookie(url, cookies1[i].trim() + ";path=/;");
                }

            }
            // Forces the cookie store to write now, before the caller's loadUrl runs.
            CookieSyncManager.getInstance().sync();// To get instant sync instead of waiting for the timer to trigger

            String newCookie = cookieManager.getCookie(url);
            if (newCookie != null) {
                Log.i("CookieSync", "getCookie newCookie present");
            }
        } catch (Exception e) {
            Log.i("CookieSync", "getCookie failed" + e.toString());
        }
    }

    public class KeJianApi {

    }

    /**
     * 主页刷新recever
     */
    public class RefrushReceiver extends BroadcastReceiver {

        /**
         * A broadcast with the course refresh action reloads the index page with freshly synced
         * cookies.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            syncCookie(getActivity(), "https://app.example/index.php/Mobile/Forum/index.html");
            webView.loadUrl("https://app.example/index.php/Mobile/Forum/index.html");
        }

    }

    /**
     * 在fragment销毁主动关闭Dialog
     */
    @Override
    public void onDestroyView() {
        // Dismissing here keeps the loading dialog from outliving the fragment's view.
        if (mDialog != null)
            mDialog.dismiss();
        super.onDestroyView();
    }
}
