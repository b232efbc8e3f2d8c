/*
 * Detects HarmonyOS by calling com.huawei.system.BuildEx.getOsBrand through reflection and
 * comparing the result with harmony, ignoring case.
 */
package inapp;

/**
 * OS品牌工具类，用于判断和处理与操作系统品牌相关的功能
 */
public abstract class OsBrandUtils {

    public static String cachedOsBrand = "";

    public static final HarmonyOsChecker harmonyChecker = new HarmonyOsChecker();

    // 内部类，用于检测HarmonyOS系统
    public static final class HarmonyOsChecker {
        public final boolean isHarmonyOs() {
            boolean isHarmonyOs;
            try {
                Class clazz = Class.forName("com.huawei.system.BuildEx");
                // The Class is passed as the receiver, which a static method ignores. A missing
                // class or method, or a non-string result, yields false.
                Object brand = clazz.getMethod("getOsBrand").invoke(clazz);
                isHarmonyOs = "harmony".equalsIgnoreCase(brand instanceof String ? (String) brand : "");
            } catch (Throwable e) {
                isHarmonyOs = false;
            }
            return isHarmonyOs;
        }
    }

}
