/*
 * Lays pages out vertically with a PagerSnapHelper so every fling settles on exactly one page,
 * then reports that page to a VideoPlayAdapter. selectPage runs once after the first layout that
 * has children, and again whenever scrolling becomes idle. It remembers the last view it reported,
 * so an idle that ends on the same page does not report it twice.
 */
package com.mideto.apptecher.ShortVideo.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 竖直方向、一次滑动一页的视频列表：首次布局后和每次滑动停稳后，把停住的那一页交给 VideoPlayAdapter.onPageSelected
 */
public class VideoPlayRecyclerView extends RecyclerView {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private boolean laidOut;
    private View selectedView;

    public VideoPlayRecyclerView(Context context) {
        this(context, null);
    }

    public VideoPlayRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, VERTICAL, false));
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    selectPage();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Posted rather than called directly so the selection runs after this layout pass
        // completes; laidOut limits it to the first layout that has children.
        if (!laidOut && getChildCount() > 0) {
            laidOut = true;
            post(this::selectPage);
        }
    }

    // 停住的页与上次选中的不是同一页时才回调
    private void selectPage() {
        View view = snapHelper.findSnapView(getLayoutManager());
        if (view == null || view == selectedView || !(getAdapter() instanceof VideoPlayAdapter)) {
            return;
        }
        // A view that is being removed or is not yet bound has NO_POSITION and is skipped, leaving
        // selectedView unchanged.
        int position = getChildAdapterPosition(view);
        if (position != NO_POSITION) {
            selectedView = view;
            ((VideoPlayAdapter<?>) getAdapter()).onPageSelected(position, view);
        }
    }
}
