/*
 * Lists finished downloads for the user whose "mobile" value is stored in the "UserDatabase"
 * preferences. Each curriculum from CurriculumDao is paired with those of its chapters whose .ev1
 * file exists on external storage, and these pairs are handed to DownloadComAdapter. Tapping an
 * item opens VideoPlayActivity in offline mode.
 */
package com.obdanex.education.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.baijiayun.videoplayer.ui.activity.VideoPlayActivity;
import com.obdanex.education.R;
import com.obdanex.education.adapter.DownloadComAdapter;
import com.obdanex.education.db.Chapter;
import com.obdanex.education.db.Curriculum;
import com.obdanex.education.db.DownLoadBean;
import com.obdanex.education.db.dao.ChapterDao;
import com.obdanex.education.db.dao.CurriculumDao;
import com.obdanex.education.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class DCompletedFragment extends BaseFragment {

    private List<Curriculum> list = new ArrayList<>();
    private List<Chapter> chapters = new ArrayList<>();
    private List<DownLoadBean> downLoadBeans = new ArrayList<>();
    private DownloadComAdapter adapter;
    private String mobile;
    RecyclerView rvDownload;

    @Override
    protected void lazyLoad() {
        mobile = getActivity().getSharedPreferences("UserDatabase", Context.MODE_PRIVATE).getString("mobile", "");
        list = CurriculumDao.getInstance().getAllData(mobile);

        // Clearing first means a repeated lazyLoad rebuilds the list instead of appending
        // duplicate curricula.
        downLoadBeans.clear();
        for (int i = 0; i < list.size(); i++) {
            List<Chapter> data = ChapterDao.getInstance().getDataByCurricu(mobile, list.get(i).getId());
            List<Chapter> chapte2 = new ArrayList<>();
            if (data.size() > 0) {
                // keep only chapters whose video file is present on disk
                for (int i1 = 0; i1 < data.size(); i1++) {
                    // The checked path is <external
                    // storage>/bb_video_downloaded/<mobile>/<chapterName>_<voideId>.ev1. A chapter
                    // recorded in the database whose file is gone is therefore dropped here.
                    if (FileUtil.fileIsExists(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bb_video_downloaded/" + mobile + "/" + data.get(i1).getChapterName() + "_" + data.get(i1).getVoideId() + ".ev1")) {
                        chapte2.add(data.get(i1));
                    }
                }
                // A curriculum with no chapter file present is left out, so no empty group reaches
                // the adapter.
                if (chapte2.size() > 0) {
                    DownLoadBean downLoadBean = new DownLoadBean(list.get(i), chapte2);
                    downLoadBeans.add(downLoadBean);
                }
            }
        }

        Log.e("BaseFragment", "lazyLoad: " + downLoadBeans.size());
        // The layout manager and adapter are created anew on every lazyLoad, over the refilled
        // downLoadBeans list.
        rvDownload = (RecyclerView) findViewById(R.id.download_rlv);
        rvDownload.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DownloadComAdapter(getActivity(), downLoadBeans, downloadClick);
        rvDownload.setAdapter(adapter);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_d_completed;
    }

    /**
     * The string the adapter passes back is forwarded unchanged as the "videoPath" extra, with
     * isOffline set to true. The mobile value sent is the one read in the latest lazyLoad.
     */
    DownloadComAdapter.DownloadClick downloadClick = new DownloadComAdapter.DownloadClick() {
        @Override
        public void onClick(String voideId) {
            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
            intent.putExtra("videoPath", voideId);
            intent.putExtra("mobile", mobile);
            Log.e("BaseFragment", "onClick: " + "-----------------" + voideId);
            intent.putExtra("isOffline", true);
            startActivity(intent);
        }
    };
}
