// Stand-in for org.jaaksi.pickerview's TimePicker (not served here): date-time columns kept inside the
// range; 确定 reports the picked Date to OnTimeSelectListener.
package org.jaaksi.pickerview.picker;

import android.content.Context;

import org.jaaksi.pickerview.widget.PickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePicker extends BasePicker {
    public interface OnTimeSelectListener {
        void onTimeSelect(TimePicker picker, Date date);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final String[] LABELS = {"年", "月", "日", "时", "分"};

    private final OnTimeSelectListener listener;
    /** One column per set bit of type: 1 year, 2 month, 4 day, 8 hour, 16 minute. */
    private final PickerView<?>[] columns = new PickerView<?>[5];
    private final int[] values = new int[5];
    private final int[] low = new int[5];
    private int[] start;
    private int[] end;

    private TimePicker(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    private static int[] fieldsOf(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int[] r = new int[5];
        for (int i = 0; i < 5; i++) r[i] = c.get(FIELDS[i]);
        return r;
    }

    private void setUp(int type, long startMillis, long endMillis, long selected) {
        start = fieldsOf(startMillis);
        end = fieldsOf(endMillis);
        System.arraycopy(fieldsOf(Math.max(startMillis, Math.min(selected, endMillis))), 0, values, 0, 5);
        for (int i = 0; i < 5; i++) {
            if ((type & (1 << i)) == 0) continue;
            final int index = i;
            PickerView<Object> column = addColumn();
            column.setOnValueChangedListener((p, oldVal, newVal) -> {
                values[index] = low[index] + newVal;
                refresh();
            });
            columns[i] = column;
        }
        refresh();
    }

    /** Clamps every value into the range, given the values before it, and refills the columns. */
    private void refresh() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 5; i++) {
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
            if (atStart) lo = Math.max(lo, start[i]);
            if (atEnd) hi = Math.min(hi, end[i]);
            if (hi < lo) hi = lo;
            values[i] = Math.max(lo, Math.min(values[i], hi));
            atStart = atStart && values[i] == start[i];
            atEnd = atEnd && values[i] == end[i];
            low[i] = lo;
            PickerView<?> column = columns[i];
            if (column == null) continue;
            String[] labels = new String[hi - lo + 1];
            for (int v = lo; v <= hi; v++) {
                int shown = i == 1 ? v + 1 : v;
                labels[v - lo] = (i > 0 && shown < 10 ? "0" : "") + shown + LABELS[i];
            }
            column.setDisplayedValues(null);
            column.setMinValue(0);
            column.setMaxValue(labels.length - 1);
            column.setDisplayedValues(labels);
            column.setWrapSelectorWheel(false);
            column.setValue(values[i] - lo);
        }
    }

    @Override
    protected void onConfirm() {
        for (int i = 0; i < 5; i++) {
            if (columns[i] != null) values[i] = low[i] + columns[i].getValue();
        }
        refresh();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(values[0], values[1], values[2], values[3], values[4], 0);
        if (listener != null) listener.onTimeSelect(this, c.getTime());
    }

    public static class Builder {
        private final Context context;
        private final int type;
        private final OnTimeSelectListener listener;
        private Interceptor interceptor;
        private long startMillis = Long.MIN_VALUE;
        private long endMillis = Long.MIN_VALUE;
        private Long selected;

        /** type: the columns shown, a sum of 1 year, 2 month, 4 day, 8 hour, 16 minute (31 = all). */
        public Builder(Context context, int type, OnTimeSelectListener listener) {
            this.context = context;
            this.type = type;
            this.listener = listener;
        }

        public Builder setInterceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder setRangDate(long startMillis, long endMillis) {
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            return this;
        }

        public Builder setSelectedDate(long millis) {
            this.selected = millis;
            return this;
        }

        public TimePicker create() {
            long now = System.currentTimeMillis();
            long s = startMillis != Long.MIN_VALUE ? startMillis : now - 100L * 365 * 24 * 3600 * 1000;
            long e = endMillis != Long.MIN_VALUE ? endMillis : now + 100L * 365 * 24 * 3600 * 1000;
            if (e < s) e = s;
            TimePicker picker = new TimePicker(context, listener);
            picker.interceptor = interceptor;
            picker.setUp(type, s, e, selected != null ? selected : now);
            return picker;
        }
    }
}
