package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x: only the members this app calls.
 */
public interface RefreshLayout {

    /**
     * These methods return nothing here, unlike SmartRefreshLayout, whose RefreshLayout methods
     * return the layout for chaining.
     */
    void setRefreshHeader(ClassicsHeader header);

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    /**
     * Starts a refresh as a pull down would, unless one is already running.
     */
    void autoRefresh();

    void finishRefresh(boolean success);

    void finishLoadMore(boolean success);

    /**
     * Ends loading more; pulling up loads nothing more until the next refresh.
     */
    void finishLoadMoreWithNoMoreData();
}
