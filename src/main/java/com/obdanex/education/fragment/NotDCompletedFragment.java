/*
 * Shows the unfinished tasks of the DownloadManager obtained from CustomDownloadService and lets
 * the user start, pause, resume or delete them. lazyLoad copies every task not in Finish status
 * into downloadTasks, which backs the inner adapter. Each bind attaches a DownloadListener that
 * redraws the row from download callbacks. When a task finishes, its file path is written through
 * ChapterDao.updateDownload and the task leaves the list. A deleted task is likewise removed when
 * onDeleted fires.
 */
package com.obdanex.education.fragment;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadListener;
import com.baijiayun.download.DownloadManager;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.download.DownloadTask;
import com.baijiayun.download.constant.TaskStatus;
import com.obdanex.education.R;
import com.obdanex.education.db.dao.ChapterDao;
import com.obdanex.education.service.CustomDownloadService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotDCompletedFragment extends BaseFragment {

    private List<VideoDefinition> list = new ArrayList<>(Arrays.asList(
            VideoDefinition.Audio,
            VideoDefinition._720P,
            VideoDefinition.SHD,
            VideoDefinition.HD,
            VideoDefinition.SD,
            VideoDefinition._1080P
    ));
    private View view;
    /**
     * Backing list of the adapter. Both lazyLoad and the listener callbacks remove from it, so
     * positions shift after each finish or delete, and a full refresh follows each removal.
     */
    private List<DownloadTask> downloadTasks = new ArrayList<>();
    private DownloadAdapter adapter;
    private List<DownloadTask> all = new ArrayList<>();
    private String mobile;
    private DownloadManager manager;
    RecyclerView rvDownload;

    @Override
    protected void lazyLoad() {
        rvDownload = (RecyclerView) findViewById(R.id.activity_simple_download_rv);
        mobile = getActivity().getSharedPreferences("UserDatabase", Context.MODE_PRIVATE).getString("mobile", "");
        manager = CustomDownloadService.getDownloadManager(getContext());

        adapter = new DownloadAdapter();
        rvDownload.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rvDownload.setLayoutManager(new LinearLayoutManager(getContext()));

        // list only the tasks that have not finished yet
        downloadTasks.clear();
        // Tasks that are New, Pause, Downloading or Error are kept; only Finish is filtered out.
        all = manager.getAllTasks();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getTaskStatus() != TaskStatus.Finish) {
                downloadTasks.add(all.get(i));
            }
        }

        rvDownload.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_not_d_completed;
    }

    /**
     * Caches the item views so binding does not repeat the findViewById lookups.
     */
    private class DownloadViewHolder extends RecyclerView.ViewHolder {
        private TextView videoName;
        private TextView fileName;
        private TextView downloadSize;
        private TextView tvProgress;
        private TextView netSpeed;
        private Button download;
        private ProgressBar pb;
        private Button removeFile;
        private LinearLayout main_view;

        public DownloadViewHolder(View view) {
            super(view);
            videoName = (TextView) view.findViewById(R.id.video_name_tv);
            fileName = (TextView) view.findViewById(R.id.file_name_tv);
            downloadSize = (TextView) view.findViewById(R.id.downloadSize);
            tvProgress = (TextView) view.findViewById(R.id.tvProgress);
            netSpeed = (TextView) view.findViewById(R.id.netSpeed);
            download = (Button) view.findViewById(R.id.start);
            pb = (ProgressBar) view.findViewById(R.id.pb_progress);
            removeFile = (Button) view.findViewById(R.id.remove_file);
            main_view = (LinearLayout) view.findViewById(R.id.main);
        }
    }


    /**
     * Binds each row straight from its DownloadTask's current state. Later changes arrive through
     * the listener set in onBindViewHolder rather than through rebinding.
     */
    private class DownloadAdapter extends RecyclerView.Adapter<DownloadViewHolder> {

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getContext(), R.layout.item_download_manager, null);
            return new DownloadViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final DownloadViewHolder holder, int position) {
            final DownloadTask task = downloadTasks.get(position);
            final DownloadModel model = task.getVideoDownloadInfo();

            // The tag records which task this recycled row now shows. The callbacks compare
            // against it so that events from a task whose row was rebound to another task are
            // ignored.
            holder.itemView.setTag(task);
            holder.videoName.setText(model.videoName);
            holder.fileName.setText("文件名称：" + model.targetName);

            String saved = Formatter.formatFileSize(getContext(), task.getDownloadedLength());
            String total = Formatter.formatFileSize(getContext(), task.getTotalLength());
            holder.downloadSize.setText(saved + "/" + total);

            // The float cast keeps integer division from turning every partial download into 0.
            // For example, 3 MB of 12 MB gives 0.25 × 100, shown as 25%.
            int savedProgress = (int) ((float) task.getDownloadedLength() / task.getTotalLength() * 100);
            holder.pb.setProgress(savedProgress);
            holder.tvProgress.setText(savedProgress + "%");
            holder.netSpeed.setVisibility(task.getTaskStatus() == TaskStatus.Downloading ? View.VISIBLE : View.INVISIBLE);

            // Error, New and Pause make the button start the task, and Downloading makes it pause.
            // Each case also sets the label shown for that state.
            switch (task.getTaskStatus()) {
                case Finish:
                    holder.download.setText("完成");
                    holder.tvProgress.setText("100%");
                    holder.netSpeed.setVisibility(View.INVISIBLE);
                    break;
                case Error:
                    holder.download.setText("出错");
                    holder.download.setOnClickListener(view -> task.start());
                    break;
                case New:
                    holder.download.setText("下载");
                    holder.tvProgress.setText("0%");
                    holder.download.setOnClickListener(view -> task.start());
                    break;
                case Pause:
                    holder.download.setText("继续");
                    holder.download.setOnClickListener(view -> task.start());
                    break;
                case Downloading:
                    holder.download.setText("暂停");
                    holder.download.setOnClickListener(view -> task.pause());
                    break;
            }

            // Deletion goes through the manager, and the row disappears only when the onDeleted
            // callback removes it from downloadTasks.
            holder.removeFile.setOnClickListener(view -> manager.deleteTask(task));

            // A new listener is set on every bind and captures this holder, so callbacks write to
            // the row that bound the task most recently, as long as that row still shows the task.
            task.setDownloadListener(new DownloadListener() {
                @Override
                public void onStarted(DownloadTask downloadTask) {
                    // Stale-row guard: once the holder shows a different task, this callback must
                    // not touch its views.
                    if (holder.itemView.getTag() != downloadTask) {
                        return;
                    }
                    holder.download.setText("暂停");
                    holder.download.setOnClickListener(view -> downloadTask.pause());
                }

                @Override
                public void onProgress(DownloadTask downloadTask) {
                    if (holder.itemView.getTag() != downloadTask) {
                        return;
                    }
                    String savedLength = Formatter.formatFileSize(getContext(), downloadTask.getDownloadedLength());
                    String totalLength = Formatter.formatFileSize(getContext(), downloadTask.getTotalLength());
                    holder.downloadSize.setText(savedLength + "/" + totalLength);

                    // Uses the same percentage formula as onBindViewHolder, so a rebind and a
                    // progress event show the same value.
                    int progress = (int) ((float) downloadTask.getDownloadedLength() / downloadTask.getTotalLength() * 100);
                    holder.pb.setProgress(progress);
                    holder.tvProgress.setText(progress + "%");
                    holder.netSpeed.setVisibility(View.VISIBLE);

                    String speed = Formatter.formatFileSize(getContext(), downloadTask.getSpeed());
                    holder.netSpeed.setText(speed + "/s");

                    // Re-arming the pause action on each progress event switches a row to the
                    // pause state even if it missed onStarted.
                    holder.download.setText("暂停");
                    holder.download.setOnClickListener(view -> downloadTask.pause());
                }

                @Override
                public void onPaused(DownloadTask downloadTask) {
                    if (holder.itemView.getTag() != downloadTask) {
                        return;
                    }
                    holder.download.setText("继续");
                    holder.download.setOnClickListener(view -> downloadTask.start());
                }

                @Override
                public void onFinish(DownloadTask downloadTask) {
                    // Unlike the other callbacks, this one does not check the tag before updating
                    // the holder's views.
                    holder.pb.setProgress(100);
                    holder.tvProgress.setText("100%");
                    holder.netSpeed.setVisibility(View.INVISIBLE);

                    String saved = Formatter.formatFileSize(getContext(), downloadTask.getDownloadedLength());
                    String total = Formatter.formatFileSize(getContext(), downloadTask.getTotalLength());
                    holder.downloadSize.setText(saved + "/" + total);

                    holder.download.setText("完成");
                    holder.download.setOnClickListener(null);
                    Log.e("AAAAAAAAAAAAA", "完成" + "----------------");

                    Log.e("AAAAAAAAAAAAA", model.targetFolder + "----" + model.targetName);
                    // The chapter is matched by videoId as a string and by mobile. The stored path
                    // is targetFolder and targetName joined directly, with no separator added.
                    ChapterDao.getInstance().updateDownload(model.videoId + "", model.targetFolder + model.targetName, mobile);

                    // Removes the task captured at bind time, then refreshes every row so the
                    // remaining ones rebind at their new positions.
                    downloadTasks.remove(task);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(DownloadTask downloadTask, HttpException e) {
                    if (holder.itemView.getTag() != downloadTask) {
                        return;
                    }
                    holder.download.setText("出错");
                    holder.download.setOnClickListener(view -> downloadTask.start());
                    // The button is set back to start the task, so a retry reuses the same task
                    // and this listener.
                    e.printStackTrace();
                }

                @Override
                public void onDeleted(DownloadTask task) {
                    // This parameter shadows the captured task, so the removal uses the task
                    // reported by the manager.
                    downloadTasks.remove(task);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows downloadTasks, so it drops by one after each finish or delete
            // callback.
            return downloadTasks.size();
        }

    }

}
