package inapp;

import ai.solsavia.web.BaseJsCallback;

/**
 * 可关闭的页面事件回调
 */
public interface CloseableJsCallback extends BaseJsCallback {

    /**
     * 显示控制关闭按钮
     * @param visible 是否可见
     */
    void setCloseVisible(boolean visible);
}
