/*
 * With no header set, a pull shows nothing here, unlike SmartRefreshLayout, which falls back to a
 * default header; loading more never shows a footer here either, unlike the library's default
 * footer.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x: only the members this app calls. Holds the content (its
 * last child) below the header. Pulling down while the content is at its top, further than the
 * header is tall, and releasing starts a refresh; pulling up the same way while the content is
 * at its end starts loading more. Only one of the two runs at a time, until its finish call.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private ClassicsHeader header;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;

    private final int touchSlop;
    private final int pullDistance;
    private float downY;
    /**
     * 1 while pulling down for a refresh, -1 while pulling up for more, 0 otherwise.
     */
    private int pull;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setRefreshHeader(ClassicsHeader header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, pullDistance));
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    @Override
    public void autoRefresh() {
        if (refreshing || loading) {
            return;
        }
        refreshing = true;
        noMoreData = false;
        showHeader(ClassicsHeader.REFRESH_HEADER_REFRESHING);
        // With no refresh listener set, this call throws here, unlike SmartRefreshLayout, which
        // finishes such a refresh by itself after a delay.
        refreshListener.onRefresh(this);
    }

    @Override
    public void finishRefresh(boolean success) {
        refreshing = false;
        showHeader(success ? ClassicsHeader.REFRESH_HEADER_FINISH : ClassicsHeader.REFRESH_HEADER_FAILED);
        postDelayed(() -> {
            if (header != null && !refreshing && pull != 1) {
                header.setVisibility(GONE);
            }
        }, 500);
    }

    @Override
    public void finishLoadMore(boolean success) {
        loading = false;
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
    }

    private void showHeader(String text) {
        if (header != null) {
            header.setText(text);
            header.setVisibility(VISIBLE);
        }
    }

    /**
     * Which pull a move of dy pixels from the touch-down point may start.
     */
    private int pullFor(float dy) {
        View content = getChildAt(getChildCount() - 1);
        if (refreshing || loading) {
            return 0;
        }
        if (dy > touchSlop && enableRefresh && refreshListener != null && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -touchSlop && enableLoadMore && !noMoreData && loadMoreListener != null
                && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == 0) {
            pull = pullFor(ev.getY() - downY);
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) {
                    pull = pullFor(dy);
                }
                // The content stays still while being pulled here, unlike SmartRefreshLayout,
                // which moves the content and the header along with the finger.
                if (pull == 1) {
                    showHeader(dy >= pullDistance ? ClassicsHeader.REFRESH_HEADER_RELEASE
                            : ClassicsHeader.REFRESH_HEADER_PULLING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int released = pull;
                pull = 0;
                boolean far = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= pullDistance;
                if (released == 1 && far) {
                    autoRefresh();
                } else if (released == -1 && far) {
                    loading = true;
                    loadMoreListener.onLoadMore(this);
                } else if (released == 1 && header != null) {
                    header.setVisibility(GONE);
                }
                break;
        }
        return true;
    }
}
