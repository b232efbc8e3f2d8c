package inapp;

import android.os.Bundle;
import android.view.View;

/**
 * 埋点事件回调
 */
public interface TrackingCallback {

    /**
     * 页面初始化
     * @param target 回调目标
     */
    void onInit(Object target);


    /**
     * 页面可见情况
     * @param target 回调目标
     * @param hidden 是否隐藏
     */
    void onVisibilityChanged(Object target, boolean hidden);

    /**
     * 页面开启情况
     * @param target 回调目标
     * @param enabled 是否开启
     */
    void onEnabledChanged(Object target, boolean enabled);

    /**
     * 页面准备工作
     * @param target 回调目标
     */
    void onReady(Object target);

    /**
     * 页面销毁
     * @param target 回调目标
     */
    void onFinish(Object target);

    /**
     * 页面和控件绑定
     * @param target 回调目标
     * @param view 控件
     * @param extra 附加参数
     */
    void onViewBound(Object target, View view, Bundle extra);
}
