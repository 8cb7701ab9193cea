/*
 * Lists chapters for download and marks the ones already on the device. For each row, getView
 * looks for the chapter's file under the user's folder on external storage and asks ChapterDao for
 * a record; when both are found it sets the item's is_downLoad flag to 1. The icon then follows
 * that flag, and a row click reaches the listener only while the flag is not 1.
 */
package com.obdanex.education.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdanex.education.R;
import com.obdanex.education.bean.VideoList;
import com.obdanex.education.db.dao.ChapterDao;
import com.obdanex.education.utils.FileUtil;

import java.util.List;

public class MainAdapter extends BaseAdapter {

    private Context context;
    private List<VideoList> list;
    /**
     * Typed with ScheduleAdapter's interface, which is the type setOnclickListener accepts; null
     * until set.
     */
    private ScheduleAdapter.OnclickListener onclickListener;
    /**
     * Names the per-user folder in the file path and is the user key for the ChapterDao lookup.
     */
    private String mobile;

    public MainAdapter(List<VideoList> list, Context context,String mobile) {
        this.context = context;
        this.list = list;
        this.mobile = mobile;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public VideoList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Reuses the row view and its Holder when the ListView passes one back, inflating only for
        // new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_download, null);
            holder = new Holder();
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.img_download = (ImageView) convertView.findViewById(R.id.img_download);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_name.setText(getItem(position).getChapter_name());
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // already downloaded items ignore clicks
                if (getItem(position).getIs_downLoad() != 1 && onclickListener != null) {
                    onclickListener.clickListener(position);
                }
            }
        });
        //设置图片
        if (FileUtil.fileIsExists(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bb_video_downloaded/" + mobile + "/" + getItem(position).getChapter_name() + "_" + getItem(position).getVideoid() + ".ev1")) {
            // Both the file and a positive ChapterDao result are needed; a file with no record
            // leaves the flag as it was.
            long dataByUser = ChapterDao.getInstance().getDataByUser1(mobile, getItem(position).getVideoid());
            if (dataByUser > 0) {
                holder.img_download.setBackgroundResource(R.mipmap.icodownloadyi);
                // Written back into the list item, so later binds and clicks treat it as
                // downloaded; nothing in this adapter resets it to 0.
                getItem(position).setIs_downLoad(1);
            } else {
                holder.img_download.setBackgroundResource(R.mipmap.icodownload);
            }
        } else {
            holder.img_download.setBackgroundResource(R.mipmap.icodownload);
        }
        // Sets the final icon from the flag alone, overriding the icon chosen just above.
        if (getItem(position).getIs_downLoad() == 1){
            holder.img_download.setBackgroundResource(R.mipmap.icodownloadyi);
        }else {
            holder.img_download.setBackgroundResource(R.mipmap.icodownload);
        }
        return convertView;
    }

    class Holder {
        private LinearLayout ll;
        private TextView tv_name;
        private ImageView img_download;
    }

    public interface OnclickListener {
        public void clickListener(int position);
    }

    public void setOnclickListener(ScheduleAdapter.OnclickListener onclickListener) {
        this.onclickListener = onclickListener;
    }
}
