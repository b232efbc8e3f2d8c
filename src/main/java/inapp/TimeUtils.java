package inapp;

import java.util.Locale;

public abstract class TimeUtils {

    /**
     * 四舍五入计算小数点 3 位的秒数
     * @param ms 毫秒数
     * @return 秒
     */
    public static Float roundSeconds(float ms) {
        // Rounds to whole milliseconds before dividing. For example, 1234.6 becomes 1235, which
        // gives 1.235 s.
        return Float.valueOf(Math.round(ms) / 1000.0f);
    }


    /**
     * 毫秒转秒
     * @param start 开始Timer
     * @param end 结束Timer
     * @return 时长，单位：秒
     */
    public static Float elapsedSeconds(long start, long end) {
        long elapsed = (end - start);
        // A negative interval, with end before start, counts as zero.
        if (elapsed < 0) {
            return 0.0F;
        }

        try {
            return roundSeconds(elapsed); //ms to s
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }

    public static final Locale chineseLocale = Locale.CHINA;
}
