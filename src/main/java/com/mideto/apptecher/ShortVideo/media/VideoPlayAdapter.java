package com.mideto.apptecher.ShortVideo.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 整页滑动的视频列表适配器，页面停稳后由 VideoPlayRecyclerView 回调 onPageSelected
 */
public abstract class VideoPlayAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** position 页停稳在屏幕上，view 是它的页面 */
    public abstract void onPageSelected(int position, View view);
}
