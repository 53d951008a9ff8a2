// Stand-in for Android-PickerView's BasePickerView (not served here): shows the custom layout as a bottom
// sheet over the decor view, with NumberPicker wheels put into the layout's wheel ids.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePickerView {
    protected final Context context;
    protected final PickerOptions mPickerOptions;
    /** Dim layer over the screen; a tap on it closes the picker. */
    private final FrameLayout overlay;
    /** The inflated custom layout, handed to CustomListener. */
    protected final View contentView;
    /** Views of the custom layout by id name (e.g. "options1", "year"). */
    private final Map<String, View> named = new HashMap<>();
    private LinearLayout wheelRow;

    protected BasePickerView(PickerOptions options) {
        this.context = options.context;
        this.mPickerOptions = options;
        overlay = new FrameLayout(context);
        overlay.setBackgroundColor(0x60000000);
        overlay.setOnClickListener(v -> dismiss());
        if (options.layoutRes != 0) {
            contentView = LayoutInflater.from(context).inflate(options.layoutRes, overlay, false);
        } else {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            contentView = box;
        }
        if (contentView.getBackground() == null) contentView.setBackgroundColor(Color.WHITE);
        contentView.setClickable(true); // taps on the sheet itself do not close it
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        overlay.addView(contentView, new FrameLayout.LayoutParams(
                lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT,
                lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        collect(contentView);
    }

    /** Runs the caller's CustomListener; subclasses call it once their wheels are in place. */
    protected void customLayout() {
        if (mPickerOptions.customListener != null) mPickerOptions.customListener.customLayout(contentView);
    }

    private void collect(View v) {
        int id = v.getId();
        if (id != View.NO_ID && (id >>> 24) != 0) {
            try {
                named.put(context.getResources().getResourceEntryName(id), v);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i));
        }
    }

    protected View findNamed(String name) {
        return named.get(name);
    }

    /**
     * The wheel for the id name: the NumberPicker itself if the layout has one there, a NumberPicker put
     * into the container (or in place of the plain view) of that id, or a new one in the row named
     * {@code rowName} (or at the end of the layout).
     */
    protected NumberPicker wheel(String name, String rowName) {
        View v = named.get(name);
        if (v instanceof NumberPicker) return style((NumberPicker) v);
        NumberPicker np = style(new NumberPicker(context));
        if (v instanceof ViewGroup) {
            ((ViewGroup) v).addView(np, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (v != null && v.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v.getParent();
            int index = parent.indexOfChild(v);
            parent.removeView(v);
            np.setId(v.getId());
            parent.addView(np, index, v.getLayoutParams());
        } else {
            row(rowName).addView(np, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return np;
    }

    private LinearLayout row(String rowName) {
        if (wheelRow != null) return wheelRow;
        wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setGravity(Gravity.CENTER);
        View container = named.get(rowName);
        ViewGroup parent = container instanceof ViewGroup ? (ViewGroup) container : (ViewGroup) contentView;
        parent.addView(wheelRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return wheelRow;
    }

    private NumberPicker style(NumberPicker np) {
        np.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= 29) {
            np.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    mPickerOptions.textSizeContent, context.getResources().getDisplayMetrics()));
            np.setTextColor(mPickerOptions.textColorCenter);
            if (mPickerOptions.dividerColor == 0) np.setSelectionDividerHeight(0);
        }
        return np;
    }

    /** Puts the labels on the wheel (row i shows labels[i]) and selects row {@code selected}, clamped. */
    protected static void fill(NumberPicker np, String[] labels, int selected) {
        if (labels.length == 0) labels = new String[]{""};
        np.setDisplayedValues(null);
        np.setMinValue(0);
        np.setMaxValue(labels.length - 1);
        np.setDisplayedValues(labels);
        np.setWrapSelectorWheel(false);
        np.setValue(Math.max(0, Math.min(selected, labels.length - 1)));
    }

    public void show() {
        if (isShowing()) return;
        ViewGroup decor = mPickerOptions.decorView;
        if (decor == null && context instanceof Activity) {
            decor = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        }
        if (decor != null) {
            decor.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public boolean isShowing() {
        return overlay.getParent() != null;
    }

    public void dismiss() {
        if (overlay.getParent() instanceof ViewGroup) ((ViewGroup) overlay.getParent()).removeView(overlay);
    }
}
