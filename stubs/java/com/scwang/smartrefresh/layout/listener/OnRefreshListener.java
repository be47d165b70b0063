/*
 * Stand-in for the SmartRefreshLayout library (1.x API), written for this project: the callback
 * for a user's pull to refresh.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    /** Called on the main thread when the user has pulled far enough to refresh. */
    void onRefresh(RefreshLayout refreshlayout);
}
