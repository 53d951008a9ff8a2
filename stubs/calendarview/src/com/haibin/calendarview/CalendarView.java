// Stand-in for com.haibin.calendarview's CalendarView (not served here): a month grid of days that marks
// scheme days, hands taps to the intercept listener, and pages months (arrows or a swipe).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarInterceptListener {
        /** True when the day may not be selected; a tap on it then goes to onCalendarInterceptClick. */
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    /**
     * Weeks here always start on Sunday and use these fixed labels. The library lets the week
     * start be configured and draws the labels in a separate week bar.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final int curYear;
    private final int curMonth;
    private final int curDay;
    /** The month shown, month 1-12. */
    private int year;
    private int month;
    private final Map<String, Calendar> schemes = new HashMap<>();
    private Calendar selected;
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarInterceptListener interceptListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private float downX;
    private float downY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        // The attributes are passed only to View. The library's CalendarView reads its own XML
        // attributes from them, such as the month view class, colours and week start, and none of
        // these take effect in this stub.
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
        java.util.Calendar today = java.util.Calendar.getInstance();
        curYear = today.get(java.util.Calendar.YEAR);
        curMonth = today.get(java.util.Calendar.MONTH) + 1;
        curDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        year = curYear;
        month = curMonth;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Today's year. */
    public int getCurYear() {
        return curYear;
    }

    /** Today's month, 1-12. */
    public int getCurMonth() {
        return curMonth;
    }

    public void scrollToPre() {
        page(-1);
    }

    public void scrollToNext() {
        page(1);
    }

    private void page(int delta) {
        int index = year * 12 + (month - 1) + delta;
        year = index / 12;
        month = index % 12 + 1;
        invalidate();
        if (monthChangeListener != null) monthChangeListener.onMonthChange(year, month);
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
    }

    /** Marks the given days (the map's values); replaces earlier marks. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) {
            for (Calendar c : schemeDates.values()) {
                if (c != null) schemes.put(c.toString(), c);
            }
        }
        invalidate();
    }

    public void setSelectStartCalendar(Calendar calendar) {
        selected = calendar;
        invalidate();
    }

    private Calendar dayOf(int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        c.scheme = schemes.containsKey(c.toString());
        return c;
    }

    private boolean intercepted(Calendar c) {
        return interceptListener != null && interceptListener.onCalendarIntercept(c);
    }

    /** Weekday (0 = Sunday) of the 1st, and the number of days of the shown month. */
    private int[] monthShape() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return new int[]{c.get(java.util.Calendar.DAY_OF_WEEK) - 1, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (7 * 44 * dp);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / 7f; // a weekday row, then six weeks
        paint.setTextSize(14 * dp);
        float baseline = cellH / 2 - (paint.descent() + paint.ascent()) / 2;
        paint.setColor(0xFF999999);
        for (int i = 0; i < 7; i++) canvas.drawText(WEEK[i], cellW * (i + 0.5f), baseline, paint);
        int[] shape = monthShape();
        // Only the days of the shown month are drawn, and the other cells stay blank. The library
        // by default also fills those cells with days of the neighbouring months.
        for (int day = 1; day <= shape[1]; day++) {
            int cell = shape[0] + day - 1;
            float cx = cellW * (cell % 7 + 0.5f);
            float top = cellH * (cell / 7 + 1);
            Calendar c = dayOf(day);
            boolean isSelected = selected != null && c.toString().equals(selected.toString()) && !intercepted(c);
            if (isSelected) {
                paint.setColor(0xFF3F7FFF);
                canvas.drawCircle(cx, top + cellH / 2, Math.min(cellW, cellH) * 0.4f, paint);
            }
            if (c.hasScheme()) {
                paint.setColor(0xFFFF6A00);
                canvas.drawCircle(cx, top + cellH * 0.82f, 2.5f * dp, paint);
            }
            boolean today = year == curYear && month == curMonth && day == curDay;
            paint.setColor(isSelected ? 0xFFFFFFFF : today ? 0xFF3F7FFF : 0xFF333333);
            canvas.drawText(String.valueOf(day), cx, top + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > 60 * dp && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    page(dx < 0 ? 1 : -1);
                } else {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    /** A tap on a day: an intercepted day goes to onCalendarInterceptClick, any other is selected. */
    private void tap(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) return;
        int col = (int) (x / (getWidth() / 7f));
        int row = (int) (y / (getHeight() / 7f)) - 1;
        if (row < 0 || col < 0 || col > 6) return;
        int[] shape = monthShape();
        int day = row * 7 + col - shape[0] + 1;
        if (day < 1 || day > shape[1]) return;
        performClick();
        Calendar c = dayOf(day);
        if (intercepted(c)) {
            interceptListener.onCalendarInterceptClick(c, true);
            return;
        }
        selected = c;
        invalidate();
    }
}
