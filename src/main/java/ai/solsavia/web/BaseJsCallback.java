package ai.solsavia.web;

/**
 * What a page's controller asks of the screen that hosts it.
 */
public interface BaseJsCallback {
    void close();
}
