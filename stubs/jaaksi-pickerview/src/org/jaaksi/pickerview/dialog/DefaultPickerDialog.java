// Stand-in for org.jaaksi.pickerview's DefaultPickerDialog (not served here): a bottom dialog with
// 取消 / title / 确定 above the picker's columns; 确定 reports the picked value.
package org.jaaksi.pickerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DefaultPickerDialog extends Dialog {
    private final TextView titleView;
    private final LinearLayout columns;
    private Runnable onConfirm;

    public DefaultPickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(context, "取消", dp);
        cancel.setOnClickListener(v -> dismiss());
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(16);
        TextView confirm = button(context, "确定", dp);
        confirm.setOnClickListener(v -> {
            if (onConfirm != null) onConfirm.run();
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirm);
        columns = new LinearLayout(context);
        columns.setGravity(Gravity.CENTER);
        root.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * dp));
        root.addView(columns, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView button(Context context, String text, float dp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(15);
        tv.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return tv;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /** Called by the picker: where its columns go, and what 确定 runs. */
    public void attach(View column, LinearLayout.LayoutParams params) {
        columns.addView(column, params);
    }

    public void setOnConfirm(Runnable action) {
        onConfirm = action;
    }
}
