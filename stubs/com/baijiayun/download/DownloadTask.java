/*
 * Files are filled with zero bytes. Status moves New, Downloading, then Pause, Finish or Error,
 * and start does nothing once the task is Downloading or Finish.
 */
package com.baijiayun.download;

import android.os.Handler;
import android.os.Looper;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.download.constant.TaskStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the player, live and playback SDK (com.baijiayun, com.baijiahulian; not served by any registry here). The video servers are not rebuilt: a started task writes its file at targetFolder +
 * targetName in CHUNKS pieces of CHUNK bytes, one every STEP_MS on the main thread, and reports
 * onStarted, onProgress, onFinish (or onError when the file cannot be written) there.
 */
public class DownloadTask {

    static final int CHUNK = 64 * 1024;
    static final int CHUNKS = 4;
    static final long STEP_MS = 250;

    private final DownloadModel model;
    private final String token;
    private final String accessKey;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TaskStatus status = TaskStatus.New;
    private long downloadedLength;
    private DownloadListener listener;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            writeChunk();
        }
    };

    DownloadTask(DownloadModel model, String token, String accessKey) {
        this.model = model;
        this.token = token;
        this.accessKey = accessKey;
    }

    public DownloadModel getVideoDownloadInfo() {
        return model;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public long getTotalLength() {
        return (long) CHUNK * CHUNKS;
    }

    /**
     * Bytes per second while downloading.
     */
    public long getSpeed() {
        // For example 65536 * 1000 / 250 gives 262144 bytes per second.
        return status == TaskStatus.Downloading ? CHUNK * 1000L / STEP_MS : 0;
    }

    public TaskStatus getTaskStatus() {
        return status;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (status == TaskStatus.Downloading || status == TaskStatus.Finish) {
            return;
        }
        status = TaskStatus.Downloading;
        if (listener != null) {
            listener.onStarted(this);
        }
        handler.postDelayed(step, STEP_MS);
    }

    public void pause() {
        if (status != TaskStatus.Downloading) {
            return;
        }
        handler.removeCallbacks(step);
        status = TaskStatus.Pause;
        if (listener != null) {
            listener.onPaused(this);
        }
    }

    void delete() {
        handler.removeCallbacks(step);
        new File(model.targetFolder, model.targetName).delete();
        if (listener != null) {
            listener.onDeleted(this);
        }
    }

    private void writeChunk() {
        File file = new File(model.targetFolder, model.targetName);
        file.getParentFile().mkdirs();
        // The first chunk overwrites any old file, and later chunks are appended.
        try (FileOutputStream out = new FileOutputStream(file, downloadedLength > 0)) {
            out.write(new byte[CHUNK]);
        } catch (IOException e) {
            status = TaskStatus.Error;
            if (listener != null) {
                listener.onError(this, new HttpException(e.getMessage(), e));
            }
            return;
        }
        downloadedLength += CHUNK;
        if (downloadedLength < getTotalLength()) {
            if (listener != null) {
                listener.onProgress(this);
            }
            handler.postDelayed(step, STEP_MS);
        } else {
            status = TaskStatus.Finish;
            if (listener != null) {
                listener.onFinish(this);
            }
        }
    }
}
