/*
 * Holds the SDK's initialization state and the configuration returned by the remote init call,
 * shared through one instance created by a holder class. init() starts the "#sdk_init" event
 * timer, then on a background executor makes sure device and advertising IDs are ready before
 * handing off to RequestBuilder.init. That request's result is written back into initState,
 * initError and initConfig of the InitManager carried by the DefaultInitCallback it receives. On
 * success, applyConfig pushes the server settings into logging, the session tracker and the event
 * pipeline, and trackInitResult reports the outcome as an "#sdk_init" event.
 */
package ai.solsavia.analyse.core;

import ai.solsavia.analyse.core.internal.InitConfig;
import ai.solsavia.common.DeviceIdsManager;
import ai.solsavia.common.log.LogSettingsKt;
import ai.solsavia.common.utils.ContextUtils;
import ai.solsavia.common.utils.ExecutorUtils;
import ai.solsavia.common.utils.SPUtils;

import androidx.annotation.Keep;

import inapp.EventPipeline;
import inapp.InitResult;
import inapp.SessionTracker;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * SDK 初始化管理：远程 Init 与初始化配置。
 */
public class InitManager {

    public static final String LOG_PREFIX = InitManager.class.getSimpleName() + ": ";

    public InitConfig initConfig;
    // 1: 未初始化, 3: 初始化成功, 4: 初始化失败
    public int initState;
    /**
     * Last failure reported by RequestBuilder.onInitFailed; onInitSuccess resets it to null.
     */
    public InitResult initError;
    public boolean initPending;


    /**
     * 初始化回调
     */
    public interface InitCallback {
    }

    public InitManager() {
        new AtomicInteger(0);
        initState = 1;
        initError = null;
        initPending = false;
    }

    /**
     * Returns the value it stored, so a caller can assign the flag and test it in one expression.
     */
    public static boolean setInitPending(InitManager manager, boolean pending) {
        manager.initPending = pending;
        return pending;
    }

    /**
     * A null initResult means success and is reported with code 200 and no reason. A failure
     * carries its own code and message. Any exception while building or tracking the event is
     * swallowed, so reporting cannot break the init flow.
     */
    public static void trackInitResult(InitManager manager, InitResult initResult) {
        try {
            JSONObject properties = new JSONObject();
            if (initResult != null) {
                properties.put("#init_code", initResult.code);
                properties.put("#init_fail_reason", initResult.message);
            } else {
                properties.put("#init_code", 200);
            }
            AnalyseManager.getInstance().trackInternal("#sdk_init", properties);
        } catch (Throwable ignored) {
        }
    }

    public final void applyConfig(InitConfig config) {
        initConfig = config;
        AnalyseManager instance = AnalyseManager.getInstance();
        instance.enableInitAutoTrack(config);
        // Logging is on if the host app already enabled it or the server sends d == 1, so the
        // server can turn debug output on but never off.
        LogSettingsKt.setDebugEnabled(instance.isLogEnabled() || config.getDebug() == 1);

        // 会话空闲超时
        SessionTracker sessionTracker = SessionTracker.SessionTrackerHolder.INSTANCE;
        // The server sends the idle time in seconds, so 30 becomes 30000 ms. A zero or negative
        // value leaves the tracker's current timeout unchanged.
        long idleMillis = config.getIdle() * 1000L;
        config.getQuiet();
        if (idleMillis > 0L) {
            sessionTracker.sessionTimeoutMs = idleMillis;
        }

        // 事件批量上报配置
        String pipelineTag = EventPipeline.TAG;
        EventPipeline pipeline = EventPipeline.InstanceHolder.instance;
        int bulkSize = config.getMn();
        int bulkInterval = config.getCi() * 1000;
        // Only positive values are persisted; zero means the server sent nothing and the stored
        // values are kept.
        if (bulkSize > 0) {
            SPUtils.putInt("flush_bulk_size", bulkSize);
        }
        if (bulkInterval > 0) {
            SPUtils.putInt("flush_bulk_interval", bulkInterval);
        }
        // The in-memory settings always get a usable value. Mn 0 gives a bulk size of 5. Ci 0
        // gives 0 ms, which is below 1000 and becomes 5000 ms. Ci 2 gives 2000 ms.
        pipeline.flushBulkSize = bulkSize <= 0 ? 5 : bulkSize;
        pipeline.flushIntervalMs = bulkInterval < 1000 ? 5000 : bulkInterval;
    }


    @Keep
    public static InitManager getInstance() {
        return InitManager.InstanceHolder.INSTANCE;
    }

    /**
     * SDK 初始化：先准备设备与广告 ID，再发起 Init 请求。
     */
    @Keep
    public static void init(final String sdkKey, final InitCallback callback) {
        // The timer is started for the same event name that trackInitResult later tracks, before
        // any background work begins.
        AnalyseManager.getInstance().timeEvent("#sdk_init");
        // Initialize device and advertising IDs before making the init request.
        ExecutorUtils.execute(() -> {
            // If IDs are not yet prepared, the request runs inside prepareIds' completion
            // callback, so it is never sent before preparation finishes. The lambda's null return
            // satisfies a Kotlin Unit-returning callback.
            boolean preReady = DeviceIdsManager.isReady();

            if (preReady) {
                RequestBuilder.init(sdkKey, callback);
            } else {
                DeviceIdsManager.prepareIds(ContextUtils.getApplication(), () -> {
                    RequestBuilder.init(sdkKey, callback);
                    return null;
                });
            }
        });
    }

    @Keep
    public InitConfig getInitConfig() {
        return this.initConfig;
    }

    @Keep
    public boolean isInit() {
        // Only state 3 counts, so both "not initialized" (1) and "failed" (4) return false.
        return 3 == initState;
    }


    /**
     * The JVM initializes INSTANCE when InstanceHolder is first touched, which gives lazy,
     * thread-safe creation without locking.
     */
    public static final class InstanceHolder {
        public static final InitManager INSTANCE = new InitManager();
    }
}
