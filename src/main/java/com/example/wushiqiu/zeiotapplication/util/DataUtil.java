/*
 * Static helpers for hashing text to hex, parsing a timestamp string and naming the weekday of a
 * date.
 */
package com.example.wushiqiu.zeiotapplication.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DataUtil {
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 32 位小写 md5，服务器以此校验 pwd
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes positive and %02x pads to two digits, so
                // byte -1 gives ff and 16 bytes give 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转毫秒；无法解析时为 0
     */
    public static long dateTransStrToLong(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Calendar.DAY_OF_WEEK（1 为周日）转星期文字
     */
    public static String dayIntToString(int day) {
        // day must be 1 to 7; 1 gives the first entry.
        return WEEK_DAYS[day - 1];
    }

    /**
     * 某天的 Calendar.DAY_OF_WEEK，月份为 0-11
     */
    public static int stringGetWeek(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The hour and minute stay at now, which does not change the weekday; the lenient Calendar
        // rolls out-of-range days over, so (2020, 0, 32) is 1 February.
        calendar.set(year, monthOfYear, dayOfMonth);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
