package inapp;

/**
 * 缓存上一个页面的 url，用作下一个页面的 #referrer
 */
public abstract class ReferrerHolder {
    /**
     * 上一个页面的 url
     */
    public static String referrerUrl = "";
}
