/*
 * Lists the chapters of one course inside a row of DownloadComAdapter. Each row shows a chapter
 * name, and tapping it hands that chapter's address to the DownloadClick supplied by the outer
 * adapter; the divider under a row is hidden for the last chapter.
 */
package com.obdanex.education.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdanex.education.R;
import com.obdanex.education.db.Chapter;

import java.util.ArrayList;
import java.util.List;

public class ChatperAdapter extends RecyclerView.Adapter<ChatperAdapter.DownloadHolder> {
    private Context mContext;
    /**
     * The empty default is replaced by whatever list the constructor receives.
     */
    private List<Chapter> chapters = new ArrayList<>();
    /**
     * Shared with the outer adapter, so every nested chapter list reports to one callback.
     */
    private DownloadComAdapter.DownloadClick downloadClick;

    public ChatperAdapter(Context mContext, List<Chapter> chapters, DownloadComAdapter.DownloadClick downloadClick) {
        this.mContext = mContext;
        this.chapters = chapters;
        this.downloadClick = downloadClick;
    }

    @Override
    public DownloadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the RecyclerView's layout params are not applied to the row
        // root at inflation.
        View view = View.inflate(mContext, R.layout.item_chapter, null);
        DownloadHolder downloadHolder = new DownloadHolder(view);
        return downloadHolder;
    }

    @Override
    public void onBindViewHolder(DownloadHolder holder, int position) {
        holder.tv_name.setText(chapters.get(position).getChapterName());
        //点击执行下载
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the chapter at the position captured when this row was bound and passes
                // its getAdress() value.
                downloadClick.onClick(chapters.get(position).getAdress());
            }
        });
        // Both branches are needed because holders are recycled: a holder last used for the final
        // row may be rebound to a middle one. With 3 chapters, rows 0 and 1 show the divider and
        // row 2 hides it.
        if (position==chapters.size()-1){
            holder.view_xian.setVisibility(View.GONE);
        }else {
            holder.view_xian.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    public class DownloadHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private LinearLayout ll;
        private View view_xian;

        public DownloadHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            view_xian = itemView.findViewById(R.id.view_xian);
        }
    }
}
