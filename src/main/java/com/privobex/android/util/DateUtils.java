package com.privobex.android.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与时间工具。所有 long 值都是毫秒（epoch ms），与 System.currentTimeMillis() 相同。
 */
public class DateUtils {

    /**
     * 消息时间显示：毫秒转 "yyyy-MM-dd HH:mm"（推送列表的 sendtime 按毫秒处理）
     */
    public static String getTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    /**
     * "yyyy-MM-dd" 日期转毫秒（当天 0 点，本地时区），格式不对时抛出 ParseException
     */
    public static long stringToLong(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setLenient(false);
        return sdf.parse(date).getTime();
    }

    /**
     * 服务器日期时间转毫秒："yyyy-MM-dd HH:mm:ss"，只有日期时按 "yyyy-MM-dd" 的 0 点。
     * 不抛异常：null 或无法解析时返回 0。
     */
    public static long stringToLong2(String dateTime) {
        if (dateTime == null) {
            return 0;
        }
        String s = dateTime.trim();
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            sdf.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = sdf.parse(s, pos);
            // parse() stops early on trailing text, so only a match of the whole string counts.
            if (date != null && pos.getIndex() == s.length()) {
                return date.getTime();
            }
        }
        return 0;
    }

    /**
     * 聊天时间标签：毫秒转 "yyyy-MM-dd HH:mm"
     */
    public static String formatLongTime1(long time) {
        return getTime(time);
    }
}
