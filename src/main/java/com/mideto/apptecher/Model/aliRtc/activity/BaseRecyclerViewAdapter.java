/*
 * Base adapter for RTC user lists plus a grid divider decoration: getItemOffsets reserves the
 * divider's intrinsic width to the right of each item and its intrinsic height below it, and
 * onDraw paints the one Drawable into those gaps by resetting its bounds for every child.
 */
package com.mideto.apptecher.Model.aliRtc.activity;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RTC 用户列表适配器的基类，附带网格分隔线
 */
public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * 在每个格子的右侧和下方画出分隔线
     */
    public static class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
        private final Drawable mDivider;

        public DividerGridItemDecoration(Drawable divider) {
            mDivider = divider;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int right = child.getRight();
                int bottom = child.getBottom();
                // The bottom line runs past the right edge by the divider width, so it also fills
                // the corner where the right and bottom lines meet.
                mDivider.setBounds(child.getLeft(), bottom, right + mDivider.getIntrinsicWidth(), bottom + mDivider.getIntrinsicHeight());
                mDivider.draw(c);
                mDivider.setBounds(right, child.getTop(), right + mDivider.getIntrinsicWidth(), bottom);
                mDivider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
        }
    }
}
