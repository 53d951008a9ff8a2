// Stand-in for com.haibin.calendarview's Calendar (not served here): one day (month 1-12) and whether it carries a scheme mark.
package com.haibin.calendarview;

import java.io.Serializable;

public class Calendar implements Serializable {
    private int year;
    private int month;
    private int day;
    /** Set by CalendarView for the days given to setSchemeDate. */
    boolean scheme;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean hasScheme() {
        return scheme;
    }

    /** yyyyMMdd, e.g. 20240305; equal days give equal strings. */
    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }
}
