// Stand-in for SmartRefreshLayout 1.x ClassicsHeader (not served here): a plain text line showing the refresh state.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * A centered TextView whose text alone follows the refresh state; unlike the library's header, it
 * shows no arrow, progress image or last-update time.
 */
public class ClassicsHeader extends TextView implements RefreshHeader {

    public ClassicsHeader(Context context) {
        super(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        setPadding(0, pad, 0, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#666666"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setText("下拉刷新");
    }

    @Override
    public void onStateChanged(RefreshLayout layout, int state) {
        switch (state) {
            case RefreshLayout.STATE_RELEASE_TO:
                setText("释放立即刷新");
                break;
            case RefreshLayout.STATE_WORKING:
                setText("正在刷新...");
                break;
            case RefreshLayout.STATE_FINISHED:
                setText("刷新完成");
                break;
            case RefreshLayout.STATE_FAILED:
                setText("刷新失败");
                break;
            default:
                setText("下拉刷新");
        }
    }
}
