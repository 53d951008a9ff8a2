// Stand-in for SmartRefreshLayout 1.x api.RefreshFooter (not served here): a view shown below the content.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
    /** state is one of RefreshLayout.STATE_*. */
    void onStateChanged(RefreshLayout layout, int state);
}
