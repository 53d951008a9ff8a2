// Stand-in for SmartRefreshLayout 1.x api.RefreshLayout (not served here): what callers and header creators use.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    /** States passed to a header's or footer's onStateChanged. */
    int STATE_NONE = 0;
    int STATE_PULLING = 1;
    int STATE_RELEASE_TO = 2;
    int STATE_WORKING = 3;
    int STATE_FINISHED = 4;
    int STATE_FAILED = 5;
    int STATE_NO_MORE = 6;

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setDisableContentWhenRefresh(boolean disable);

    /** Starts a refresh as a pull would; false if refresh is off or the layout is busy. */
    boolean autoRefresh();

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishRefreshWithNoMoreData();

    RefreshLayout finishLoadMore(boolean success);

    RefreshLayout finishLoadMoreWithNoMoreData();
}
