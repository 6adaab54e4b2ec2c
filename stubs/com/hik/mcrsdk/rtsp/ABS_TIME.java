// Stand-in (stubs/, see README) for the RTSP client library with the camera or platform behind it (a device).
package com.hik.mcrsdk.rtsp;

/**
 * Stand-in for the RTSP client library's absolute time (a device's), written from the project's
 * callers: a local date and time to the second, months counted from 1.
 */
public class ABS_TIME {
    private int mYear, mMonth, mDay, mHour, mMinute, mSecond;

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public int getMonth() {
        return mMonth;
    }

    public void setMonth(int month) {
        mMonth = month;
    }

    public int getDay() {
        return mDay;
    }

    public void setDay(int day) {
        mDay = day;
    }

    public int getHour() {
        return mHour;
    }

    public void setHour(int hour) {
        mHour = hour;
    }

    public int getMinute() {
        return mMinute;
    }

    public void setMinute(int minute) {
        mMinute = minute;
    }

    public int getSecond() {
        return mSecond;
    }

    public void setSecond(int second) {
        mSecond = second;
    }
}
