/*
 * Converts between epoch milliseconds, Date objects, display strings and whole day numbers, always
 * relative to the device's default time zone. Two formatting families exist: formatUnixTime and
 * the formatGMTUnixTime methods add the zone's raw offset before formatting, while formatUnixTime1
 * formats the instant unchanged, so callers must pick the one that matches whether their value has
 * already had the offset removed. The day-number helpers divide offset-shifted milliseconds by the
 * length of a day, and formatToWeek and formatToDay reverse that by multiplying back and
 * subtracting the offset. Durations (getCountDown, formatUnixMinute) are printed in UTC instead, so
 * no zone shifts them. Every call builds its own SimpleDateFormat or Calendar, so no state is
 * shared between calls.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;

import com.calmenia.biblevip.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateStampUtils {

    /**
     * Together these three give the day length used for day numbers: 1000 * 60 * 60 * 24 =
     * 86,400,000 ms, which still fits in an int.
     */
    private static final int TIME_MILLISECONDS = 1000;
    private static final int TIME_NUMBERS = 60;
    private static final int TIME_HOURSES = 24;
    private static final String FORMAT_MONTH_DAY = "MM/dd";
    private static final String FORMAT_YEAR = "yyyy";
    private static final String FORMAT_MONTH = "MM";
    private static final String FORMAT_DAY = "dd";
    /**
     * 时间格式化
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    public final static String FORMAT_NO_YEAR = "MM-dd HH:mm";
    /**
     * 时间标准化 时间格式化 到分钟
     */
    private static final String FORMAT2 = "yyyyMMddHHmm";
    private static final String FORMAT_TIME = "HH:mm:ss";
    private static final String FORMAT_TIME_2 = "HH:mm";
    /**
     * The Chinese characters are not pattern letters, so SimpleDateFormat copies them into the
     * output as literal text around the hour, minute and second fields.
     */
    private static final String FORMAT_TIME_3 = "HH小时mm分ss秒";
    public static final String FORMAT_DATE = "yyyy-MM-dd";
    /**
     * The embedded newlines make the output three lines: year, then month/day, then hour:minute.
     */
    private static final String FORMAT_NOTE = "yyyy\nMM/dd\nHH:mm";
    /**
     * Used by formatUnixMinute for values of one hour or less.
     */
    private static final String FORMAT_SECOND = "mm:ss";

    /**
     * 得到默认时区
     *
     * @return
     */
    public static TimeZone getTimeZone() {
        // Read again on every call, so a change of device zone applies to the next call;
        // getRawOffset is the standard offset and leaves daylight saving out.
        return TimeZone.getDefault();
    }

    /**
     * 转换成 date
     *
     * @param source
     * @return
     */
    public static Date parseDate(String source) {
        // Expects text such as "yyyy-MM-dd HH:mm"; on a mismatch the two-argument overload returns
        // null.
        return parseDate(source, FORMAT);
    }

    /**
     * 得到日期
     *
     * @param source
     * @param format
     * @return
     */
    public static Date parseDate(String source, String format) {
        // The text is read as a local time in the default zone; parse reads from the start of the
        // string and may leave trailing text unused.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        try {
            return dateFormat.parse(source);
        } catch (ParseException ex) {
            // Parse failures are only printed, and the method falls through to return null.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 获取相对时间 天
     *
     * @return
     */
    public static long absDayTime() {
        // Adding the raw offset moves the day boundary from UTC midnight to local midnight. With a
        // +8 h offset (28,800,000 ms), a moment 72,000,000 ms into a UTC day becomes 100,800,000
        // and so counts in the next day number, matching the local clock.
        long time = (System.currentTimeMillis() + getTimeZone().getRawOffset());
        // 时间取整 排除时分秒
        return time / (TIME_MILLISECONDS * TIME_NUMBERS * TIME_NUMBERS * TIME_HOURSES);
    }

    /**
     * @param time 有时区的时间
     * @return 相对时间天数
     */
    public static long absDayTime(long time) {
        // 时间取整 排除时分秒
        return time / (TIME_MILLISECONDS * TIME_NUMBERS * TIME_NUMBERS * TIME_HOURSES);
    }

    /**
     * Computes the same local day number as absDayTime().
     */
    public static long dayTime() {
        long time = (System.currentTimeMillis() + getTimeZone().getRawOffset());
        return time / (TIME_MILLISECONDS * TIME_NUMBERS * TIME_NUMBERS * TIME_HOURSES);
    }

    /**
     * 得到format_1 格式化时间
     *
     * @param time
     * @return
     */
    public static String formatTime(Date time) {
        // The Date is already an instant, so no offset is added; it is printed in the default
        // zone.
        return formatDate(time, FORMAT);
    }

    /**
     * 得到format_date格式化日期
     *
     * @param date
     * @return
     */
    public static String formatDate(Date date) {
        return formatDate(date, FORMAT_DATE);
    }

    /**
     * 格式化日期
     *
     * @param date
     * @param format
     * @return
     */
    public static String formatDate(Date date, String format) {
        // A new formatter per call keeps SimpleDateFormat, which holds mutable parse and format
        // state, from being shared between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    /**
     * 得到format_1 格式化时间
     *
     * @param time  时间戳
     * @return yyyy-MM-dd HH:mm
     */
    public static String formatUnixTime(long time) {
        return formatUnixTime(time, FORMAT);
    }

    /**
     * @param time unix时间
     * @return yyyy\nMM/dd\nHH:mm
     */
    public static String formateNote(long time) {
        // Formats the instant unchanged, with no offset added, into the three-line note layout.
        return formatUnixTime1(time, FORMAT_NOTE);
    }

    /**
     * @param time unix时间
     * @return HH:mm
     */
    public static String formatUnixTime4(long time) {
        return formatUnixTime1(time, FORMAT_TIME_2);
    }
    /**
     * 得到format_1 格式化时间
     *
     * @param time
     *            时间戳
     * @param format
     *            格式化样式
     * @return yyyy-MM-dd HH:mm(默认)
     */
    public static String formatUnixTime(long time, String format) {
        // The formatter prints in the default zone, and the added raw offset cancels the
        // subtraction done by getGMTUnixTime; for t' = getGMTUnixTime(t), formatUnixTime(t', f)
        // prints the same fields as formatting t locally.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(time + getTimeZone().getRawOffset());
    }

    /**
     * 得到format_1 格式化时间
     *
     * @param time
     *            时间戳
     * @return yyyy-MM-dd HH:mm
     */
    public static String formatUnixTime1(long time) {
        return formatUnixTime1(time, FORMAT);
    }

    /**
     *
     * @param time 时间戳
     * @return yyyyMMddHHmm格式时间
     */
    public static String formatUnixTime0(long time){
        // The output is a compact 12-digit string such as year, month, day, hour and minute run
        // together, which suits ordering or keys.
        return formatUnixTime1(time,FORMAT2);
    }

    public static String formatUnixTime2(long time){
        return formatUnixTime1(time,FORMAT_DATE);
    }

    public static String formatUnixTime3(long time){return formatUnixTime1(time,FORMAT_MONTH_DAY);}

    /**
     * Uses the current wall clock in the default zone, not a day number.
     */
    public static String getMonthAgo()
    {
        SimpleDateFormat simple=new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Calendar.add clamps the day to the target month's length, so the 31st of a month whose
        // previous month has 30 days gives the 30th.
        c.add(Calendar.MONTH, -1);
        return simple.format(c.getTime());
    }

    public static String formatUnixMinute(long time) {
        // The threshold is 3,600,000 ms, one hour. Values above it show hours; otherwise mm:ss is
        // used. For example, 90,000 ms prints as "01:30" in any zone, because the value is
        // formatted as a duration; a negative value prints as "00:00".
        if (time > 1000 * 60 * 60) {
            return formatDuration(time, FORMAT_TIME);
        }
        return formatDuration(Math.max(time, 0), FORMAT_SECOND);
    }

    /**
     * Formats a duration, not a moment: in UTC its hours, minutes and seconds are its own, whatever
     * the device's zone.
     */
    private static String formatDuration(long time, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(time);
    }
    /**
     * 直接格式化 不用加上时区偏移。
     * @param time 时间
     * @param format 格式化
     * @return 时间
     */
    public static String formatUnixTime1(long time, String format) {
        // Negative input is clamped, so any negative value prints as the epoch instant.
        if (time < 0) {
            time = 0;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(time);
    }

    /**
     * 按照本地时区格式化时间
     * @param time
     * @return 星期几
     */
    public static int formatToWeek(long time){
        // Expects a local day number such as absDayTime returns: multiplying by 86,400,000 gives
        // the offset-shifted start of that day, and subtracting the raw offset gives the real
        // instant of local midnight. DAY_OF_WEEK then returns 1 (SUNDAY) through 7 (SATURDAY).
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time*86400000-getTimeZone().getRawOffset());
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
    public static String formatToDay(Context context,long time){
        // Takes a local day number like formatToWeek, prints it as yyyy-MM-dd and appends a
        // weekday name from resources with no separator; context must be non-null for getString.
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE);
        long rawOffset = getTimeZone().getRawOffset();
        String returnStr = "";
        returnStr = dateFormat.format(time * 86400000 - rawOffset);
        try {
            Calendar calendar = Calendar.getInstance();

            // 取前一天的星期, 再后移一天得到当天的星期
            calendar.setTimeInMillis((time - 1) * 86400000 - rawOffset);
            // Each case names the day after the one read, so the previous day being SUNDAY yields
            // the Monday string, and the appended name is the weekday of the requested day itself.
            switch (calendar.get(Calendar.DAY_OF_WEEK)){
                case Calendar.SUNDAY:
                    returnStr+=context.getString(R.string.monday);
                    break;
                case Calendar.MONDAY:
                    returnStr+=context.getString(R.string.tuesday);
                    break;
                case Calendar.TUESDAY:
                    returnStr+=context.getString(R.string.wednesday);
                    break;
                case Calendar.WEDNESDAY:
                    returnStr+=context.getString(R.string.thursday);
                    break;
                case Calendar.THURSDAY:
                    returnStr+=context.getString(R.string.friday);
                    break;
                case Calendar.FRIDAY:
                    returnStr+=context.getString(R.string.saturday);
                    break;
                case Calendar.SATURDAY:
                    returnStr+=context.getString(R.string.sunday);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return returnStr;
    }
    /**
     * Unlike formatToDay, this takes real epoch milliseconds and reads the weekday in the default
     * zone.
     */
    public static String formatDailyWeek(long time){
        String returnStr = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            // Only the ISO codes "EN" and "MM" get the upper-case English names; every other code
            // gets the Chinese names.
            if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("EN")||LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("MM")){
                switch (calendar.get(Calendar.DAY_OF_WEEK)){
                    case Calendar.MONDAY:
                        returnStr="MONDAY";
                        break;
                    case Calendar.TUESDAY:
                        returnStr="TUESDAY";
                        break;
                    case Calendar.WEDNESDAY:
                        returnStr="WEDNESDAY";
                        break;
                    case Calendar.THURSDAY:
                        returnStr="THURSDAY";
                        break;
                    case Calendar.FRIDAY:
                        returnStr="FRIDAY";
                        break;
                    case Calendar.SATURDAY:
                        returnStr="SATURDAY";
                        break;
                    case Calendar.SUNDAY:
                        returnStr="SUNDAY";
                        break;
                }
            }else {
                switch (calendar.get(Calendar.DAY_OF_WEEK)){
                    case Calendar.MONDAY:
                        returnStr="星期一";
                        break;
                    case Calendar.TUESDAY:
                        returnStr="星期二";
                        break;
                    case Calendar.WEDNESDAY:
                        returnStr="星期三";
                        break;
                    case Calendar.THURSDAY:
                        returnStr="星期四";
                        break;
                    case Calendar.FRIDAY:
                        returnStr="星期五";
                        break;
                    case Calendar.SATURDAY:
                        returnStr="星期六";
                        break;
                    case Calendar.SUNDAY:
                        returnStr="星期天";
                        break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return returnStr;
    }
    /**
     * 获取年 unix时间
     *
     * @param time
     * @return
     */
    public static int formatUnixTimeYear(long time) {
        // Reads the year from the instant unchanged, as formatUnixTime1 does, and parses the
        // digits back to an int.
        return Integer.parseInt(formatUnixTime1(time, FORMAT_YEAR));
    }

    /**
     * 获取月 unix时间
     *
     * @param time
     * @return
     */
    public static int formatUnixTimeMonth(long time) {
        // Returns 1–12 from the MM pattern, unlike the 0-based Calendar.MONTH.
        return Integer.parseInt(formatUnixTime1(time, FORMAT_MONTH));
    }

    /**
     * 返回天
     *
     * @param time
     * @return
     */
    public static int formatUnixTimeDay(long time) {
        // Returns the day of month, 1–31.
        return Integer.parseInt(formatUnixTime1(time, FORMAT_DAY));
    }

    /**
     * 得到format_1 格式化时间
     *
     * @param time
     *            时间戳
     * @return yyyy-MM-dd HH:mm
     */
    public static String formatGMTUnixTime(long time) {
        // Same computation as formatUnixTime(long): the raw offset is added before formatting.
        return formatGMTUnixTime(time, FORMAT);
    }

    /**
     * 得到format_date 格式化时间
     *
     * @param time
     *            时间戳
     * @return "yyyy-MM-dd"
     */
    public static String formatGMTUnixTime1(long time) {
        return formatGMTUnixTime(time, FORMAT_DATE);
    }

    /**
     * 获取年 unix时间
     *
     * @param time
     * @return
     */
    public static int formatGMTUnixTimeYear(long time) {
        // Like formatUnixTimeYear, but the raw offset is added first, so the input should be a
        // value that had the offset removed.
        return Integer.parseInt(formatGMTUnixTime(time, FORMAT_YEAR));
    }

    /**
     * 获取月 unix时间
     *
     * @param time
     * @return
     */
    public static int formatGMTUnixTimeMonth(long time) {
        // Month 1–12, read after adding the raw offset.
        return Integer.parseInt(formatGMTUnixTime(time, FORMAT_MONTH));
    }

    /**
     * 返回天
     *
     * @param time
     * @return
     */
    public static int formatGMTUnixTimeDay(long time) {
        // Day of month 1–31, read after adding the raw offset.
        return Integer.parseInt(formatGMTUnixTime(time, FORMAT_DAY));
    }

    /**
     * 得到format_1 格式化时间
     *
     * @param time
     *            时间戳
     * @param format
     *            格式化
     * @return yyyy-MM-dd HH:mm
     */
    public static String formatGMTUnixTime(long time, String format) {
        // Performs the same computation as formatUnixTime(long, String); all the GMT helpers and
        // the getStandardize helpers but getStandardizeTime3 pass through here.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(time + getTimeZone().getRawOffset());
    }

    public static Date getDate(long time) {
        // Wraps the value unchanged, with no offset added.
        return new Date(time);
    }

    /**
     * @param time
     * @return 即使转换时间
     */
    public static Date getGMTDate(long time) {
        // The returned Date holds an instant shifted by the raw offset, not the moment passed in.
        time += getTimeZone().getRawOffset();
        return new Date(time);
    }

    /**
     * @param time 有时区的时间
     * @return 取消时区偏移
     */
    public static long getGMTUnixTime(long time) {
        // The inverse of getCurrentTimeZoneUnixTime: getGMTUnixTime(getCurrentTimeZoneUnixTime(t))
        // returns t.
        time -= getTimeZone().getRawOffset();
        return time;
    }

    /**
     * 添加时区
     *
     * @param time
     * @return
     */
    public static long getCurrentTimeZoneUnixTime(long time) {
        return time + getTimeZone().getRawOffset();
    }

    /**
     * 获取当前时间(毫秒)
     *
     * @return 无时区的时间
     */
    public static long getGMTUnixTimeByCalendar() {
        // The current moment with the raw offset removed, ready to pass to formatUnixTime or
        // formatGMTUnixTime.
        long unixTime = Calendar.getInstance().getTimeInMillis()
                - getTimeZone().getRawOffset();
        return unixTime;
    }

    /**
     * 无需设置时区
     * @return 获取当前时间
     */
    public static long getUnixTimeByCalendar() {
        // Same value as System.currentTimeMillis(), taken through a Calendar.
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * @param date
     *            返回时间
     * @return 转化的是否过期
     */
    public static boolean isOutTime(long date) {
        // 转化成当前时间
        return date < getUnixTimeByCalendar();
    }

    /**
     * 此处时间非比标准时间 添加偏移
     * 添加时区偏移
     *
     * @param date
     * @param oldFromTimeZone
     * @param newToTimeZone
     * @return
     */
    public static Date changeTimeZone(Date date, TimeZone oldFromTimeZone,
                                      TimeZone newToTimeZone) {
        Date dateTmp = null;
        if (date != null) {
            // With a +8 h source zone (28,800,000) and a UTC target (0), timeOffset is 28,800,000
            // and the result is 8 hours earlier; a null date returns null. Raw offsets only, so
            // daylight saving is ignored.
            int timeOffset = oldFromTimeZone.getRawOffset()
                    - newToTimeZone.getRawOffset();
            dateTmp = new Date(date.getTime() - timeOffset);
        }
        return dateTmp;
    }

    /***
     * 格式化时间 秒
     *
     * @param time
     * @return
     */

    public static String formatTime(long time) {
        // The input is in seconds. For 3725: hour = 1, hour1 = 125, minute = 2, seconds = 5,
        // giving "01小时02分05秒". Zero parts are left out, so 3600 gives "01小时" and 0 gives an empty
        // string.
        long hour = time / 60 / 60;
        long hour1 = time - hour * 60 * 60;
        long minute = 0;
        if (hour1 > 0) {
            minute = hour1 / 60;
        }

        // Values under 60 are already the seconds part and are kept as they are.
        if (time >= 60) {
            time = time % 60;
        }
        return (hour == 0 ? "" : (hour < 10 ? "0" + hour : hour) + "小时")
                + (minute == 0 ? "" : (minute < 10 ? "0" + minute : minute)
                + "分")
                + (time == 0 ? "" : (time < 10 ? "0" + time : time) + "秒");
    }

    /**
     * 获取时间相差的天
     * @param time
     * @return
     */
    public static String formatDate(long time){
        // Seconds to whole days; zero gives "" rather than "0". For 90061 s this gives "1".
        long result = time/60/60/24;
        return result==0?"":String.valueOf(result);
    }
    /**
     * 获取当前的小时
     * @param time
     * @return
     */
    public static String formatDateHour(long time){
        // Hours left after whole days; 90061 % 86400 = 3661 gives "1".
        long result = time%86400/60/60;
        return result==0?"":String.valueOf(result);
    }

    /**
     * 查出当前的分钟
     * @param time
     * @return
     */
    public static String formatDateMinus(long time){
        // Minutes left after whole hours; 3661 % 3600 = 61 gives "1"; under a minute gives "".
        long result = time%86400%3600/60;
        return result==0?"":String.valueOf(result);
    }

    /**
     * 是否超过15天
     * @param createTime
     * @return
     */
    public static boolean isOver(long createTime){
        // Both values are divided into UTC day numbers without any offset. The result is true when
        // the creation day is at least 15 days before today; with today as day 100, creation days
        // up to 85 count.
        long currentTime = System.currentTimeMillis();
        long day = createTime/86400000;
        long current = currentTime/86400000;
        return day<=current-15;
    }

    public static String formatDay(Context context, long time) {

        // Seconds split into days, hours and minutes with resource labels. Day and hour are left
        // out when zero, but minutes always print, so 3660 s gives "1" + hour label + "1" + minute
        // label.
        long day = time / 60 / 60 / 24;
        long less = time % 86400;
        long hour = less / 60 / 60;
        long minute = less % 3600 / 60;
        return (day == 0 ? "" : day + context.getString(R.string.day))
                + (hour == 0 ? "" : hour + context.getString(R.string.hour))
                + minute + context.getString(R.string.minute);
    }
    public static Object formatDayRead(Context context, long time) {

        // Returns a String typed as Object. The space after the day part is always added, and
        // minutes are not zero-padded, so 3605 s gives " 1:0".
        long day = time / 60 / 60 / 24;
        long less = time % 86400;
        long hour = less / 60 / 60;
        long minute = less % 3600 / 60;
        return (day == 0 ? "" : day + context.getString(R.string.readday)) +" "
                + (hour == 0 ? "" : hour + ":")
                + minute;
    }

    public static Object formatTodyDayRead(long time) {
        // Hour and minute of the day from a seconds count, unpadded: 3725 gives "1:2".
        long less = time % 86400;
        long hour = less / 60 / 60;
        long minute = less % 3600 / 60;
        return hour + ":" + minute;
    }

    /**
     * updateAt is real epoch milliseconds, and both calendars use the default zone. Labels narrow
     * from same day to yesterday, two days back, same month and same year, with fixed patterns as
     * the fallback. Language code 3 switches the relative labels to English.
     */
    public static String getDiffTime(long updateAt){
        String result = "";
        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(updateAt);
        if (calendar.get(Calendar.YEAR)==calendar1.get(Calendar.YEAR)){
            if (calendar.get(Calendar.MONTH)==calendar1.get(Calendar.MONTH)){
                if (calendar.get(Calendar.DATE)==calendar1.get(Calendar.DATE)) {
                    long now = new Date().getTime();
                    // Math.abs lets stamps slightly in the future also count as minutes ago;
                    // minute is floored, so 119 seconds gives 1.
                    long diff = Math.abs(now - updateAt);
                    if (diff < 1000 * 60 * 60) {
                        int minute = (int) (diff / 1000 / 60);
                        if (minute < 1) {
                            if (PersonPre.getSystemLanguage() == 3) {
                                result = "soon";
                            } else {
                                result = "刚刚";
                            }
                        } else {
                            if (PersonPre.getSystemLanguage() == 3) {
                                result = minute + "minutes ago";
                            } else {
                                result = minute + "分钟前";
                            }
                        }
                    } else {
                        result = formatUnixTime1(updateAt, "HH:mm");
                    }
                }else{
                    // Only the DATE field is compared after stepping now back one day, and this
                    // branch is reached only when year and month already match.
                    calendar.add(Calendar.DATE,-1);
                    if (calendar.get(Calendar.DATE)==calendar1.get(Calendar.DATE)){
                        result = "昨天"+formatUnixTime1(updateAt, "HH:mm");
                        if (PersonPre.getSystemLanguage() == 3) {
                            result = "yesterday" + formatUnixTime1(updateAt, "HH:mm");
                        }
                    }else{
                        calendar.add(Calendar.DATE,-1);
                        if (calendar.get(Calendar.DATE)==calendar1.get(Calendar.DATE)){
                            result = "前天"+formatUnixTime1(updateAt, "HH:mm");
                            if (PersonPre.getSystemLanguage() == 3) {
                                // This English label carries no time of day, unlike the Chinese
                                // one above.
                                result = "two day ago";
                            }
                        }else{
                            result = formatUnixTime1(updateAt, "MM-dd HH:mm");
                        }
                    }
                }
            }else{
                result = formatUnixTime1(updateAt, "MM-dd HH:mm");
            }
        }else{
            result = formatUnixTime1(updateAt, "yyyy-MM-dd HH:mm");
        }
        return result;
    }

    /**
     * 获取今年开始到现在的所有天
     */
    public static long thisYearDay(){
        // Day 0 of January (month 0) resolves leniently to the last day of the previous December
        // at 00:00 local, with the current seconds and milliseconds kept. The result is that
        // instant's epoch milliseconds divided by the day length, with no offset added.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Calendar cal = Calendar.getInstance();
        cal.set(year,0,0,0,0);
        return cal.getTimeInMillis()/1000/60/60/24;
    }

    /**
     * True only when year, month and day of month match the current moment in the default zone.
     */
    public static boolean isToday(long updateAt) {
        boolean isToday = false;
        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(updateAt);
        if (calendar.get(Calendar.YEAR)==calendar1.get(Calendar.YEAR)){
            if (calendar.get(Calendar.MONTH)==calendar1.get(Calendar.MONTH)){
                if (calendar.get(Calendar.DATE)==calendar1.get(Calendar.DATE)) {
                    isToday = true;
                }
            }
        }
        return isToday;
    }

    /**
     * Same field comparison as isToday, between two given moments.
     */
    public static boolean isSameDay(long updateAt,long updateAt1) {
        boolean isToday = false;
        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        calendar.setTimeInMillis(updateAt);
        calendar1.setTimeInMillis(updateAt1);
        if (calendar.get(Calendar.YEAR)==calendar1.get(Calendar.YEAR)){
            if (calendar.get(Calendar.MONTH)==calendar1.get(Calendar.MONTH)){
                if (calendar.get(Calendar.DATE)==calendar1.get(Calendar.DATE)) {
                    isToday = true;
                }
            }
        }
        return isToday;
    }

    /**
     * updateAt is shifted by the raw offset before the calendar comparison, and the printed times
     * go through formatUnixTime1, which formats the shifted value unchanged. The labels are
     * Chinese only, and a different year prints the date without a time.
     */
    public static String getDiffTimeGMT(long updateAt){
        String result = "";
        updateAt = getCurrentTimeZoneUnixTime(updateAt);
        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(updateAt);
        if (calendar.get(Calendar.YEAR)==calendar1.get(Calendar.YEAR)){
            if (calendar.get(Calendar.MONTH)==calendar1.get(Calendar.MONTH)){
                if (calendar.get(Calendar.DATE)==calendar1.get(Calendar.DATE)) {
                    long now = new Date().getTime();
                    long diff = Math.abs(now - updateAt);
                    if (diff < 1000 * 60 * 60) {
                        int minute = (int) (diff / 1000 / 60);
                        if (minute < 1) {
                            result = "刚刚";
                        } else {
                            result = minute + "分钟前";
                        }
                    } else {
                        result = formatUnixTime1(updateAt, "HH:mm");
                    }
                }else{
                    calendar.add(Calendar.DATE,-1);
                    if (calendar.get(Calendar.DATE)==calendar1.get(Calendar.DATE)){
                        result = "昨天"+formatUnixTime1(updateAt, "HH:mm");
                    }else{
                        calendar.add(Calendar.DATE,-1);
                        if (calendar.get(Calendar.DATE)==calendar1.get(Calendar.DATE)){
                            result = "前天"+formatUnixTime1(updateAt, "HH:mm");
                        }else{
                            result = formatUnixTime1(updateAt, "MM-dd HH:mm");
                        }
                    }
                }
            }else{
                result = formatUnixTime1(updateAt, "MM-dd HH:mm");
            }
        }else{
            result = formatUnixTime1(updateAt, "yyyy-MM-dd");
        }
        return result;
    }

    public static String getDiffYear(long updateAt) {
        String result = "";
        // Applies the same offset shift as getDiffTimeGMT; the time of day is shown only within
        // the current year.
        updateAt = getCurrentTimeZoneUnixTime(updateAt);
        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(updateAt);
        if (calendar.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR)) {
            result = formatUnixTime1(updateAt, "MM-dd HH:mm");
        } else {
            result = formatUnixTime1(updateAt, "yyyy-MM-dd");
        }
        return result;
    }
    /**
     * Compares only the calendar year of both moments in the default zone.
     */
    public static boolean isDiffYear(long updateAt, long other) {
        Calendar calendar = Calendar.getInstance();
        Calendar otherCalender = Calendar.getInstance();
        calendar.setTimeInMillis(other);
        otherCalender.setTimeInMillis(updateAt);
        return calendar.get(Calendar.YEAR) != otherCalender.get(Calendar.YEAR);
    }

    /**
     * True when any of year, month or day of month differs, which is the negation of isSameDay.
     */
    public static boolean isDiffDay(long updateAt, long other) {
        Calendar calendar = Calendar.getInstance();
        Calendar otherCalender = Calendar.getInstance();
        otherCalender.setTimeInMillis(updateAt);
        calendar.setTimeInMillis(other);
        return calendar.get(Calendar.YEAR) != otherCalender.get(Calendar.YEAR)
                ||calendar.get(Calendar.MONTH) != otherCalender.get(Calendar.MONTH)
                || calendar.get(Calendar.DATE) != otherCalender.get(Calendar.DATE);
    }

    /**
     * Compares the local yyyy-MM-dd strings; negative inputs are clamped to the epoch by
     * formatUnixTime1 first.
     */
    public static boolean isDiffDate(long time,long other){
        String times = formatUnixTime1(time,FORMAT_DATE);
        String others = formatUnixTime1(other,FORMAT_DATE);
         return !times.equals(others);
    }
    /**
     * 获取默认时间 yyyy-MM-dd HH:mm
     *
     * @param time
     * @return
     */
    public static String getDefaultTime(long time) {
        // Same output as formatGMTUnixTime(long).
        return formatGMTUnixTime(time, FORMAT);
    }

    /**
     * 返回标准化时间
     *
     * @param time
     * @return
     */
    public static String getStandardizeDated(long time) {
        return formatGMTUnixTime(time, FORMAT_DATE);
    }

    /**
     * 返回标准化时间 HH:mm:ss
     *
     * @param time
     * @return
     */
    public static String getStandardizeTime(long time) {
        return formatGMTUnixTime(time, FORMAT_TIME);
    }

    /**
     * 返回标准化时间 HH:mm
     *
     * @param time
     * @return
     */
    public static String getStandardizeTime2(long time) {
        // Hour and minute after adding the raw offset.
        return formatGMTUnixTime(time, FORMAT_TIME_2);
    }

    /**
     * 返回标准化时间 HH小时mm分ss秒
     * @param time
     * @return
     */
    public static String getStandardizeTime3(long time){
        // Used by getCountDown for the part of a duration below one day.
        return formatDuration(time, FORMAT_TIME_3);
    }
     public static String getCountDown(long time){
         if (time<1000*60*60*24){
             return getStandardizeTime3(time);
         }else{
             // Whole days come from 86,400,000 ms each, and the remainder is formatted separately.
             // For 90,000,000 ms, day = 1 and 3,600,000 remains, giving "1天" plus the formatted
             // remainder; the long multiplier keeps day * 86,400,000 from overflowing int.
             int day = (int)(time/(1000*60*60*24));
             return String.valueOf(day)+"天"+getStandardizeTime3(time-(1000L*60*60*24)*day);
         }

     }

    /**
     *
     * @param data 当前时间
     * @return 返回明天时间
     */
    public static String tomorrow(String data,String format){
        // data must match format, since parseDate yields null otherwise. Exactly 86,400,000 ms is
        // added and the result is printed in the same format in the default zone.
        long time = parseDate(data,format).getTime();
        return formatUnixTime1(time+24*60*60*1000,format);
    }

    /**
     * month is 0-based as in Calendar, and the year and month are written into a Calendar holding
     * the current time. Setting day 1 and rolling DATE back by one wraps to the last day of the
     * same month without changing the month, so month 1 in a leap year gives 29.
     */
    public static int getDaysByYearMonth(int year, int month) {
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month);
        a.set(Calendar.DATE, 1);
        a.roll(Calendar.DATE, -1);
        return a.get(Calendar.DATE);
    }

    //获取明天的时间戳
    public static long tomorrowMill(String data){
        // data must be in "yyyy-MM-dd HH:mm" form; the result is exactly one day of milliseconds
        // later.
        long time = parseDate(data).getTime();
        return time+3600*1000*24;
    }
    //获取昨天的时间戳
    public static long yesterdayMill(String data){
        long time = parseDate(data).getTime();
        // Returns 0 for anything within the first day after the epoch, so the result is never
        // negative.
        if (time<3600*1000*24){
            return 0;
        }else{
            return time-3600*1000*24;
        }

    }


}
