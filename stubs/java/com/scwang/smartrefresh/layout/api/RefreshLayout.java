/*
 * Stand-in for the SmartRefreshLayout library (1.x API), written for this project: the refresh
 * layout as the app's OnRefreshListener callbacks receive it.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    boolean isRefreshing();

    /** Ends the running refresh and hides its spinner. */
    void finishRefresh();

    /** Allows or forbids pulling to refresh. */
    void setEnableRefresh(boolean enable);
}
