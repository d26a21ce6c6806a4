/*
 * Base class for parsed replies. parse records the raw reply and clears the success flag; for
 * non-empty input it sets the flag from the subclass parseBody, so isParseOK reflects only the
 * latest parse. parseExpires is a package helper that turns "year-month-day hour:minute:second"
 * text into epoch milliseconds.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import com.rennevik.tools.StringUtils;

import java.util.GregorianCalendar;

public abstract class AbstrResp {
    private static final String LOG_TAG = AbstrResp.class.getSimpleName();
    protected boolean mParseOK;
    protected String mRespStr;
    
    /*
     * 输入参数格式，sample ： "2015-03-31 11:08:59" 解析失败，返回0
     */
    static long parseExpires(String dataTime) {
        long value = 0l;
        if (dataTime == null || dataTime.length() == 0) {
            return value;
        }
        // Exactly one space must separate the date and the time, and each half needs exactly three
        // fields. Any other shape, an empty string or a non-numeric field returns 0.
        String[] dataTimeStrs = dataTime.split(" ");
        if (dataTimeStrs.length != 2) {
            return value;
        } else {
            String[] dateStrs = dataTimeStrs[0].split("-");
            String[] timeStrs = dataTimeStrs[1].split(":");
            if (dateStrs.length != 3 || timeStrs.length != 3) {
                return value;
            }
            try {
                GregorianCalendar calendar;
                Log.d(LOG_TAG, "expires_in str =" + dataTime);
                int year = Integer.parseInt(dateStrs[0]);
                int month = Integer.parseInt(dateStrs[1]);
                int day = Integer.parseInt(dateStrs[2]);
                int hour = Integer.parseInt(timeStrs[0]);
                int min = Integer.parseInt(timeStrs[1]);
                int second = Integer.parseInt(timeStrs[2]);
                // GregorianCalendar months are zero-based
                calendar = new GregorianCalendar(year, month - 1, day, hour, min, second);
                Log.d(LOG_TAG, "GregorianCalendar str =" + calendar.toString());
                // The calendar uses the device's default time zone, so the same text gives
                // different millisecond values in different zones.
                value = calendar.getTimeInMillis();
                return value;
            } catch (NumberFormatException e) {
                value = 0l;
            }
        }
        return value;

    }
    
    public boolean isParseOK() {
        return mParseOK;
    }
    
    public String getRawRespStr() {
        return mRespStr;
    }

    /*
     * 对Json字符串进行解析
     * @param respStr
     */
    public boolean parse(String respStr) {
        // The raw string is kept even when it is empty, and the flag is reset first so that a
        // failed parse never reports an earlier success.
        mRespStr = respStr;
        mParseOK = false;
        if (StringUtils.IsEmpty(respStr)) {
            return mParseOK;
        } else {
            mParseOK = parseBody(respStr);
            return mParseOK;
        }
    }
    
    protected abstract boolean parseBody(String respStr);

}
