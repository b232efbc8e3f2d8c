/*
 * Defers SDK initialization until the first activity is created. onActivityCreated acts only while
 * the manager's initPending flag is set: it clears the flag, unregisters this callback and runs
 * InitManager.init with the stored appKey through ExecutorUtils. The other lifecycle callbacks do
 * nothing.
 */
package inapp;

import ai.solsavia.analyse.core.DefaultInitCallback;
import ai.solsavia.analyse.core.InitManager;
import ai.solsavia.common.LifecycleManager;
import ai.solsavia.common.OnActivityLifecycleCallback;
import ai.solsavia.common.utils.ExecutorUtils;

import android.app.Activity;
import android.os.Bundle;

/**
 * 等待第一个Activity创建之后，再执行初始化操作
 */
public class DeferredInitCallback implements OnActivityLifecycleCallback {
    public final InitManager manager;
    public final String appKey;

    public DeferredInitCallback(InitManager manager, String appKey) {
        this.manager = manager;
        this.appKey = appKey;
    }

    /**
     * Acts only while manager.initPending is true.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (manager.initPending) {
            // The flag is cleared before the callback is removed. A second onActivityCreated
            // arriving before the removal takes effect then finds it false, so init is started
            // once per pending flag.
            InitManager.setInitPending(manager, false);

            LifecycleManager.removeOnActivityLifecycleCallback(this);

            // Init goes through ExecutorUtils rather than running inline inside the lifecycle
            // callback.
            ExecutorUtils.execute(() -> initSdk(appKey));
        }
    }

    public final void initSdk(String appKey) {
        InitManager.init(appKey, new DefaultInitCallback(manager));
    }


    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

}
