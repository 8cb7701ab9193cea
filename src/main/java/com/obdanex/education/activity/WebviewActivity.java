/*
 * Runs the app's web front end in a WebView and serves as the native side of its JavaScript
 * bridge. Pages call getUserInfo with a JSON string whose numeric code chooses an action: storing
 * login data, Alipay or WeChat payment, WeChat or QQ login, sharing, or opening live and playback
 * screens. Answers go back to the page by evaluating showx or getUnionid on the UI thread.
 * Payloads and share fields are kept in instance fields so that later callbacks can read them.
 * Results from other components arrive through onNewIntent, onActivityResult, two main-thread
 * Handlers and a broadcast receiver, and the back key asks the page before leaving.
 */
package com.obdanex.education.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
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
import com.obdanex.education.application.MyApplication;
import com.obdanex.education.bean.Data;
import com.obdanex.education.bean.Devise;
import com.obdanex.education.bean.Login;
import com.obdanex.education.bean.Play;
import com.obdanex.education.bean.VideoList;
import com.obdanex.education.bean.WebViewData;
import com.obdanex.education.bean.WebViewPlay;
import com.obdanex.education.handler.Handler_Json;
import com.obdanex.education.myokhttp.MyOkHttp;
import com.obdanex.education.myokhttp.response.JsonResponseHandler;
import com.obdanex.education.service.CustomDownloadService;
import com.obdanex.education.utils.AppMD5Util;
import com.obdanex.education.utils.ComSharedPreferences;
import com.obdanex.education.zfbpay.PayResult;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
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
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WebviewActivity extends AppCompatActivity {

    /**
     * 检查权限
     */
    public final static int CHECKPERMISSIONALL = 5;

    /**
     * Byte limit for the WeChat share thumbnail, 32 * 1024 = 32768 bytes, which wx() tries to
     * reach by lowering the JPEG quality.
     */
    public static final int IMAGE_SIZE = 32 * 1024;

    /**
     * 加载失败的页面
     */
    public static final String NET_ERROR_PAGE = "file:///android_asset/webview/html/netError.html";


    private WebView webView; // 我们使用WebView来加载一个网页
    private ProgressBar pb_progress;
    private Context context;

    /**
     * Holds the "data" map of the last bridge message whose code is not 21. Later cases read it,
     * so its value persists between messages.
     */
    private HashMap<String, Object> data1;

    /**
     * Set from backUrl when a code 2 message arrives.
     */
    private String url;

    private Tencent mTencent;

    private IWXAPI iwxapi;

    /**
     * WeChat scene for the next share: 0 from the tv_wx option, 1 from tv_friend. The handlers
     * Handler reads it when the thumbnail is ready.
     */
    private int type;
    /**
     * Share fields filled by bridge code 24 and read later by shareToQzone, shareQQ, wx and
     * handlers. Missing keys are stored as the text "null".
     */
    private String pic_url, share_url, share_title, content;
    private Bitmap bitmap;

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mPressedTime = 0;

    /**
     * Non-null only while registered. register and unregister use the null check so that each runs
     * at most once.
     */
    private RefrushReceiver refrushReceiver;


    /**
     * Built while the activity is constructed on the main thread, so it runs on the main looper.
     * Pay results posted from the worker thread in pay() can therefore show Toasts here.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj is the result map returned by PayTask.payV2 in pay(). Its resultStatus picks
            // one of the three Toasts below.
            Map<String, String> result = (Map<String, String>) msg.obj;

            PayResult callback = new PayResult(result);

            callback.getResult();

            String resultStatus = callback.getResultStatus();

            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(WebviewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.equals(resultStatus, "8000")) {
                // 判断resultStatus 为"8000"则代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认
                Toast.makeText(WebviewActivity.this, "正在处理中，支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态", Toast.LENGTH_SHORT).show();

            } else {
                // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                Toast.makeText(WebviewActivity.this, "支付失败!", Toast.LENGTH_SHORT).show();
            }

            return true;
        }
    });


    /**
     * Sets up the services, SDK handles, WebView settings, the JavaScript bridge and the broadcast
     * receiver, then loads one of two welcome pages.
     */
    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        context = this;
        Intent di = new Intent(this, CustomDownloadService.class);
        // 8.0以下用startService版本兼容处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a background app may not use plain startService, so the download service
            // is started as a foreground service there.
            startForegroundService(di);
        } else {
            startService(di);
        }

        // 检查APK可用权限
        checkPermission();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        // The WeChat handle is created and registered before the bridge is added. Bridge codes 20
        // and 22 and the share path use it without creating it again.
        iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID",
                true);
        iwxapi.registerApp("YOUR_WX_APP_ID");

        //绑定控件
        webView = findViewById(R.id.webview);
        pb_progress = findViewById(R.id.pb_progress);

        //声明webSettings子类
        WebSettings webSettings = webView.getSettings();

        //如果访问的页面中要与Javascript进行交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);

        //设置Web视图
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setUseWideViewPort(true);// 关键点

        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        //支持缩放
        webSettings.setSupportZoom(true);

        // 不允许 file:// 页面访问其它 file:// 资源
        webSettings.setAllowFileAccessFromFileURLs(false);

        // 不允许 file:// 页面访问任何来源的内容
        webSettings.setAllowUniversalAccessFromFileURLs(false);


        //缓存设置：不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 安卓5.0及以上https页面只允许图片等被动的http内容，不允许http脚本
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some insecure http content, such as
            // images, and still blocks insecure scripts.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // 不保存密码
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.clearCache(true);

        //编码格式
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.clearHistory();
        //去除WebView的滚动条
        webView.setVerticalScrollBarEnabled(false);

        //设置是否使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //开启DOM存储功能
        webSettings.setDomStorageEnabled(true);

        /**
         * 前端通知APP: js 通过 JSUserInfoInterface 调用原生方法
         */
        js = new JSUserInfoInterface() {
            @JavascriptInterface
            @Override
            public void getUserInfo(String str) {
                //str格式为json的String类型数据
                HashMap<String, Object> data = (HashMap<String, Object>) Handler_Json.JsonToCollection(str);
                // Messages with no code, or with a code that prints as empty, are dropped. Codes
                // not listed in the switch do nothing.
                if (data != null && data.get("code") != null && !"".equals("" + data.get("code"))) {
                    // For code 21 the payload is an order string passed straight to pay(), so it
                    // is not cast to a map and data1 keeps its earlier value.
                    if (!"21".equals("" + data.get("code"))) {
                        Log.e("TAG", "-------------------" + Integer.parseInt(data.get("code").toString()));
                        data1 = (HashMap<String, Object>) data.get("data");
                    }

                    // The code must parse as an int. Any other text throws NumberFormatException
                    // out of getUserInfo.
                    switch (Integer.parseInt("" + data.get("code"))) {
                        //向web端返回推送注册ID
                        case 3:
                            Devise devise = new Devise();
                            devise.setTk((String) ComSharedPreferences.getValueByName("user", "token", 0));
                            devise.setRegistrationID(MyApplication.getInstance().getRegistrationID());
                            // Bridge methods are called on a WebView background thread, while
                            // evaluateJavascript must run on the UI thread, so the reply is posted
                            // to the view.
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Sends the page a JSON object with the stored token and the
                                    // push registration ID.
                                    webView.evaluateJavascript("javascript:showx(" + new Gson().toJson(devise) + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {

                                        }
                                    });
                                }
                            });
                            break;
                        //保存返回地址
                        case 2:
                            // Any value is stored as text, so a missing backUrl becomes "null".
                            url = "" + data1.get("backUrl");
                            break;
                        //登录信息
                        case 1:

                            try {
                                String mobile = "" + data1.get("mobile");
                                SharedPreferences userSettings = getSharedPreferences("UserDatabase", MODE_PRIVATE);
                                SharedPreferences.Editor edit = userSettings.edit();
                                edit.putString("mobile", mobile);
                                // The mobile number saved here is read back by code 10003 from the
                                // same "UserDatabase" preferences.
                                edit.commit();

                                // The token saved here is read back by codes 3 and 10002.
                                ComSharedPreferences.WriteSharedPreferences("user", "token", data1.get("tk") + "");
                                WebViewData webViewData = new WebViewData();
                                webViewData.setCode(80001);
                                String times = System.currentTimeMillis() + "";
                                // The string to sign joins res, time and tk in that order,
                                // followed by the partner_key pair. With tk "abc" and time t it
                                // starts "res=1&time=t&tk=abc". The MD5 of the whole string
                                // becomes the sign.
                                String str1 = "res=1&time=" + times + "&tk=" + data1.get("tk") + "&partner_key=YOUR_PARTNER_KEY";
                                Log.e("TAG", "md5====" + AppMD5Util.getMD5(str1));
                                webViewData.setSign(AppMD5Util.getMD5(str1));

                                // The page gets the same res, tk and time values that went into
                                // the sign, so it can recompute the signature.
                                Data data2 = new Data();
                                data2.setRes(1);
                                data2.setTk("" + data1.get("tk"));
                                data2.setTime("" + times);

                                webViewData.setData(data2);
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.evaluateJavascript("javascript:showx(" + new Gson().toJson(webViewData) + ")", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {
                                                Log.e("TAG", "onReceiveValue: " + s);
                                            }
                                        });
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        //支付宝
                        case 21:
                            Log.e("TAG", "pay===" + data.get("data"));
                            // data.get("data") is turned into text and used as the full order-info
                            // string.
                            pay("" + data.get("data"));
                            break;
                        //微信登录
                        case 22:
                            // Starts a WeChat authorization request. The resulting code comes back
                            // to this activity through onNewIntent with tag "1", which passes it
                            // to getWXLogin.
                            final SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "198321";
                            iwxapi.sendReq(req);
                            break;
                        //微信支付
                        case 20:
                            if (iwxapi != null) {
                                if (!iwxapi.isWXAppInstalled()) {
                                    Toast.makeText(context, "您没有安装微信，请安装微信后再进行支付或选择其他支付方式", Toast.LENGTH_LONG)
                                            .show();

                                } else {
                                    // Every field is taken from data1 through string
                                    // concatenation, so a missing key is sent as the text "null".
                                    PayReq request = new PayReq();
                                    request.appId = "" + data1.get("appid");
                                    request.partnerId = "" + data1.get("partnerid");
                                    request.prepayId = "" + data1.get("prepayid");
                                    request.packageValue = "" + data1.get("package");
                                    request.nonceStr = "" + data1.get("nonceStr");
                                    request.timeStamp = "" + data1.get("timestamp");
                                    request.sign = "" + data1.get("sign");
                                    iwxapi.sendReq(request);
                                }
                            }
                            break;
                        //qq登录
                        case 23:
                            // Logs in only when no valid QQ session exists. If one already exists,
                            // nothing is sent back to the page. Results come through iUiListener
                            // after onActivityResult forwards them.
                            if (!mTencent.isSessionValid()) {
                                mTencent.login(WebviewActivity.this, "all", iUiListener);
                            }
                            break;
                        //分享
                        case 24:
                            Log.e("TAG", "dsadas");
                            share_title = "" + data1.get("share_title");
                            content = "" + data1.get("content");
                            pic_url = "" + data1.get("pic_url");
                            share_url = "" + data1.get("url");

                            // The share fields must be set before the dialog opens, because every
                            // option in it reads them.
                            showShareDialog();
                            break;
                        //打开QQ
                        case 25:
                            // The QQ package must be installed. Otherwise the url is not opened
                            // and a Toast is shown.
                            boolean b = checkApkExist(WebviewActivity.this, "com.tencent.mobileqq");
                            if (b) {
                                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("" + data1.get("url"))));
                            } else {
                                Toast.makeText(WebviewActivity.this, "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        //打开下载页面
                        case 26:
                            Intent intent = new Intent(WebviewActivity.this, DownLoadActivity.class);
                            startActivity(intent);
                            break;
                        //直播
                        case 10003:

                            String user_name = "" + data1.get("user_name");
                            String user_avatar = "" + data1.get("user_avatar");
                            String user_number = "" + data1.get("user_number");
                            String user_role = "" + data1.get("user_role");
                            String sign = "" + data1.get("sign");

                            SharedPreferences share = getSharedPreferences("UserDatabase", MODE_PRIVATE);
                            // The mobile number is the one saved by a code 1 message. An empty
                            // string is used if none was saved.
                            String mobile = share.getString("mobile", "");

                            // user_role must parse as an int and room_id as a long. A non-numeric
                            // value throws NumberFormatException before the live room opens.
                            LiveSDKWithUI.LiveRoomUserModel userModel = new LiveSDKWithUI.LiveRoomUserModel(user_name, user_avatar, user_number, LPConstants.LPUserType.from(Integer.parseInt(user_role)));
                            Intent intents = new Intent(context, LiveRoomActivity.class);
                            Bundle bundle1 = new Bundle();
                            bundle1.putLong("roomId", Long.parseLong("" + data1.get("room_id")));
                            bundle1.putSerializable("user", userModel);
                            bundle1.putString("sign",sign);
                            bundle1.putString("name", user_name);
                            bundle1.putString("avatar", user_avatar);
                            bundle1.putString("code", user_role);
                            bundle1.putString("mobile", mobile);
                            intents.putExtras(bundle1);
                            startActivity(intents);
                            break;
                        //视频回放
                        case 10002:
                            // Sets a static deploy type on the player SDK before the player
                            // activity starts.
                            BJYPlayerSDK.DEPLOY_TYPE = PBConstants.LPDeployType.Beta;
                            String token = "" + data1.get("token");
                            String videoId = "" + data1.get("videoId");
                            Intent video = new Intent(context, MainActivity.class);
                            video.putExtra("token", token);
                            video.putExtra("videoId", videoId);
                            video.putExtra("url", "" + data1.get("backUrl"));
                            video.putExtra("access_key", "" + data1.get("access_key"));
                            video.putExtra("chapter_id", "" + data1.get("chapter_id"));
                            video.putExtra("title", "" + data1.get("title"));
                            video.putExtra("mobile", "" + data1.get("mobile"));
                            video.putExtra("c_id", "" + data1.get("c_id"));
                            video.putExtra("c_name", "" + data1.get("c_name"));

                            // videoList is passed only when it exists, is not empty and is not the
                            // text "null". The check works on its string form.
                            if (data1.get("videoList") != null && !"".equals("" + data1.get("videoList")) && !"null".equals("" + data1.get("videoList"))) {
                                List<HashMap<String, Object>> videoList = (List<HashMap<String, Object>>) data1.get("videoList");

                                List<VideoList> list = new ArrayList<>();

                                for (int i = 0; i < videoList.size(); i++) {
                                    // Each entry must contain a zb_info map, because its videoid
                                    // is read from that map.
                                    HashMap<String, Object> ZB_info = (HashMap<String, Object>) videoList.get(i).get("zb_info");

                                    VideoList list1 = new VideoList();
                                    list1.setChapter_name("" + videoList.get(i).get("chapter_name"));
                                    list1.setEnd_time("" + videoList.get(i).get("end_time"));
                                    list1.setId("" + videoList.get(i).get("id"));
                                    list1.setIs_hf("" + videoList.get(i).get("is_hf"));
                                    list1.setIs_play("" + videoList.get(i).get("is_play"));
                                    list1.setRoom_id("" + videoList.get(i).get("room_id"));
                                    list1.setStart_time("" + videoList.get(i).get("start_time"));
                                    list1.setZb_date("" + videoList.get(i).get("zb_date"));
                                    list1.setZb_info("" + videoList.get(i).get("zb_info"));
                                    list1.setVideoid("" + ZB_info.get("videoid"));

                                    list.add(list1);
                                }
                                // ArrayList is Serializable, so the whole list can be sent as one
                                // extra.
                                video.putExtra("videoLists", (Serializable) list);
                            }
                            startActivity(video);

                            // After the player starts, the page is told with code 80003. The
                            // payload is signed over chapter_id, time and token, in that order.
                            WebViewPlay play = new WebViewPlay();
                            play.setCode(80003);

                            String time1 = System.currentTimeMillis() + "";
                            // For chapter_id 7, time t and token abc, the MD5 input is
                            // "chapter_id=7&time=t&tk=abc" followed by the partner_key pair.
                            play.setSign(AppMD5Util.getMD5("chapter_id=" +data1.get("chapter_id")+ "&time=" + time1 + "&tk=" + ComSharedPreferences.getValueByName("user", "token", 0) + "&partner_key=YOUR_PARTNER_KEY"));

                            Play play1 = new Play();
                            play1.setTime(time1);
                            play1.setTk((String) ComSharedPreferences.getValueByName("user", "token", 0));
                            play1.setChapter_id(""+data1.get("chapter_id"));

                            play.setPlay(play1);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript("javascript:showx(" + new Gson().toJson(play) + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {

                                        }
                                    });
                                }
                            });
                            break;
                        //回放
                        case 10004:
                            String token1 = "" + data1.get("token");
                            String id = "" + data1.get("room_id");

                            // The mobile number is set on PBRoomUI as static state before
                            // enterPBRoom is called.
                            PBRoomUI.setMobile("" + data1.get("mobile"));
                            PBRoomUI.enterPBRoom(context, id, token1, "-1", null);

                            if (data1.get("videoList") != null && !"".equals("" + data1.get("videoList")) && !"null".equals("" + data1.get("videoList"))) {
                                List<HashMap<String, Object>> videoList = (List<HashMap<String, Object>>) data1.get("videoList");

                                List<VideoList> list = new ArrayList<>();

                                for (int i = 0; i < videoList.size(); i++) {

                                    VideoList list1 = new VideoList();
                                    list1.setChapter_name("" + videoList.get(i).get("chapter_name"));
                                    list1.setEnd_time("" + videoList.get(i).get("end_time"));
                                    list1.setId("" + videoList.get(i).get("id"));
                                    list1.setIs_hf("" + videoList.get(i).get("is_hf"));
                                    list1.setIs_play("" + videoList.get(i).get("is_play"));
                                    list1.setRoom_id("" + videoList.get(i).get("room_id"));
                                    list1.setStart_time("" + videoList.get(i).get("start_time"));
                                    list1.setZb_date("" + videoList.get(i).get("zb_date"));
                                    list1.setZb_info("" + videoList.get(i).get("zb_info"));

                                    list.add(list1);
                                }
                            }
                            break;
                    }
                }
            }
        };
        // Exposes js to page scripts under the global name JSUserInfoInterface, so pages call
        // JSUserInfoInterface.getUserInfo(jsonString).
        webView.addJavascriptInterface(js, "JSUserInfoInterface");

        // 设置 wevView 显示页面出错或者某些页面需要执行js 的操作
        webView.setWebChromeClient(new WebChromeClient() {
            // 对标题进行处理: 比如网页访问404 时,把标题变成错误页
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // 当标题里用404 的时候,联网读不到资源的时候
                if (title.contains("404")) {
                    view.stopLoading();// 停止网页加载
                    view.loadUrl(NET_ERROR_PAGE);// 加载自定义错误页面(assets目录下的网页)
                }
            }

            // 加载进度的监听视图
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown with the current percentage while loading and hidden once
                // progress reaches 100.
                if (newProgress == 100) {// 如果结束了,加载隐藏掉
                    pb_progress.setVisibility(View.GONE);
                } else {
                    pb_progress.setVisibility(View.VISIBLE);
                    pb_progress.setProgress(newProgress);
                }
            }

        });

        //设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {

            /**
             * 页面开始加载时调用
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            /**
             *页面加载完成的时候调用
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


            /**
             * 加载错误的时候会回调
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // The isFirstRun flag defaults to true. It is cleared on the first launch, so only the
        // first launch opens welcome1 and every later launch opens welcome2.
        final SharedPreferences preferences = getSharedPreferences("share", MODE_PRIVATE);
        boolean isFirstRun = preferences.getBoolean("isFirstRun", true);
        final SharedPreferences.Editor editor = preferences.edit();
        // 这里判断是否第一次运行

        registerRefrushReceiver();
        // The receiver is registered before the first load, so a refresh broadcast can replace the
        // page from then on.
        if (isFirstRun) {
            //打开链接
            webView.loadUrl("https://app.example/index.php/Mobile/hello/welcome1.html");
            editor.putBoolean("isFirstRun", false);
            editor.commit();
        } else {
            webView.loadUrl("https://app.example/index.php/Mobile/hello/welcome2.html");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        //获取到App唤起时的Intent
        //设置成getIntent()
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent);
        String tag = intent.getStringExtra("tag");
        // Intents without a tag are ignored. Only tag "1" is handled, and it carries a WeChat
        // authorization code.
        if (TextUtils.isEmpty(tag)) return;
        if (tag.equals("1")) {
            String code = intent.getStringExtra("code");
            getWXLogin(code);
        }
    }

    /**
     * 判断应用是否存在
     *
     * @param context
     * @param packageName
     * @return
     */
    public boolean checkApkExist(Context context, String packageName) {

        // A null or empty package name returns false without asking the package manager.
        if (packageName == null || "".equals(packageName))

            return false;

        try {

            // This throws NameNotFoundException for a package that is not present, which is mapped
            // to false. The flag also matches packages uninstalled with their data kept.
            context.getPackageManager().getApplicationInfo(packageName,

                    PackageManager.GET_UNINSTALLED_PACKAGES);

            return true;

        } catch (PackageManager.NameNotFoundException e) {

            return false;

        }

    }

    /**
     * 检查并申请所需权限
     */
    public void checkPermission() {
        // If any one of the four permissions is missing, all four are requested together in one
        // system dialog.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE
                    },
                    CHECKPERMISSIONALL);
        }
    }

    /**
     * 检查APK可用权限
     *
     * @param requestCode 信息码
     * @param permissions 请求的权限列表  例如: Manifest.permission.WRITE_EXTERNAL_STORAGE
     * @param grantResult 对应perssions列表的允许结果  例如: PackageManager.PERMISSION_GRANTED
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResult) {
        // Only results for CHECKPERMISSIONALL are checked. Other request codes go straight to
        // super.
        switch (requestCode) {
            case CHECKPERMISSIONALL: {
                // One Toast is shown for each denied entry, so two denials give two Toasts. An
                // empty result array, as after a cancelled request, gives none.
                for (int resultCode : grantResult) {
                    Log.e("TAG", "resultCode====" + resultCode);
                    if (resultCode != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "此应用需要这些权限!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }

    //支付宝支付
    public void pay(String info) {
        // Starts an Alipay payment for an order string. The result is handled by handler.
        final String orderInfo = info;   // 订单信息
        // payV2 blocks until the payment UI finishes, so it runs on its own thread. The result map
        // is then sent to handler on the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(WebviewActivity.this);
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

    //获取微信登录信息
    public void getWXLogin(String code) {
        // Exchanges a WeChat authorization code for a unionid and passes it to the page's
        // getUnionid function with type "wx".
        HashMap<String, String> data = new HashMap<String, String>();

        // All parameters are in the query string, and the form body map stays empty.
        MyOkHttp.getInstance()
                .post("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code", data, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // The JSON response is turned back into text and parsed into a map. A
                            // missing unionid reaches the page as the text "null".
                            HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection("" + response);
                            Log.e("TAG", "map===" + map.size());
                            Log.e("TAG", "unionid===" + map.get("unionid"));
                            // evaluateJavascript must run on the UI thread, so the call is posted
                            // to the WebView.
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Login login = new Login();
                                    login.setType("wx");
                                    login.setUnionid("" + map.get("unionid"));
                                    webView.evaluateJavascript("javascript:getUnionid(" + new Gson().toJson(login) + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                            Log.e("js===========", "onReceiveValue: " + s);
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
                        // On failure the page is not told. Only a Toast with the error text is
                        // shown.
                        Toast.makeText(WebviewActivity.this, error_msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 注册action
     */
    private void registerRefrushReceiver() {

        // Registers the receiver only if it is not registered yet. The permission argument means
        // only senders holding JPUSH_MESSAGE can deliver the action.
        if (refrushReceiver == null) {
            refrushReceiver = new WebviewActivity.RefrushReceiver();
            IntentFilter filter = new IntentFilter("com.zbc.jcm.RefrushMessageReceiver");
            registerReceiver(refrushReceiver, filter, com.obdanex.education.Manifest.permission.JPUSH_MESSAGE, null);
        }
    }

    /**
     * 解除注册receiver
     */
    private void unRegisterRefrushReceiver() {
        // Clearing the field after unregistering makes a second call do nothing, instead of
        // calling unregisterReceiver twice.
        if (refrushReceiver != null) {
            unregisterReceiver(refrushReceiver);
            refrushReceiver = null;
        }
    }

    /**
     * 广播接收者
     */
    public class RefrushReceiver extends BroadcastReceiver {

        /**
         * Runs on the main thread, because registration passes no scheduler. The page is replaced
         * by the url extra of the broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String url = intent.getStringExtra("url");
            webView.loadUrl(url);

        }
    }

    /**
     * js 调用原生的接口
     */
    public interface JSUserInfoInterface {
        /**
         * The annotation lets the WebView expose this method to page scripts. It is repeated on
         * the implementation in onCreate.
         */
        @JavascriptInterface
        public void getUserInfo(String str);
    }

    // 声明自定义的接口
    JSUserInfoInterface js;

    /**
     * The receiver is unregistered here to match its registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterRefrushReceiver();
    }

    /**
     * Back is always consumed here. The page decides through _Native_backListener, and its answer
     * arrives later in the callback.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // evaluateJavascript returns the function's result as JSON text. "true" means the page
            // handled back itself, and "false" means it did not. Anything else, such as "null"
            // when the function is missing, falls back to WebView history.
            webView.evaluateJavascript("javascript:_Native_backListener()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if ("false".equals(value)) {
                        long curTime = System.currentTimeMillis();
                        // Needs two presses within 2000 ms. For example, a press at t shows the
                        // Toast and stores t. A second press at t+1500 is 1500 ms later, not over
                        // 2000, so the activity exits. A press at t+2500 shows the Toast again.
                        if (curTime - mPressedTime > 2000) {
                            Toast.makeText(WebviewActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                            mPressedTime = curTime;
                        } else {
                            WebviewActivity.this.finish();
                            System.exit(0);
                        }
                    } else if ("true".equals(value)) {
                        // 页面已自行处理返回
                    } else {


                        // Used only when the page gave no clear answer: it goes back in history if
                        // it can, otherwise it uses the same two-press exit.
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            long curTime = System.currentTimeMillis();
                            if (curTime - mPressedTime > 2000) {
                                Toast.makeText(WebviewActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                                mPressedTime = curTime;
                            } else {
                                WebviewActivity.this.finish();
                                System.exit(0);
                            }
                        }
                    }
                }
            });
            // Returning true stops the default back action, whatever the page answers.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //QQ登录和分享的回调需要在此转发，否则不会执行
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes QQ activity results to the SDK, which then calls iUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
    }

    /**
     * The same listener serves QQ login, QQ share and Qzone share. onComplete runs for all three
     * and each time posts getUnionid built from the response.
     */
    IUiListener iUiListener = new IUiListener() {
        @Override
        public void onError(UiError e) {
            Toast.makeText(context, e + "", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            // The openid in the response is sent as the unionid field with type "qq". If it is
            // missing, the page gets the text "null".
            HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection(response + "");
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Login login = new Login();
                    login.setType("qq");
                    login.setUnionid(map.get("openid")+"");
                    Log.e("TAG","openid==="+map.get("openid")+"");
                    webView.evaluateJavascript("javascript:getUnionid(" + new Gson().toJson(login) + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            });
        }
    };

    //显示分享的对话框
    public void showShareDialog() {
        // Shows a bottom sheet with share options. Each option first dismisses it, then shares
        // using the fields set by bridge code 24.
        View shareView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        // The last argument makes the popup focusable, so it takes key input while it is shown.
        final PopupWindow popwindow = new PopupWindow(shareView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popwindow.setContentView(shareView);

        TextView tv_cancle_share = (TextView) shareView.findViewById(R.id.tv_cancle_share);
        TextView tv_wx = (TextView) shareView.findViewById(R.id.tv_wx);
        TextView tv_friend = (TextView) shareView.findViewById(R.id.tv_friend);
        TextView tv_qq = (TextView) shareView.findViewById(R.id.tv_qq);
        TextView tv_qq_kj = (TextView) shareView.findViewById(R.id.tv_qq_kj);

        tv_qq_kj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popwindow.dismiss();
                shareToQzone();//qq空间
            }
        });

        tv_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popwindow.dismiss();
                //分享
                shareQQ();
            }
        });

        tv_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popwindow.dismiss();
                //分享
                type = 1;
                wx();
            }
        });

        tv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popwindow.dismiss();
                //分享
                type = 0;
                wx();
            }
        });

        tv_cancle_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popwindow.dismiss();
            }
        });

        popwindow.showAtLocation(shareView, Gravity.BOTTOM, 0, 0);
    }

    //QQ空间分享
    public void shareToQzone() {

        // Builds a Qzone share from the share fields. The image list always holds one entry,
        // pic_url.
        final Bundle params = new Bundle();
        params.putInt("req_type", 0);
        // 标题，实际上是分享消息的缩略文字
        params.putString("title", share_title);
        // 概要，实际上是分享消息的详细文字
        params.putString("summary", content);
        // 跳转URL，实际就是点击消息所跳转的网页。
        params.putString("targetUrl", share_url);
        // 图片url
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(pic_url);
        params.putStringArrayList("imageUrl", imageUrls);
        mTencent.shareToQzone(this, params, iUiListener);
    }

    /**
     * QQ分享
     */
    public void shareQQ() {
        // Shares the same title, summary, link and image to QQ. Results go to iUiListener.
        final Bundle params = new Bundle();
        params.putString("targetUrl", share_url);
        params.putString("title", share_title);
        params.putString("imageUrl", pic_url);
        params.putString("summary", content);
        params.putString("AppId", "星期几YOUR_QQ_APP_ID");
        mTencent.shareToQQ(this, params, iUiListener);
    }

    /**
     * Gives each WeChat request a distinct transaction id. "webpage" becomes "webpage" followed by
     * the current milliseconds, and a null type gives the milliseconds alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Runs on the main looper. msg.obj holds the JPEG thumbnail bytes from wx(). A web page
     * message for share_url is sent to the scene stored in type.
     */
    Handler handlers = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            byte[] data = (byte[]) msg.obj;
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = share_url;
            WXMediaMessage msgs = new WXMediaMessage(webpage);
            msgs.title = share_title;
            msgs.description = content;
            BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
            // The bytes come from the compression loop in wx() and may still be larger than
            // IMAGE_SIZE.
            msgs.thumbData = data;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msgs;
            req.scene = type;
            iwxapi.sendReq(req);
            return true;
        }
    });

    /**
     * Downloads pic_url on a worker thread, compresses it into a thumbnail and sends the bytes to
     * handlers, which sends the share request.
     */
    public void wx() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL picurl = new URL(pic_url);
                    // 获得连接
                    HttpURLConnection conn = (HttpURLConnection) picurl.openConnection();
                    // Only the connect phase has the 6000 ms limit. The read has no timeout set.
                    conn.setConnectTimeout(6000);//设置超时
                    conn.setDoInput(true);
                    conn.setUseCaches(false);//不缓存
                    conn.connect();
                    // If the data cannot be decoded, decodeStream returns null, compress then
                    // throws, and the catch below shows the failure Toast.
                    Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());//获取图片
                    conn.disconnect();
                    int quality = 100;
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    // 逐步降低质量直到缩略图不超过 IMAGE_SIZE
                    while (baos.toByteArray().length > IMAGE_SIZE && quality != 10) {
                        quality -= 10;
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    }
                    // The bitmap is recycled only after the last compress, since every pass of the
                    // loop reads it.
                    bitmap.recycle();
                    byte[] imageBytes = baos.toByteArray();
                    baos.close();
                    Message msg = handlers.obtainMessage();
                    msg.obj = imageBytes;
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // This runs on the worker thread, so the Toast is posted through handlers to
                    // the main thread.
                    handlers.post(() -> Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show());
                }
            }
        }).start();
    }

    /**
     * 获取device id
     *
     * @param ctx
     * @return MAC地址、设备号或SIM卡序列号
     */
    public static String getDeviceId(Context ctx) {
        // Returns the first non-empty value in this order: Wi-Fi MAC address, device ID, SIM
        // serial number. If none is available, or any call throws (for example without
        // READ_PHONE_STATE), it returns an empty string.
        StringBuilder deviceId = new StringBuilder();
        try {
            WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            String wifiMac = wifi.getConnectionInfo().getMacAddress();
            if (!TextUtils.isEmpty(wifiMac)) {
                deviceId.append(wifiMac);
                Log.e("getDeviceId : ", deviceId.toString());
                return deviceId.toString();
            }

            //获得设备的imei号码
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE);
            // Without READ_PHONE_STATE this can throw. The catch then returns the builder's
            // contents, which are still empty at this point.
            String device_id = tm.getDeviceId();
            if (!TextUtils.isEmpty(device_id)) {
                deviceId.append(device_id);
                Log.e("getDeviceId : ", deviceId.toString());
                return deviceId.toString();
            }

            //获得SIM卡序列号
            String imsi = tm.getSimSerialNumber();
            // An empty SIM serial leaves the builder empty, so an empty string is returned.
            if (!TextUtils.isEmpty(imsi))
                deviceId.append(imsi);
            Log.e("getDeviceId : ", deviceId.toString());
            return deviceId.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("getDeviceId : ", deviceId.toString());
        return deviceId.toString();

    }

}
