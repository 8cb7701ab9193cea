/*
 * Plays a lesson video with a scrolling overlay of the user's mobile string, and lists the
 * course's chapters so each can be played or downloaded. The video comes from a local file or from
 * an online id. Tapping a list row asks the shared API endpoint for that chapter's playback
 * credentials and restarts the player with them. The row's own button either records an already
 * downloaded file in the local database or fetches credentials and starts a download task.
 * Progress goes to the same endpoint: the position on stop, and completion when the player raises
 * event -80011. Each request signs its fields as an MD5 of a fixed-order query string ending with
 * the partner key.
 */
package com.obdanex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadManager;
import com.baijiayun.download.OnNetChangeListener;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.event.BundlePool;
import com.baijiayun.videoplayer.ui.widget.BJYVideoView;
import com.baijiayun.videoplayer.util.Utils;
import com.obdanex.education.R;
import com.obdanex.education.adapter.MainAdapter;
import com.obdanex.education.adapter.ScheduleAdapter;
import com.obdanex.education.base.CommonActivity;
import com.obdanex.education.bean.Finish;
import com.obdanex.education.bean.FinishBean;
import com.obdanex.education.bean.Pause;
import com.obdanex.education.bean.Play;
import com.obdanex.education.bean.VideoList;
import com.obdanex.education.bean.WebViewPlay;
import com.obdanex.education.bean.WebviewPause;
import com.obdanex.education.db.Chapter;
import com.obdanex.education.db.Curriculum;
import com.obdanex.education.db.dao.ChapterDao;
import com.obdanex.education.db.dao.CurriculumDao;
import com.obdanex.education.handler.Handler_Json;
import com.obdanex.education.myokhttp.MyOkHttp;
import com.obdanex.education.myokhttp.response.JsonResponseHandler;
import com.obdanex.education.service.CustomDownloadService;
import com.obdanex.education.utils.AppMD5Util;
import com.obdanex.education.utils.ComSharedPreferences;
import com.obdanex.education.utils.FileUtil;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONObject;

public class MainActivity extends CommonActivity {
    private static final String TAG = "MainActivity";

    private BJYVideoView videoView;
    private DanmakuView danmakuView;
    private DanmakuContext danmakuContext;
    private boolean showDanmu = true;
    /**
     * Holds the subscription of the latest download task; DownLoadVideo overwrites it on each
     * call, and onDestroy disposes only the value held last.
     */
    private Disposable videoDownloadDisposable;

    /**
     * Parser with no source data: parse returns an empty collection, so every overlay item shown
     * is added at runtime by addDanmaku.
     */
    private BaseDanmakuParser parser = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };

    private RelativeLayout rl_vg;
    private Disposable playbackDisposable;
    private String videoId;
    private String access_key;
    private String token;
    private Context context;
    SharedPreferences sp;
    /**
     * Chapter list from the launching intent; an absent extra is replaced by an empty list so the
     * adapter and position lookups never receive null.
     */
    private List<VideoList> videoLists;
    private MainAdapter adapter;
    private DownloadType downloadType = DownloadType.Video;
    private DownloadManager manager;
    /**
     * Definition preference order handed to the download manager in onCreate; Audio is listed
     * first.
     */
    private List<VideoDefinition> definitionList = new ArrayList<>(Arrays.asList(VideoDefinition.Audio, VideoDefinition._720P, VideoDefinition.SHD, VideoDefinition.HD, VideoDefinition.SD, VideoDefinition._1080P));
    /**
     * Chapter reported by pause and finishVideo; it starts from the intent and is replaced as soon
     * as a list row is tapped, before the play request answers.
     */
    private String chapter_id;
    private String url;
    private int index;
    private String mobile;
    private String title;
    private LinearLayout bottom;
    private TextView btn_download;
    private ListView listview;
    /**
     * Delay between overlay items in milliseconds: 60000 ms gives one item per minute.
     */
    private int time =60000;
    /**
     * Exclusive upper bound in pixels for the overlay's random vertical offset; requestLayout sets
     * 800 in landscape and 400 in portrait.
     */
    private int height_y=400;
    /**
     * Created during field initialisation on the main thread, so its messages run there; the
     * generator thread moves the overlay view by sending messages instead of touching the view
     * itself. Each message picks a Y in [0, height_y), e.g. 0..399 in portrait.
     */
    Handler dv_handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Random random = new Random();
            int randomHeight=random.nextInt(height_y);
            danmakuView.setY(Float.valueOf(randomHeight));
        }
    };
    /**
     * Course id and name from the intent; add() stores them with every chapter row so downloads
     * are grouped by course and mobile.
     */
    private String c_id;
    private String c_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setImmersionBar(R.color.white00);
        sp = getSharedPreferences("UserDatabase", Context.MODE_PRIVATE);
        context = MainActivity.this;
        // Every launch parameter comes from intent extras; unless isOffline is true, videoId must
        // parse as a long or the online setup below throws.
        token = getIntent().getStringExtra("token");
        videoId = getIntent().getStringExtra("videoId");
        access_key =  getIntent().getStringExtra("access_key");
        chapter_id =  getIntent().getStringExtra("chapter_id");
        url =  getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        mobile = getIntent().getStringExtra("mobile");
        c_name = getIntent().getStringExtra("c_name");
        c_id = getIntent().getStringExtra("c_id");

        Log.e("TAG", "title===" +title);
        Log.e("TAG", "mobile===" +mobile);
        btn_download =findViewById(R.id.btn_download);
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses playback before opening the download list screen.
                videoView.pause();

                Intent intent = new Intent(MainActivity.this,DownLoadActivity.class);
                startActivity(intent);
            }
        });
        listview =findViewById(R.id.listview);
        bottom =findViewById(R.id.bottom);

        rl_vg = findViewById(R.id.rl_VG);
        // The intent extra is cast to a list of VideoList without a check, so the sender must put
        // exactly that type.
        videoLists= (List<VideoList>) getIntent().getSerializableExtra("videoLists");
        if (videoLists == null) videoLists = new ArrayList<>();
        adapter = new MainAdapter(videoLists,this,mobile);

        // Row button handler. The expected file path joins the download folder set later in
        // onCreate with the chapter name and video id, e.g.
        // .../bb_video_downloaded/<mobile>/Intro_123.ev1.
        adapter.setOnclickListener(new ScheduleAdapter.OnclickListener() {
            @Override
            public void clickListener(int position) {

                VideoList bean = videoLists.get(position);

                String video_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "bb_video_downloaded/" + mobile + "/" + bean.getChapter_name() + "_" + bean.getVideoid() + ".ev1";
                // An existing file is only recorded in the database with its path; otherwise a
                // download is requested by chapter id, and add() runs later from DownLoadVideo
                // with an empty path.
                if(FileUtil.fileIsExists(video_path)){
                    add(bean.getVideoid(),bean.getChapter_name(),video_path);
                }else {
                    Toast.makeText(MainActivity.this, "开始下载",Toast.LENGTH_LONG).show();
                    getDwon(bean.getId());
                }
                // The row is flagged as downloaded at once, before the request or the download has
                // finished.
                bean.setIs_downLoad(1);
                adapter.notifyDataSetChanged();
            }
        });
        // Tapping a row plays it; chapter_id is updated first so later pause and finish reports
        // name the new chapter.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chapter_id = videoLists.get(position).getId();
                getPlay(videoLists.get(position).getId());
            }
        });
        listview.setAdapter(adapter);


        videoView = findViewById(R.id.activity_new_video_fl);
        // The player is bound to the activity lifecycle, keeps background audio, does not loop and
        // resumes from saved break points.
        VideoPlayerFactory.Builder builder =new VideoPlayerFactory.Builder()
                .setSupportBackgroundAudio(true)
                /** 是否支持视频循环播放 */
                .setSupportLooping(false)
                /** 断点续播设置为true 反之则是 false */
                .setSupportBreakPointPlay(true,this)
                .setLifecycle(getLifecycle());
        videoView.initPlayer(builder.build());


        // Player component events: -80007 first returns landscape to portrait and finishes the
        // screen only from portrait; -80006 toggles orientation; -80011 reports the chapter as
        // finished. Other codes are ignored.
        videoView.setComponentEventListener((eventCode, eventBundle) -> {
            switch (eventCode) {
                case -80007:
                    if (isLandscape) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }else{
                        finish();
                    }
                    break;
                case -80006:
                    setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case -80011:
                    Toast.makeText(this, "jies", Toast.LENGTH_LONG).show();
                    finishVideo();
                    break;
                default:
                    break;
            }
        });

        danmakuView = findViewById(R.id.danmu_ku);

        // isOffline selects the local videoPath extra over the online id, token and access key;
        // both branches then start the overlay.
        if (getIntent().getBooleanExtra("isOffline", false)) {
            videoView.setupLocalVideoWithFilePath(getIntent().getStringExtra("videoPath"));
            setDanmuku();
        }else {
            videoView.setupOnlineVideoWithId(Long.parseLong(videoId), token, access_key);
            setDanmuku();
        }


        // The download manager writes into a per-mobile folder, the same one the row button
        // checks. upgrade and loadDownloadInfo run here, before DownLoadVideo can add a task.
        manager = CustomDownloadService.getDownloadManager(getApplicationContext());
        manager.setTargetFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "bb_video_downloaded/" + mobile + "/");
        manager.setPreferredDefinitionList(definitionList);
        manager.upgrade();
        manager.loadDownloadInfo();
        // Network changes only produce toasts; switching to Wi-Fi is silent.
        manager.registerNetReceiver(new OnNetChangeListener() {
            @Override
            public void onWifi() {
            }

            @Override
            public void onMobile() {
                Toast.makeText(MainActivity.this, "当前使用手机流量",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onDisConnect() {
                Toast.makeText(MainActivity.this, "网络断开，请检查网络",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNoAvailable() {
                Toast.makeText(MainActivity.this, "当前无可用网络",Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * 初始化弹幕控件（创建之后就会自动开始了加载弹幕）
     */
    private void setDanmuku() {
        // The overlay is callback-driven: prepare() at the end of this method leads to prepared(),
        // which starts drawing and the generator thread only while showDanmu is true.
        danmakuView.enableDanmakuDrawingCache(true);
        danmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                if (showDanmu) {
                    danmakuView.start();
                    Log.i(".............", "prepared: ");
                    generateDanmu();

                }
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {

            }

            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void drawingFinished() {

            }
        });
        // Scrolling items are limited to one line, and overlap prevention is set for both the
        // scrolling and the top-fixed types.
        danmakuContext = DanmakuContext.create();
        //设置最大显示行数
        HashMap<Integer, Integer> maxLines = new HashMap<>();
        maxLines.put(BaseDanmaku.TYPE_SCROLL_RL, 1); // 滚动弹幕最大显示1行
        //设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true); // 从右边滚动
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true); // 顶部固定
        danmakuContext.setMaximumLines(maxLines).preventOverlapping(overlappingEnablePair);
        danmakuView.prepare(parser, danmakuContext);
    }

    /**
     * Background loop. Each pass moves the overlay to a random height through dv_handler, adds one
     * item showing the mobile string, and then sleeps time ms. showDanmu is read only between
     * sleeps, so after onDestroy clears it the thread can stay asleep for up to one more interval
     * before it exits.
     */
    private void generateDanmu() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (showDanmu) {
                    dv_handler.sendEmptyMessage(0);
                    addDanmaku(mobile, false);
                    try {
                        Thread.sleep(time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Converts a size in sp to pixels using the scaled density and rounds to the nearest pixel: 15
     * sp at density 2.0 gives (int)(30 + 0.5) = 30.
     */
    public int sp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Creates a right-to-left scrolling item stamped with the view's current time so it appears at
     * once; withBorder adds a red border, and the only caller passes false.
     */
    private void addDanmaku(String content, boolean withBorder) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        danmaku.text = content;
        danmaku.padding = 10;
        danmaku.textColor = Color.WHITE;
        danmaku.textSize = sp2px(15);
        danmaku.setTime(danmakuView.getCurrentTime());
        if (withBorder) {
            danmaku.borderColor = Color.RED;
        }
        danmakuView.addDanmaku(danmaku);
    }

    /**
     * 横竖屏的切换
     */
    @Override
    protected void requestLayout(boolean isLandscape) {
        // Portrait sizes the player container to the full screen width at 16:9, e.g. 1080 px wide
        // gives 1080*9/16 = 607 px tall; landscape fills the parent. height_y is switched with it,
        // and the player is told the new orientation through event -80006.
        super.requestLayout(isLandscape);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_vg.getLayoutParams();
        if (isLandscape) {
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            height_y = 800;
            setImmersionBar();
        } else {
            lp.width = Utils.getScreenWidthPixels(this);
            lp.height = lp.width * 9 / 16;
            height_y = 400;
            setImmersionBar(R.color.white00);
        }
        rl_vg.setLayoutParams(lp);
        videoView.sendCustomEvent(-80006, BundlePool.obtain(isLandscape));
    }

    /**
     * Requests playback credentials for a chapter with code 80005. The sign is the MD5 of
     * chapter_id, time, tk and the partner key joined as a query string in that order. The same
     * time string and stored token also go into the Play body.
     */
    public void  getPlay(String id){
        Map<String,String> sign=new HashMap<>();
        WebViewPlay webViewData = new WebViewPlay();
        webViewData.setCode(80005);

        String time =System.currentTimeMillis()+"";
        webViewData.setSign(AppMD5Util.getMD5("chapter_id="+id+"&time="+time+"&tk="+ComSharedPreferences.getValueByName("user","token",0)+"&partner_key=YOUR_PARTNER_KEY"));

        Play play = new Play();
        play.setTime(time);
        play.setTk((String) ComSharedPreferences.getValueByName("user","token",0));
        play.setChapter_id(id);
        webViewData.setPlay(play);

        MyOkHttp.getInstance()
                .postJson(
                        "https://api.example/Mobile/Apibjy/appRequest",
                        new Gson().toJson(webViewData),
                        new JsonResponseHandler() {
                            @Override
                            public void onSuccess(int i, JSONObject jsonObject) {
                                Log.e("TAG", "res====" +jsonObject);
                                try {
                                    // The response must hold a data object with videoId, token,
                                    // access_key and title. A missing data object or a videoId
                                    // that is not numeric throws into the catch, which shows a
                                    // failure toast.
                                    HashMap map = (HashMap) Handler_Json.JsonToCollection("" + jsonObject);
                                    HashMap datahashmap = (HashMap) map.get("data");
                                    videoView.pause();
                                    videoView.setupOnlineVideoWithId(Long.parseLong("" + datahashmap.get("videoId")), "" + datahashmap.get("token"), "" + datahashmap.get("access_key"));
                                    // bar_title is not declared in this class; it comes from
                                    // CommonActivity.
                                    bar_title.setText(""+datahashmap.get("title"));
                                    Log.e("index",""+videoView.getDuration());
                                    Log.e("index",""+videoView.getCurrentPosition());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFailure(int i, String s) {
                                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                            }
                        }
                );

    }

    /**
     * Reports the current chapter_id as finished with code 80004 and is_end 1; the signed string
     * lists chapter_id, is_end, time, tk and the partner key in that order. The response is only
     * logged and failures are ignored.
     */
    public void finishVideo(){
        Map<String,String>  data=new HashMap<>();
        Finish finish  =new Finish();
        finish.setChapter_id(chapter_id);
        finish.setIs_end("1");
        String time = System.currentTimeMillis()+"";
        finish.setTime(time);
        finish.setTk((String) ComSharedPreferences.getValueByName("user","token",0));

        FinishBean finishBean =new FinishBean();
        finishBean.setCode(80004);
        finishBean.setData(finish);
        finishBean.setSign(AppMD5Util.getMD5("chapter_id="+chapter_id+"&"+"is_end=1"+"&time="+time+"&"+"tk="+""+ComSharedPreferences.getValueByName("user","token",0)+"&partner_key=YOUR_PARTNER_KEY"));

        MyOkHttp.getInstance()
                .postJson(
                        "https://api.example/Mobile/Apibjy/appRequest",
                        new Gson().toJson(finishBean),
                        new JsonResponseHandler() {
                            @Override
                            public void onSuccess(int i, JSONObject jsonObject) {
                                Log.e("TAG", "res====" +jsonObject);

                            }

                            @Override
                            public void onFailure(int i, String s) {

                            }
                        }
                );
    }

    /**
     * Reports the study position with code 80002; onStop passes the player's current position. The
     * signed fields are chapter_id, studyTime, time, tk and the partner key, in that order.
     */
    public void pause(int studyTime){
        Map<String, String>  webViewData=new HashMap<>();
        Pause pause =new Pause();
        pause.setChapter_id(chapter_id);
        String time =System.currentTimeMillis()+"";
        pause.setTime(time);
        pause.setTk((String) ComSharedPreferences.getValueByName("user","token",0));
        pause.setStudyTime(studyTime);
        WebviewPause  webviewPause = new WebviewPause();
        webviewPause.setCode(80002);
        webviewPause.setData(pause);
       webviewPause.setSign( AppMD5Util.getMD5("chapter_id="+chapter_id+"&"+"studyTime="+studyTime+"&time="+time+"&"+"tk="+""+ComSharedPreferences.getValueByName("user","token",0)+"&partner_key=YOUR_PARTNER_KEY" ));

        MyOkHttp.getInstance()
                .postJson(
                        "https://api.example/Mobile/Apibjy/appRequest",
                        new Gson().toJson(webviewPause),
                        new JsonResponseHandler() {
                            @Override
                            public void onSuccess(int i, JSONObject jsonObject) {
                                Log.e("TAG", "pause====" +jsonObject);

                            }

                            @Override
                            public void onFailure(int i, String s) {

                            }
                        }
                );
    }

    /**
     * The position is read and reported before pausing, so the value sent is where playback stood
     * when the screen stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (null != videoView) {
            pause(videoView.getCurrentPosition());
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing showDanmu lets the generator thread leave its loop at its next check; the
        // network receiver registered in onCreate is unregistered here.
        showDanmu = false;
        if (null != videoView) videoView.onDestroy();
        manager.unregisterNetReceiver();
        LPRxUtils.dispose(videoDownloadDisposable);
    }


    /**
     * Sends the same signed 80005 request as getPlay, but the returned credentials start a
     * download instead of playback. A null videoId shows a failure toast; other errors are only
     * printed.
     */
    public void getDwon(String id){
        Map<String,String> sign=new HashMap<>();
        WebViewPlay webViewData = new WebViewPlay();
        webViewData.setCode(80005);

        String time =System.currentTimeMillis()+"";
        webViewData.setSign(AppMD5Util.getMD5("chapter_id="+id+"&time="+time+"&tk="+ComSharedPreferences.getValueByName("user","token",0)+"&partner_key=YOUR_PARTNER_KEY"));

        Play play = new Play();
        play.setTime(time);
        play.setTk((String) ComSharedPreferences.getValueByName("user","token",0));
        play.setChapter_id(id);
        webViewData.setPlay(play);

        MyOkHttp.getInstance()
                .postJson(
                        "https://api.example/Mobile/Apibjy/appRequest",
                        new Gson().toJson(webViewData),
                        new JsonResponseHandler() {
                            @Override
                            public void onSuccess(int i, JSONObject jsonObject) {
                                Log.e("TAG", "res====" +jsonObject);
                                try {
                                    HashMap map = (HashMap) Handler_Json.JsonToCollection("" + jsonObject);
                                    HashMap datahashmap = (HashMap) map.get("data");
                                    if(datahashmap.get("videoId") != null){
                                        DownLoadVideo(Long.parseLong(""+datahashmap.get("videoId")),""+datahashmap.get("token"),""+datahashmap.get("title"),""+datahashmap.get("access_key"));

                                    }else {
                                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int i, String s) {
                                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                            }
                        }
                );

    }


    /**
     * Starts a download task and refreshes the list on the main thread each time the task emits;
     * errors show their message in a toast. The chapter is stored in the database right away with
     * an empty path, and a broadcast with a fixed action tells listening receivers to refresh.
     */
    public void DownLoadVideo(long videoId ,String token,String title,String access_key){
        videoDownloadDisposable =
                manager.newVideoDownloadTask(
                        title,
                        videoId,
                        token,
                        "extraInfo",
                        access_key,
                        true).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(task -> {
                            adapter.notifyDataSetChanged();
                        }, e -> {
                            e.printStackTrace();
                            Toast.makeText(context, e.getMessage(),Toast.LENGTH_LONG).show();
                        });
        add(""+videoId,title,"");
        Intent intent =new Intent("com.zbc.jcm.RefrushMessageReceiver.download");
        sendBroadcast(intent);
    }
    /**
     * Inserts a course row from c_id, c_name and mobile, then a chapter row with the video id,
     * path, title, course id and mobile. Both inserts run on every call, even when the course was
     * stored by an earlier call.
     */
    public  void add(String videoId,String title,String video_path){
        Curriculum curriculum =new Curriculum(c_id,c_name,mobile);
        CurriculumDao.getInstance().insert(curriculum);

        Chapter chapter =new Chapter(""+videoId,video_path,title,c_id,mobile);
        ChapterDao.getInstance().insert(chapter);
    }

}
