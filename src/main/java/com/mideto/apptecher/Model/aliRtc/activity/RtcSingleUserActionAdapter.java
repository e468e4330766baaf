/*
 * Lists single-user action rows through SimpleAdapter, which maps each row map's "from" keys onto
 * the "to" view ids. getView lets the superclass bind the row, looks up the action-name TextView
 * in it, and returns the bound row.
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

public class RtcSingleUserActionAdapter extends SimpleAdapter {
    public RtcSingleUserActionAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView name = view.findViewById(R.id.rtc_action_name);
        return view;
    }
}
