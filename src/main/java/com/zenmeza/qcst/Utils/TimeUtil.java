package com.zenmeza.qcst.Utils;

import java.text.SimpleDateFormat;

/**
 * @comment：时间计算
 */
public class TimeUtil {

    /**
     * timestamp is epoch milliseconds as decimal text, formatted in the device time zone. Empty input
     * gives "", and non-numeric input throws NumberFormatException.
     */
    public static String timestamp2Str(String timestamp) {
        SimpleDateFormat sd = new SimpleDateFormat("MM-dd HH:mm");
        String sTime = "";
        if (!StringUtil.isEmpty(timestamp)) {
            sTime = sd.format(Long.parseLong(timestamp));
        }
        return sTime;
    }

    public static String timestamp2Date(String timestamp) {
        SimpleDateFormat sd = new SimpleDateFormat("MM-dd");
        String sTime = "";
        if (!StringUtil.isEmpty(timestamp)) {
            sTime = sd.format(Long.parseLong(timestamp));
        }
        return sTime;
    }

    /**
     * Age is the difference of calendar years only, ignoring month and day. Any failure, including
     * a null timestamp, yields "0".
     */
    public static String timestamp2Age(Long timestamp) {
        String age = "0";
        try {
            SimpleDateFormat sd = new SimpleDateFormat("yyyy");
            String birYear = sd.format(timestamp);
            String curYear = sd.format(System.currentTimeMillis());
            int intAge = Integer.parseInt(curYear) - Integer.parseInt(birYear);
            age = intAge + "";
        } catch (Exception e) {
            System.out.print(e.toString());
        }
        return age;
    }
    /**
     * The date is parsed as midnight in the default time zone. A parse failure or null input
     * returns 0.
     */
    public static long  date2Stamp(String date) {
        long ts=0;
        try {
            SimpleDateFormat simpleDateFormat =   new SimpleDateFormat("yyyy-MM-dd");
             ts = simpleDateFormat.parse(date).getTime();

        }catch (Exception e){
        }
        return ts;
    }
}
