/*
 * Hosts the app's member page in a bridged WebView and turns calls from that page into native
 * actions: WeChat or Alipay payment, sharing to WeChat or QQ, opening QQ links, starting downloads
 * and passing the login token back to the page. The page calls getUserInfo with a JSON object
 * whose numeric code picks the action, and the accompanying data is kept in fields that the share
 * dialog and handlers read later. Any navigation to a URL other than the member page opens
 * DetailActivity instead, and a login-prompt page title clears the stored session and restarts at
 * FirstActivity. Stored cookies are copied into the WebView before each load of the member page,
 * and a broadcast receiver, registered in initView and unregistered in onDestroy, repeats that
 * sync and reload. Background threads run the Alipay call and the thumbnail download, then post
 * their results to two handlers created with the fragment.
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
import android.net.wifi.WifiInfo;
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
import com.obdanex.education.R;
import com.obdanex.education.activity.DetailActivity;
import com.obdanex.education.activity.DownLoadActivity;
import com.obdanex.education.activity.FirstActivity;
import com.obdanex.education.application.MyApplication;
import com.obdanex.education.bean.Devise;
import com.obdanex.education.bean.Login;
import com.obdanex.education.handler.Handler_Json;
import com.obdanex.education.utils.ActivityCollector;
import com.obdanex.education.utils.ComSharedPreferences;
import com.obdanex.education.utils.LoadingDialog;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import wendu.dsbridge.DWebView;

public class MyFragment extends Fragment{
	
	private DWebView webView;
	private View view;
	private Context context;
	private ProgressBar pb_progress;
	private Dialog mDialog;
	/**
	 * Set from backUrl when the page sends code 2; nothing in this class reads it afterwards.
	 */
	private String url;
	private String share_title;
	private String content;
	private String pic_url;
	private String share_url;
	SharedPreferences sp;
	/**
	 * Holds the "data" object of the latest bridge message whose code is not 21, so later cases
	 * and the share dialog read whatever the most recent such message carried.
	 */
	private HashMap<String, Object> data1;
	private Tencent mTencent;
	/**
	 * Share scene read by the WeChat handler: 0 when the chat button is tapped, 1 when the moments
	 * button is tapped; it must be set before wx() runs.
	 */
	private int type;
	private IWXAPI iwxapi;
	private Bitmap bitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my, container, false);		
		sp = getActivity().getSharedPreferences("UserDatabase",
				Context.MODE_PRIVATE);

		initView();
		return view;
	}
	
	/**
	 * Must run after the layout is inflated, because it looks up the WebView and progress bar in
	 * view and keeps the activity as context.
	 */
	private void initView() {
		context = getActivity();
		checkPermission();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity()
				.getApplicationContext());
		iwxapi = WXAPIFactory.createWXAPI(context,
				"YOUR_WX_APP_ID",
				true);
		iwxapi.registerApp("YOUR_WX_APP_ID");
		webView = (DWebView) view.findViewById(R.id.webview);
		pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true);
		// JavaScript in file URLs may not read other files or other origins, although file access
		// for the WebView itself stays on for the bundled error page.
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式
		// Mixed content mode exists only from API 21, so older devices keep their default
		// handling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Chromium内核支持https网络图像资源;允许混合内容（（https）和http）
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		webView.clearCache(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.clearHistory(); // 清除历史记录
		webView.setVerticalScrollBarEnabled(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		// Bridge methods are called on a WebView background thread, not the UI thread, which is
		// why WebView calls inside are posted with webView.post.
		js = new JSUserInfoInterface() {
			@Override
			@JavascriptInterface
			public void getUserInfo(final String data) {
				Log.e("TAG", "data====" + data);
				// The parsed map is null when the JSON cannot be turned into a collection, and the
				// null check below then ignores the message.
				HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection(data);
				if (map != null && map.get("code") != null && !"".equals(map.get("code") + "")) {
					// For code 21 the data is an order string passed straight to pay, so it is not
					// cast to a map and data1 keeps its earlier value.
					if (!"21".equals(map.get("code") + "")) {
						Log.e("TAG", "-------------------" + Integer.parseInt(map.get("code").toString()));
						data1 = (HashMap<String, Object>) map.get("data");
					}
					// A code that is not a whole number makes parseInt throw; an unlisted number
					// reaches the default branch and does nothing. Example:
					// {"code":"24","data":{...}} stores four share fields and opens the share
					// dialog.
					int code = Integer.parseInt(map.get("code") + "");
					switch (code) {
						case 2:
							url = data1.get("backUrl") + "";
							break;
						case 3: {
							// 把登录凭证和推送注册ID传给页面
							final Devise devise = new Devise();
							devise.setTk((String) ComSharedPreferences.getValueByName("user", "token", 0));
							devise.setRegistrationID(MyApplication.getInstance().getRegistrationID());
							Log.e("TAG", "play====");
							// Runs the page's showx function with the token and push registration
							// ID as a JSON object; it is posted because evaluateJavascript must be
							// called on the UI thread.
							webView.post(new Runnable() {
								@Override
								public void run() {
									String jsCode = "javascript:showx(" + new Gson().toJson(devise) + ")";
									webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
										@Override
										public void onReceiveValue(String s) {

										}
									});
								}
							});
							break;
						}
						case 20: {
							// 微信支付
							if (iwxapi != null) {
								// Without the WeChat app installed, a toast is shown and the
								// method returns before a payment request is built.
								if (!iwxapi.isWXAppInstalled()) {
									Toast.makeText(context, "您没有安装微信，请安装微信后再进行支付或选择其他支付方式", Toast.LENGTH_LONG).show();
									return;
								}
								// Each field is copied from data1 with string concatenation, so a
								// missing key becomes the text "null" rather than failing.
								PayReq req = new PayReq();
								req.appId = data1.get("appid") + "";
								req.partnerId = data1.get("partnerid") + "";
								req.prepayId = data1.get("prepayid") + "";
								req.packageValue = data1.get("package") + "";
								req.nonceStr = data1.get("nonceStr") + "";
								req.timeStamp = data1.get("timestamp") + "";
								req.sign = data1.get("sign") + "";
								iwxapi.sendReq(req);
							}
							break;
						}
						case 21:
							// 支付宝支付
							Log.e("TAG", "pay===" + map.get("data"));
							// The whole data value is turned into text and used as the Alipay
							// order string.
							pay(map.get("data") + "");
							break;
						case 24:
							Log.e("TAG", "dsadas");
							// These four fields are read later by shareQQ, shareToQzone, wx and
							// the WeChat handler, so they must be set before showShareDialog.
							share_title = data1.get("share_title") + "";
							content = data1.get("content") + "";
							pic_url = data1.get("pic_url") + "";
							share_url = data1.get("url") + "";
							showShareDialog();
							break;
						case 25:
							// The link in data1 is opened with ACTION_VIEW only when the QQ
							// package is found on the device.
							if (checkApkExist(getActivity(), "com.tencent.mobileqq")) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data1.get("url") + "")));
							} else {
								Toast.makeText(getActivity(), "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
							}
							break;
						case 26: {
							Intent intent = new Intent(getActivity(), DownLoadActivity.class);
							startActivity(intent);
							break;
						}
						default:
							break;
					}
				}
			}
		};
		// Exposed to page script under the name JSUserInfoInterface, which is how the page reaches
		// getUserInfo.
		webView.addJavascriptInterface(js,"JSUserInfoInterface");
		
		// Registers myApi with DSBridge without a namespace, so the page calls quit and changePwd
		// by their bare names.
		webView.addJavascriptObject(new myApi(),null);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Any title containing 404 replaces the page with the bundled error page from
				// NET_ERROR_PAGE.
				if (title.contains("404")) {
					view.stopLoading();
					view.loadUrl(NET_ERROR_PAGE);
				} else if(title.equals("请登录")){
					// Clears the stored mobile, token and cookie string so the next syncCookie
					// copies no old session; commit writes synchronously before the activities
					// close.
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("mobile", "");
					edit.putString("tk", "");
					edit.putString("cook", "");
					edit.commit();
					Toast.makeText(getActivity(), "您的登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
					
					// All tracked activities are finished before FirstActivity starts with tag
					// "2", so the user cannot go back into the logged-out screens.
					ActivityCollector.finishAll();
					Intent intent = new Intent(getActivity(), FirstActivity.class);
					intent.putExtra("tag", "2");
					startActivity(intent);
					getActivity().finish();
				}
			}

		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Any dialog still showing is dismissed first, so mDialog only ever refers to the
				// newest loading dialog.
				if (mDialog != null)
					mDialog.dismiss();
				mDialog = LoadingDialog.createLoadingDialog(getActivity(),
						"正在加载...");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mDialog != null)
					mDialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (mDialog != null)
					mDialog.dismiss();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the member page itself loads inside this WebView (return false); every
				// other URL is passed to DetailActivity and the load is cancelled here by
				// returning true.
				if(url.equals("https://app.example/index.php/Mobile/Member/index.html")){
					return false;
				}else{
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				return true;
			}
		});

		// Registered here and released in onDestroy; the null check in registerRefrushReceiver
		// keeps a second initView from registering twice.
		registerRefrushReceiver();
		// Cookies are copied into the cookie store before the first load, so the request for the
		// member page already carries the stored session.
		syncCookie(getActivity(), "https://app.example/index.php/Mobile/Member/index.html");
		webView.loadUrl("https://app.example/index.php/Mobile/Member/index.html");
	}
	JSUserInfoInterface js;
	/**
	 * DSBridge methods for the page: quit always returns to FirstActivity, and changePwd does so
	 * only when its JSON code is "1".
	 */
	public class myApi{
		
		@JavascriptInterface
		public void quit(Object data) {

			Intent intent = new Intent(getActivity(), FirstActivity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
			getActivity().finish();
		}
		@JavascriptInterface
		public void changePwd(Object data) {
			Log.e("TAG", "data====changePwd" + data);
			// The bridge passes an Object, so it is turned into text before parsing; a null map
			// here would make the next line throw.
			HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection(data.toString());
			String code = map.get("code") + "";
			if(code.equals("1")){
				Intent intent = new Intent(getActivity(), FirstActivity.class);
				intent.putExtra("tag", "2");
				startActivity(intent);
				getActivity().finish();
			}
		}
	};
	
	public interface JSUserInfoInterface {
		@JavascriptInterface
		void getUserInfo(final String data);
	}
	/**
	 * Bundled page loaded when a page title contains 404.
	 */
	public static final String NET_ERROR_PAGE = "file:///android_asset/webview/html/netError.html";

	/**
	 * Request code shared by checkPermission and onRequestPermissionsResult; both must use the
	 * same value for results to be recognised.
	 */
	public static final int CHECKPERMISSIONALL = 5;
	/**
	 * 检测是否安装了某个apk
	 * 
	 * @param context
	 * @param applicationId
	 *            需要检测的应用的pkgName
	 */
	public boolean checkApkExist(Context context, String applicationId) {
		// A null or empty package name returns false without asking the PackageManager.
		if (null != applicationId && !"".equals(applicationId)) {
			try {
				// The flags also cover packages that were uninstalled but still have data kept; an
				// unknown package throws NameNotFoundException, which returns false.
				context.getPackageManager()
						.getApplicationInfo(applicationId,
								PackageManager.GET_UNINSTALLED_PACKAGES
										| PackageManager.MATCH_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	// 检查权限
	public void checkPermission() {
		// 读写权限
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			// If any one of the four permissions is missing, all four are requested together.
			ActivityCompat.requestPermissions(getActivity(), new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE
			}, CHECKPERMISSIONALL);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == CHECKPERMISSIONALL) {
			// One toast is shown for each denied permission, so two denials show it twice; an
			// empty result array, as when the request is cancelled, shows nothing.
			for (int resultCode : grantResults) {
				Log.e("TAG", "resultCode====" + resultCode);
				if (resultCode != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getActivity(), "此应用需要这些权限!", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private static final int SDK_PAY_FLAG = 1;
	/**
	 * payV2 blocks until the Alipay flow ends, so it runs on a new thread and its result map is
	 * posted to handler under SDK_PAY_FLAG.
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
	 * Created without a Looper, so it is bound to the thread that builds the fragment; the result
	 * toasts therefore run on that thread and not on the pay thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// The status decides the toast: "9000" counts as paid, "8000" as still being
					// processed, and any other value as failed.
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签并验签
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					} else if(TextUtils.equals(resultStatus, "8000")){
						Toast.makeText(getActivity(), "正在处理中，支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态", Toast.LENGTH_SHORT).show();
					}
					else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
						Toast.makeText(getActivity(), "支付失败!", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
			return true;
		}
	});

	IUiListener iUiListener = new IUiListener() {

		@Override
		public void onComplete(Object arg0) {
			// 分享的回调
			final HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json.JsonToCollection(arg0 + "");

			// Calls the page's getUnionid on the UI thread with a Login object of type "qq" whose
			// unionid field holds the openid from the QQ response.
			webView.post(new Runnable() {
				@Override
				public void run() {
					Login login = new Login();
					login.setType("qq");
					// A response without openid sends the text "null" to the page.
					login.setUnionid(map.get("openid") + "");
					Log.e("TAG", "openid===" + map.get("openid"));
					String json = new Gson().toJson(login);
					String jsCode = "javascript:getUnionid(" + json + ")";
					webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {

						}
					});
				}
			});
		}

		@Override
		public void onCancel() {
			// 分享取消的回调

		}

		@Override
		public void onError(UiError arg0) {
			// 分享出错的回调

			Toast.makeText(context, arg0 + "", Toast.LENGTH_SHORT).show();
		}
	};
	// 收到压缩好的图片后发起微信分享
	Handler handlers = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.obj is the compressed JPEG thumbnail made in wx(); the title, description and
			// link come from the share fields set by code 24.
			byte[] msgs = (byte[])msg.obj;

			WXWebpageObject wxWebpageObject = new WXWebpageObject();
			wxWebpageObject.webpageUrl = share_url;
			WXMediaMessage msgwx = new WXMediaMessage(wxWebpageObject);
			msgwx.title = share_title;
			msgwx.description = content;
			BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
			//缩略图
			msgwx.thumbData =msgs;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msgwx;
			// Scene chosen by the dialog button that started this share.
			req.scene = type;
			iwxapi.sendReq(req);
			return true;
		}
	});
	/**
	 * Example: type "webpage" at time 1700000000000 gives "webpage1700000000000"; a null type
	 * gives the time alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	// 定义自己的广播接收器
	public class RefrushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each matching broadcast copies the stored cookies again and reloads the member page.
			syncCookie(getActivity(), "https://app.example/index.php/Mobile/Member/index.html");
			webView.loadUrl("https://app.example/index.php/Mobile/Member/index.html");
		}
	}
	private long mPressedTime = 0;

	private RefrushReceiver refrushReceiver;
	private void registerRefrushReceiver() {
		if (refrushReceiver == null) {
			refrushReceiver = new RefrushReceiver();
			IntentFilter intentFilter = new IntentFilter("com.zbc.jcm.RefrushMessageReceiver.my");
			// Only senders holding the JPUSH_MESSAGE permission can deliver this action to the
			// receiver.
			getActivity().registerReceiver(refrushReceiver, intentFilter, com.obdanex.education.Manifest.permission.JPUSH_MESSAGE, null);
		}
	}

	/**
	 * Setting the field back to null lets a later registerRefrushReceiver register again and keeps
	 * a second call from unregistering twice.
	 */
	private void unRegisterRefrushReceiver() {
		if (refrushReceiver != null) {
			getActivity().unregisterReceiver(refrushReceiver);
			refrushReceiver = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the registration in initView, so the receiver does not outlive the fragment.
		unRegisterRefrushReceiver();
	}
	/**
	 * Upper limit in bytes (32 KB) for the WeChat share thumbnail built in wx().
	 */
	public static final int IMAGE_SIZE = 32768;
	/**
	 * 弹出选择分享方式的对话框
	 */
	public void showShareDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_share, null);
		// The final true makes the popup focusable, so it takes touches and the back key while
		// shown.
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setContentView(view);
		// 取消
		TextView tv_cancle_share = (TextView) view
				.findViewById(R.id.tv_cancle_share);
		// 微信分享
		TextView tv_share_wx = (TextView) view.findViewById(R.id.tv_wx);
		// 微信朋友圈
		TextView tv_share_friend = (TextView) view
				.findViewById(R.id.tv_friend);
		// QQ分享
		TextView tv_share_qq = (TextView) view.findViewById(R.id.tv_qq);
		// QQ空间
		TextView tv_share_qq_kj = (TextView) view
				.findViewById(R.id.tv_qq_kj);

		tv_share_qq_kj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				shareToQzone();
			}
		});

		tv_share_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				shareQQ();
			}
		});
		tv_share_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// type must be assigned before wx(), because the handler reads it when the
				// thumbnail is ready.
				type = 1;
				wx();
			}
		});

		tv_share_wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				type = 0;
				wx();
			}
		});

		tv_cancle_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// 设置好参数之后再show
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	//QQ分享
	public void shareQQ(){

		Bundle bundle = new Bundle();
		//这条分享消息被好友点击后的跳转URL。
		bundle.putString("targetUrl",share_url);
		//分享的标题。注：PARAM_TITLE、PARAM_IMAGE_URL、PARAM_SUMMARY不能全为空，最少必须有一个是有值的
		bundle.putString("title", share_title);
		//分享的图片URL
		bundle.putString("imageUrl",pic_url);
		//分享的消息摘要，最长50个字
		bundle.putString("summary", content);
		//标识该消息的来源应用，值为应用名称+AppId。
		bundle.putString("AppId","星期几YOUR_QQ_APP_ID");
		// Results arrive at iUiListener, which sends an openid to the page on success and shows a
		// toast on error.
		mTencent.shareToQQ(getActivity(), bundle ,iUiListener);
	}

	public void shareToQzone () {
		//分享的主要参数
		Bundle params = new Bundle ();
		// Both the title and the single-item image list are taken from the fields last set by a
		// code 24 message.
		params.putInt("req_type",0);
		params.putString("title",share_title);
		params.putString("summary",content);
		params.putString("targetUrl",share_url);
		ArrayList<String> list = new ArrayList<>();
		list.add(pic_url);
		params.putStringArrayList("imageUrl", list);
		mTencent.shareToQzone(getActivity(), params, iUiListener);
	}
	/**
	 * Downloads pic_url off the main thread, compresses it to a thumbnail and hands the bytes to
	 * handlers, which sends the WeChat share.
	 */
	public void wx(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(pic_url);
					conn = (HttpURLConnection) url.openConnection();
					// Connect timeout is 6000 ms; a timeout or any other failure goes to the catch
					// block, which shows a failure toast.
					conn.setConnectTimeout(6 * 1000);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.connect();
					InputStream inputStream = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					conn.disconnect();
					ByteArrayOutputStream output = new ByteArrayOutputStream();

					// The first pass uses quality 100, and the loop below lowers it only while the
					// output is still above IMAGE_SIZE.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
					int options = 100;
					// Quality goes 100, 90, 80 and so on, with at most nine more passes; once it
					// reaches 10 the loop stops even if the result is still larger than 32768
					// bytes.
					while (output.toByteArray().length > IMAGE_SIZE) {  //循环判断如果压缩后图片是否大于32kb,大于继续压缩
						if (options == 10) {
							break;
						}
						options -= 10;//每次都减少10
						output.reset();//重置baos即清空baos
						bitmap.compress(Bitmap.CompressFormat.JPEG, options, output);//这里压缩options%，把压缩后的数据存放到baos中
					}
					bitmap.recycle();
					final byte[] result = output.toByteArray();
					output.close();
					// 信息回到主线程
					Message msg = handlers.obtainMessage();
					// obtainMessage binds the message to handlers, so sendToTarget delivers the
					// bytes on that handler's thread.
					msg.obj = result;
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// A null bitmap from an unreadable image also ends here, through the exception
					// thrown at compress.
					handlers.post(() -> Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show());
				}
			}
		}).start();
	}
	//获取设备ID
	public static String getDeviceId(Context context) {
		// Tries the Wi-Fi MAC, then the IMEI, then the SIM serial number and returns the first
		// non-empty one; if all are empty or any call throws, it returns what was built so far,
		// which may be an empty string.
		StringBuilder deviceId = new StringBuilder();
		try {
			//wifi mac地址
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String wifiMac = info.getMacAddress();
			if(!TextUtils.isEmpty(wifiMac)){
				deviceId.append(wifiMac);
				Log.e("getDeviceId : ", deviceId.toString());
				return deviceId.toString();
			}
			//IMEI（imei）
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
			String imei = tm.getDeviceId();
			if(!TextUtils.isEmpty(imei)){
				deviceId.append(imei);
				Log.e("getDeviceId : ", deviceId.toString());
				return deviceId.toString();
			}

			//序列号（sn）
			String sn = tm.getSimSerialNumber();
			// The SIM serial is read only when both the MAC and the IMEI were empty.
			if(!TextUtils.isEmpty(sn)){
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
	 * Replaces session cookies for url with the stored "cook" string, one cookie per
	 * semicolon-separated part.
	 */
	private void syncCookie(Context context, String url){
		try{
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Session cookies are removed before the stored ones are added, so a session from an
			// earlier login is not mixed with the stored one.
			cookieManager.removeSessionCookie();

			String oldCookie = cookieManager.getCookie(url);
			if (oldCookie != null){
				Log.i("zxy", "getCookie oldCookie found");
			}


			String cook = sp.getString("cook","");
			// Example: "a=1; b=2" splits into "a=1" and " b=2", which are set as "a=1;path=/;" and
			// "b=2;path=/;" after trimming.
			String[] split = cook.split(";");
			// An empty string splits into one empty part, so this check keeps a blank cookie from
			// being set.
			if(!TextUtils.isEmpty(cook)){
				for (int i = 0; i < split.length; i++){
					cookieManager.setCookie(url, split[i].trim()+";path=/;");
				}
			}

			// Flushes the cookie store so the cookies are in place before the WebView loads url.
			CookieSyncManager.getInstance().sync();
			String newCookie = cookieManager.getCookie(url);
			if (newCookie != null){
				Log.i("zxy", "getCookie newCookie found");
			}

		}catch (Exception e){
			Log.i("zxy", "getCookie failed" + e.toString());
		}
	}

	@Override
	public void onDestroyView() {
		// The loading dialog is tied to the activity window, so it is dismissed before the
		// fragment's view goes away.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroyView();
	}

}
