// Stand-in for SmartRefreshLayout 1.x ClassicsFooter (not served here): a plain text line showing the load-more state.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * A centered TextView whose text alone follows the load-more state; the library's footer also
 * shows arrow and progress images.
 */
public class ClassicsFooter extends TextView implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(0, pad, 0, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#666666"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setText("上拉加载更多");
    }

    /** Size in dp of the icons beside the text (this plain footer draws only compound drawables). */
    public ClassicsFooter setDrawableSize(float size) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
        // Resizes only compound drawables already set here; the library's method sizes its arrow
        // and progress images instead.
        Drawable[] drawables = getCompoundDrawablesRelative();
        for (Drawable d : drawables) {
            if (d != null) d.setBounds(0, 0, px, px);
        }
        setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3]);
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout layout, int state) {
        switch (state) {
            case RefreshLayout.STATE_RELEASE_TO:
                setText("释放立即加载");
                break;
            case RefreshLayout.STATE_WORKING:
                setText("正在加载...");
                break;
            case RefreshLayout.STATE_FINISHED:
                setText("加载完成");
                break;
            case RefreshLayout.STATE_FAILED:
                setText("加载失败");
                break;
            case RefreshLayout.STATE_NO_MORE:
                setText("没有更多数据了");
                break;
            default:
                setText("上拉加载更多");
        }
    }
}
