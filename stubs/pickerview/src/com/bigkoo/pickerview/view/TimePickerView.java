// Stand-in for Android-PickerView's TimePickerView (not served here): year..second wheels kept inside the
// range; returnData() reports the picked date to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] NAMES = {"year", "month", "day", "hour", "min", "second"};

    private final NumberPicker[] wheels = new NumberPicker[6];
    private final int[] values = new int[6];
    private final int[] low = new int[6];
    private final int[] start;
    private final int[] end;

    public TimePickerView(PickerOptions options) {
        super(options);
        Calendar s = options.startDate;
        Calendar e = options.endDate;
        if (s == null) {
            s = Calendar.getInstance();
            s.set(1900, 0, 1, 0, 0, 0);
        }
        if (e == null) {
            e = Calendar.getInstance();
            e.set(2100, 11, 31, 23, 59, 59);
        }
        start = fieldsOf(s);
        end = fieldsOf(e);
        int[] date = fieldsOf(options.date != null ? options.date : Calendar.getInstance());
        for (int i = 0; i < 6; i++) {
            boolean shown = i < options.type.length && options.type[i];
            // A hidden hour, minute or second counts as 0; a hidden date part keeps the initial date's.
            values[i] = shown || i < 3 ? date[i] : 0;
            if (shown) {
                final int index = i;
                wheels[i] = wheel(NAMES[i], "timepicker");
                wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> {
                    values[index] = low[index] + newVal;
                    refresh();
                });
            } else {
                View v = findNamed(NAMES[i]);
                if (v != null) v.setVisibility(View.GONE);
            }
        }
        refresh();
        customLayout();
    }

    private static int[] fieldsOf(Calendar c) {
        int[] r = new int[6];
        for (int i = 0; i < 6; i++) r[i] = c.get(FIELDS[i]);
        return r;
    }

    /** Clamps each shown value into the range (given the values before it) and refills the wheels. */
    private void refresh() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 6; i++) {
            if (wheels[i] == null) continue;
            int lo;
            int hi;
            switch (i) {
                case 0: lo = start[0]; hi = end[0]; break;
                case 1: lo = 0; hi = 11; break;
                case 2:
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(values[0], values[1], 1);
                    lo = 1;
                    hi = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                    break;
                case 3: lo = 0; hi = 23; break;
                default: lo = 0; hi = 59; break;
            }
            if (atStart && i > 0) lo = Math.max(lo, start[i]);
            if (atEnd && i > 0) hi = Math.min(hi, end[i]);
            if (hi < lo) hi = lo;
            values[i] = Math.max(lo, Math.min(values[i], hi));
            atStart = atStart && values[i] == start[i];
            atEnd = atEnd && values[i] == end[i];
            low[i] = lo;
            String label = i < mPickerOptions.labels.length && mPickerOptions.labels[i] != null ? mPickerOptions.labels[i] : "";
            String[] labels = new String[hi - lo + 1];
            for (int v = lo; v <= hi; v++) {
                int shownValue = i == 1 ? v + 1 : v;
                labels[v - lo] = (i > 0 && shownValue < 10 ? "0" : "") + shownValue + label;
            }
            fill(wheels[i], labels, values[i] - lo);
        }
    }

    /** Fires the select listener with the date on the wheels. */
    public void returnData() {
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null) values[i] = low[i] + wheels[i].getValue();
        }
        refresh();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(values[0], values[1], values[2], values[3], values[4], values[5]);
        if (mPickerOptions.timeSelectListener != null) {
            // Hands over the whole custom layout as the view, where the library passes the view
            // that was clicked to confirm.
            mPickerOptions.timeSelectListener.onTimeSelect(c.getTime(), contentView);
        }
    }
}
