/*
 * Lists courseware rows through SimpleAdapter, which copies each row map's values for the "from"
 * keys into the "to" view ids. It then tags each row's play and stop buttons with that row's
 * courseware number.
 */
package com.mideto.apptecher.Model.aliRtc.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mideto.apptecher.R;

import java.util.List;
import java.util.Map;

public class RtcCourseWareSimpleAdapter extends SimpleAdapter {
    public RtcCourseWareSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView binds the row first, so course_number already shows this row's number when
        // it is read for the tags.
        View view = super.getView(position, convertView, parent);
        TextView number = view.findViewById(R.id.course_number);
        TextView name = view.findViewById(R.id.course_name);
        TextView play = view.findViewById(R.id.course_play);
        TextView stop = view.findViewById(R.id.course_stop);
        // 播放/停止按钮以课件编号作为 tag
        play.setTag(number.getText());
        stop.setTag(number.getText());
        return view;
    }
}
