/*
 * Shows downloadable courses as a two-level list. Each DownLoadBean row displays its curriculum
 * name and hosts a nested RecyclerView whose ChatperAdapter lists that course's chapters. The
 * DownloadClick given here is passed to every nested adapter, so a tap on any chapter reports its
 * address through that one interface.
 */
package com.obdanex.education.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdanex.education.R;
import com.obdanex.education.db.DownLoadBean;

import java.util.ArrayList;
import java.util.List;

public class DownloadComAdapter extends RecyclerView.Adapter<DownloadComAdapter.DownloadHolder> {
    private Context mContext;
    private List<DownLoadBean> downLoadBeans = new ArrayList<>();
    /**
     * Handed on unchanged to every nested ChatperAdapter.
     */
    private DownloadClick downloadClick;

    public DownloadComAdapter(Context mContext, List<DownLoadBean> downLoadBeans, DownloadClick downloadClick) {
        this.mContext = mContext;
        this.downLoadBeans = downLoadBeans;
        this.downloadClick = downloadClick;
    }

    @Override
    public DownloadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_download_com, null);
        DownloadHolder downloadHolder = new DownloadHolder(view);
        return downloadHolder;
    }

    @Override
    public void onBindViewHolder(DownloadHolder holder, int position) {
        holder.tv_name.setText(downLoadBeans.get(position).getCurriculum().getName());
        // A fresh nested adapter and layout manager are created on every bind, so a recycled
        // holder shows the chapters of the bean now at this position.
        ChatperAdapter chatperAdapter = new ChatperAdapter(mContext, downLoadBeans.get(position).getChapters(), downloadClick);
        holder.rlv_chapter.setLayoutManager(new LinearLayoutManager(mContext));
        holder.rlv_chapter.setAdapter(chatperAdapter);
        // Same last-row rule as the nested list: hide the divider under the final course and show
        // it elsewhere, so recycled holders are reset.
        if (position == downLoadBeans.size() - 1) {
            holder.view_xian.setVisibility(View.GONE);
        } else {
            holder.view_xian.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return downLoadBeans.size();
    }

    public class DownloadHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private RecyclerView rlv_chapter;
        private View view_xian;

        public DownloadHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            rlv_chapter = (RecyclerView) itemView.findViewById(R.id.rlv_chapter);
            view_xian = itemView.findViewById(R.id.view_xian);
        }
    }

    /**
     * Receives the address string of the tapped chapter.
     */
    public interface DownloadClick {
        public void onClick(String url);
    }
}
