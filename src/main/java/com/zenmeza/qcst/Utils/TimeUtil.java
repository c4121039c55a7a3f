package com.zenmeza.qcst.Utils;

import java.text.SimpleDateFormat;

/**
 * @comment：时间计算
 */
public class TimeUtil {

    /**
     * s is epoch milliseconds as decimal text, formatted in the device time zone. Empty input
     * gives "", and non-numeric input throws NumberFormatException.
     */
    public static String timestamp2Str(String s) {
        SimpleDateFormat sd = new SimpleDateFormat("MM-dd HH:mm");
        String sTime = "";
        if (!StringUtil.isEmpty(s)) {
            sTime = sd.format(Long.parseLong(s));
        }
        return sTime;
    }

    public static String timestamp2Date(String s) {
        SimpleDateFormat sd = new SimpleDateFormat("MM-dd");
        String sTime = "";
        if (!StringUtil.isEmpty(s)) {
            sTime = sd.format(Long.parseLong(s));
        }
        return sTime;
    }

    /**
     * Age is the difference of calendar years only, ignoring month and day. Any failure, including
     * a null s, yields "0".
     */
    public static String timestamp2Age(Long s) {
        String age = "0";
        try {
            SimpleDateFormat sd = new SimpleDateFormat("yyyy");
            String birYear = sd.format(s);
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
    public static long  date2Stamp(String s) {
        long ts=0;
        try {
            SimpleDateFormat simpleDateFormat =   new SimpleDateFormat("yyyy-MM-dd");
             ts = simpleDateFormat.parse(s).getTime();

        }catch (Exception e){
        }
        return ts;
    }
}
