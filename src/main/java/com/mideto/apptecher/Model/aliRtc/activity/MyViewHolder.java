/*
 * Holds the views of one participant row, found once from the layout that ChartListAdapter
 * inflates. Binding can then set the surface container, click target, mute icon, name, rounded
 * head image and pin marker without repeated lookups.
 */
package com.mideto.apptecher.Model.aliRtc.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mideto.apptecher.R;
import com.makeramen.roundedimageview.RoundedImageView;

class MyViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout mSurfaceContainer;
    public RelativeLayout mMainLayout;
    public ImageView mMuteIcon;
    TextView tv;
    public RoundedImageView mHeadImg;
    public ImageView mIsTop;

    /**
     * Every id must exist in the inflated row layout; a missing one leaves its field null for
     * onBindViewHolder.
     */
    public MyViewHolder(View itemView) {
        super(itemView);
        mSurfaceContainer = itemView.findViewById(R.id.userlist_item_surface_container);
        mMainLayout = itemView.findViewById(R.id.userlist_item_layout);
        mMuteIcon = itemView.findViewById(R.id.img_mute);
        tv = (TextView) itemView.findViewById(R.id.name_tv);
        mHeadImg = itemView.findViewById(R.id.img_head);
        mIsTop = itemView.findViewById(R.id.netcloud_is_top);
    }
}
