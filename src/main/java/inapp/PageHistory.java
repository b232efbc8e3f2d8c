/*
 * Shared previous and current page URLs, shifted by each page view.
 */
package inapp;

public abstract class PageHistory {

    public static String previousUrl;
    public static String currentUrl;
}
