/*
 * Formats message and notification times as short Chinese labels. A same-day time shows a
 * period-of-day word plus HH:mm, and yesterday adds a prefix. Older dates in the current year show
 * month and day, and other years show the full date. getChatMsgDate does the work.
 * getNotificationDate calls it with no previous message, so it always gets a label. formatDateTime
 * is a simpler variant without period words. The two SimpleDateFormat wrappers format and parse
 * with any given pattern.
 */
package com.jh.contact.util;

import com.jh.common.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 通讯录设置消息时间的util
 * 
 *
 */
public class DateUtil {
    private static final String FORENOON = "上午";
    private static final String MORNING = "早上";
    private static final String WEEHOURS = "凌晨";
    private static final String MIDDAY = "中午";
    private static final String AFTERNOON = "下午";
    private static final String EVENING = "晚上";

    private static final String YESTERDAY = "昨天";

    private static final String patternMonth = "MM月dd日";
    private static final String patternYear = "yyyy年MM月dd日";
    /**
     * 24 * 3600 * 1000 is 86,400,000 ms, which fits in int before widening to long.
     */
    private static final long DAY = 24 * 3600 * 1000;
    private static final long time_1m = 1 * 60 * 1000;// 一分钟

    /**
     * Returns an empty string when the previous message is less than a minute older than the
     * current one, so a chat shows times only at gaps. A negative interval, where the current
     * message is older, also counts as under a minute.
     */
    public static String getChatMsgDate(Date lastMsgTime, Date cuurentMsgTime) {

        Date date = new Date();
        // One calendar day before now. It is used to tell yesterday from other days in the same
        // month.
        Calendar lastday = new GregorianCalendar();
        lastday.add(Calendar.DATE, -1);

        String msgTime = "";
        long interval = 0L;
        if (lastMsgTime != null) {
            interval = cuurentMsgTime.getTime() - lastMsgTime.getTime();
        }
        if (lastMsgTime != null && interval < time_1m) {// 如果两条消息间隔小于一分钟，则不需要知道它们的具体时间
            msgTime = "";
        } else {
            // Whole days between now and the message, truncated: 23 hours gives 0 and 30 hours
            // gives 1. Example: a message at 23:00 viewed at 08:00 the next day gives 0, matches
            // lastday, and gets the yesterday prefix.
            int day = (int) ((date.getTime() - cuurentMsgTime.getTime()) / DAY);// 计算相差多少天，来确定今天或昨天
            if (date.getYear() == cuurentMsgTime.getYear()) {
                if (date.getMonth() == cuurentMsgTime.getMonth()) {
                    if (cuurentMsgTime.getDate() == date.getDate()) {
                        msgTime = getHoursAndMinutes(cuurentMsgTime.getHours(), cuurentMsgTime.getMinutes());
                    } else if (day >= 0 && day < 2 && cuurentMsgTime.getDate() == lastday.get(Calendar.DATE)) {
                        msgTime = YESTERDAY + getHoursAndMinutes(cuurentMsgTime.getHours(), cuurentMsgTime.getMinutes());
                    } else {
                        msgTime = DateUtils.getDateToString(patternMonth, cuurentMsgTime)
                                + getHoursAndMinutes(cuurentMsgTime.getHours(), cuurentMsgTime.getMinutes());
                    }
                } else {
                    msgTime = DateUtils.getDateToString(patternMonth, cuurentMsgTime)
                            + getHoursAndMinutes(cuurentMsgTime.getHours(), cuurentMsgTime.getMinutes());

                }
            } else {
                msgTime = DateUtils.getDateToString(patternYear, cuurentMsgTime)
                        + getHoursAndMinutes(cuurentMsgTime.getHours(), cuurentMsgTime.getMinutes());
            }
        }
        return msgTime;
    }

    /**
     * Maps the 24-hour hour to a period word: 0–5, 6–8, 9–10, 11–12 and 13–17 each have their own
     * word, and anything else gets the evening word.
     */
    private static String getPeriodOfDay(int hours) {
        String dt = "";
        if (hours >= 0 && hours < 6) {
            dt = WEEHOURS;
        } else if (hours >= 6 && hours < 9) {
            dt = MORNING;
        } else if (hours >= 6 && hours < 9) {
            dt = WEEHOURS;
        } else if (hours >= 9 && hours < 11) {
            dt = FORENOON;
        } else if (hours >= 11 && hours < 13) {
            dt = MIDDAY;
        } else if (hours >= 13 && hours < 18) {
            dt = AFTERNOON;
        } else {
            dt = EVENING;
        }
        return dt;
    }

    private static String getHoursAndMinutes(int hours, int Minutes) {
        // Example: hours 9 and minutes 5 give the forenoon word followed by "09:05". The hour
        // stays in 24-hour form.
        return getPeriodOfDay(hours) + getLessThan10(hours) + ":" + getLessThan10(Minutes);
    }

    public static String getNotificationDate(Date notifyTime) {
        return getChatMsgDate(null, notifyTime);
    }

    private static String getLessThan10(int timeNumber) {
        String num = "";
        if (timeNumber < 10) {
            num = "0" + timeNumber;
        } else {
            num = "" + timeNumber;
        }
        return num;
    }

    /**
     * 指定格式化日期字符串
     */
    public static String SimpleDateFormat(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * 指定格式化日期字符串
     */
    public static Date SimpleDateFormatToDate(String pattern, String str) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Throws ParseException when str does not fit the pattern. A new formatter is built on
        // each call, so no formatter instance is shared between callers.
        return format.parse(str);
    }

    /**
     * <p>
     * 描述: 按一种规则格式化时间
     * 
     * @param timestamp 时间
     * @return String 时间的字符串格式
     */
    public static String formatDateTime(Date timestamp) {
        String tmpDate = null;
        String shortTempDate = null;
        String shortTempMonthDate = null;
        String shortTempYearDate = null;
        shortTempDate = DateUtils.getDateToString("HH:mm", timestamp);
        shortTempMonthDate = DateUtils.getDateToString("MM月dd日", timestamp);
        shortTempYearDate = DateUtils.getDateToString("yyyy年MM月dd日", timestamp);
        Date now = new Date();
        // Compares year, month and day-of-month against now. Today shows HH:mm, other days this
        // year MM月dd日, and other years yyyy年MM月dd日, with no yesterday label.
        if (timestamp.getYear() == now.getYear()) {
            if (timestamp.getMonth() == now.getMonth() && timestamp.getDate() == now.getDate()) {
                tmpDate = shortTempDate;
            } else {
                tmpDate = shortTempMonthDate;
            }
        } else {
            tmpDate = shortTempYearDate;
        }
        return tmpDate;
    }
}
