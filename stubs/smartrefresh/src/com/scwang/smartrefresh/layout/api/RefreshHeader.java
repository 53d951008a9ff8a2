// Stand-in for SmartRefreshLayout 1.x api.RefreshHeader (not served here): a view shown above the content.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
    /** state is one of RefreshLayout.STATE_*. */
    void onStateChanged(RefreshLayout layout, int state);
}
