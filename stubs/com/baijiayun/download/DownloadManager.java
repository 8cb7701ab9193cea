/*
 * Tasks live only in an unsynchronized list, and getAllTasks hands out a copy. Only one net
 * receiver is kept: registering again drops the earlier one.
 */
package com.baijiayun.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baijiayun.constant.VideoDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here): one download manager per application, holding its tasks in memory. A new task saves to
 * the current target folder as <title>_<videoId>.ev1; connectivity changes are reported to the
 * registered OnNetChangeListener.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private final Context context;
    private final List<DownloadTask> tasks = new ArrayList<>();
    private String targetFolder;
    private List<VideoDefinition> preferredDefinitions;
    private BroadcastReceiver netReceiver;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application context replaces the held manager, so each new application
        // starts with no tasks.
        if (instance == null || instance.context != application) {
            instance = new DownloadManager(application);
        }
        return instance;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public void setPreferredDefinitionList(List<VideoDefinition> definitions) {
        preferredDefinitions = definitions;
    }

    /**
     * The stand-in keeps no task store of an older version to move.
     */
    public void upgrade() {
    }

    /**
     * The stand-in keeps its tasks in memory only, so there is nothing to load.
     */
    public void loadDownloadInfo() {
    }

    public List<DownloadTask> getAllTasks() {
        return new ArrayList<>(tasks);
    }

    public Observable<DownloadTask> newVideoDownloadTask(final String title, final long videoId, final String token,
                                                         String extraInfo, final String accessKey, boolean encrypted) {
        // The task is made only when the Observable is subscribed, and each subscription adds
        // another task.
        return Observable.fromCallable(new Callable<DownloadTask>() {
            @Override
            public DownloadTask call() {
                DownloadModel model = new DownloadModel();
                model.videoName = title;
                model.videoId = videoId;
                model.targetFolder = targetFolder;
                model.targetName = title + "_" + videoId + ".ev1";
                DownloadTask task = new DownloadTask(model, token, accessKey);
                tasks.add(task);
                return task;
            }
        });
    }

    public void deleteTask(DownloadTask task) {
        tasks.remove(task);
        task.delete();
    }

    public void registerNetReceiver(final OnNetChangeListener listener) {
        unregisterNetReceiver();
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (info == null) {
                    listener.onNoAvailable();
                } else if (!info.isConnected()) {
                    listener.onDisConnect();
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    listener.onWifi();
                } else {
                    listener.onMobile();
                }
            }
        };
        context.registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterNetReceiver() {
        if (netReceiver != null) {
            context.unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }
}
