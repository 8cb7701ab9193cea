/*
 * Shows chapters as cards holding the chapter name and passes a tap on a card's inner layout to
 * the OnclickListener as the row position. Rows are recycled through a Holder kept in the view's
 * tag.
 */
package com.obdanex.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdanex.education.R;
import com.obdanex.education.bean.VideoList;

import java.util.List;

public class ScheduleAdapter extends BaseAdapter {
    private Context context;
    private List<VideoList> list;
    /**
     * Optional; taps are dropped while it is null.
     */
    private OnclickListener onclickListener;

    public ScheduleAdapter(List<VideoList> list, Context context) {
        this.context = context;
        this.list = list;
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
        // Row position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_card, null);
            holder = new Holder();
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps its Holder, so only the text and click listener are refreshed
            // below.
            holder = (Holder) convertView.getTag();
        }
        holder.tv_name.setText(getItem(position).getChapter_name());
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclickListener != null) {
                    // The position is the one this row view was bound to when getView last ran for
                    // it.
                    onclickListener.clickListener(position);
                }
            }
        });
        return convertView;
    }

    class Holder {
        private LinearLayout ll;
        private TextView tv_name;
        private TextView tv_state;
    }

    /**
     * Also the listener type MainAdapter stores, so one implementation can serve both lists.
     */
    public interface OnclickListener {
        public void clickListener(int position);
    }

    public void setOnclickListener(OnclickListener onclickListener) {
        this.onclickListener = onclickListener;
    }
}
