/*
 * Sits between event sources and the event pipeline. saveEvent and trackHtmlEvent add #duration
 * and ask the host's TrackEventListener whether to keep the event. They then add push campaign ids
 * and shared fields, enqueue an EventRecord on EventPipeline and offer it to the in-app message
 * module. saveEventAsync and postMessageAsync hand their work to the pool from
 * SingleThreadUtils.getSinglePool. reportEvents is the sending side: it wraps a batch of events in
 * base request fields and posts it through RequestBuilder.track.
 */
package inapp;

import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.TrackEventListener;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.analyse.core.InitManager;
import ai.solsavia.analyse.core.RequestBuilder;
import ai.solsavia.analyse.core.SDKConfiguration;
import ai.solsavia.analyse.core.db.CampaignManager;
import ai.solsavia.analyse.core.iam.InAppManager;
import ai.solsavia.analyse.core.iam.InAppTriggerHelper;
import ai.solsavia.analyse.core.internal.InitConfig;
import ai.solsavia.analyse.util.SingleThreadUtils;
import ai.solsavia.common.DeviceIdsManager;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.log.SLogKt;
import ai.solsavia.common.utils.ContextUtils;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Message;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {

    public static final String logTag = EventTracker.class.getSimpleName() + ": ";

    /**
     * Holder idiom: the tracker is built on first access to EventTrackerHolder.
     */
    public abstract static class EventTrackerHolder {
        public static final EventTracker instance = new EventTracker();
    }

    /**
     * 根据事件ID尝试显示应用内消息，SDK未初始化时先缓存该事件
     *
     * @param eventRecord 包含事件ID和事件属性的记录
     */
    public static void showInApp(EventRecord eventRecord) {

        // A null or empty event id is neither shown nor cached.
        if (TextUtils.isEmpty(eventRecord.eventId)) {
            return;
        }

        if (!InitManager.getInstance().isInit()) {
            DevLogKt.logD(logTag + "notify other modules return, not init");
            // Before init, the record goes to InAppTriggerHelper under its event id, and
            // InAppManager is not called.
            InAppTriggerHelper.addEvent(eventRecord.eventId, eventRecord);
            return;
        }

        // 显示应用内消息
        InAppManager.getInstance().showInAppIfPossible(eventRecord.eventId, eventRecord.props, eventRecord.toJson());
    }

    /**
     * 保存HTML事件
     *
     * @param jsonObject 包含事件信息的JSON对象
     * 该方法用于处理和保存由HTML页面触发的事件它解析JSON对象，提取必要的事件信息，并根据条件决定是否保存事件
     */
    public void trackHtmlEvent(JSONObject jsonObject) {
        // Null or empty JSON returns before any parsing.
        if (jsonObject == null || jsonObject.length() == 0) {
            return;
        }
        try {
            // optString yields an empty string when eid is missing. The event still goes through
            // the steps below, and showInApp then skips it.
            String eventName = jsonObject.optString("eid");
            JSONObject props = jsonObject.optJSONObject("props");
            if (props == null) {
                // A missing or non-object props field becomes an empty object, which is written
                // back into the event later.
                props = new JSONObject();
            }

            // 统一添加 duration
            addDuration(eventName, props);
            boolean whetherTrack = true;
            // Profile operations and #sdk_init skip the listener check and are always kept.
            if (!ReservedEventNames.userOperationEvents.contains(eventName)) {
                whetherTrack = shouldTrackEvent(eventName, props);
            }
            if (!whetherTrack) {
                SLogKt.sLogW(logTag + "saveEvent return, onTrackEvent return false");
                return;
            }

            addCampaignIds(eventName, props);
            JsonUtils.enrich(props);
            // The enriched props replace the original props field, so the full event that is sent
            // carries #duration, #push_cids and the enrich additions.
            jsonObject.put("props", props);

            // 创建包含完整事件JSON的EventRecord对象
            EventRecord eventRecord = new EventRecord(eventName);
            // With fullEvent set, toJson returns this page-supplied object plus cdid, rather than
            // building ts and eid itself.
            eventRecord.fullEvent = jsonObject;
            eventRecord.props = props;

            // 将事件记录交给事件管线
            EventPipeline.InstanceHolder.instance.enqueueEvent(eventRecord);
            // 调用 InApp 模块显示应用内消息
            showInApp(eventRecord);
        } catch (Throwable e) {
            ErrorLogUtils.logError(e,  new StringBuilder(logTag).append("saveHtmlEvent failed: "));
        }
    }
    /**
     * 异步发送消息
     *
     * @param jsonArrayString 要发送的消息内容
     * 该方法在单线程池中执行消息发送操作
     */
    public void postMessageAsync(final String jsonArrayString) {
        // Only queues the work; the caller returns before the message reaches the save handler.
        SingleThreadUtils.getSinglePool().execute(() -> postMessage(jsonArrayString));
    }

    /**
     * 异步保存事件，将传入的属性和事件名称封装为Runnable任务，提交到单线程池中执行
     * 这种设计确保了事件保存操作的非阻塞性和线程安全性
     *
     * @param properties 事件相关的属性，用于描述事件的详细信息
     * @param eventName 事件的名称，用于唯一标识事件
     */
    public void saveEventAsync(final String eventName, final JSONObject properties) {
        // The same properties object is captured, not a copy. Any changes the caller makes before
        // the task runs show up in the saved event, and saveEvent modifies that object.
        Runnable getEventTask = () -> saveEvent(properties, eventName);
        SingleThreadUtils.getSinglePool().execute(getEventTask);
    }

    /**
     * 保存事件的方法
     * @param properties 事件的属性
     * @param eventName 事件的名称
     */
    public final void saveEvent(JSONObject properties, String eventName) {
        try {
            // A null properties becomes a new empty object. Otherwise the caller's object is
            // modified in place by the steps below.
            JSONObject eventProperties = properties != null ? properties : new JSONObject();
            // 统一添加 duration
            addDuration(eventName, eventProperties);
            EventRecord eventRecord = new EventRecord(eventName);
            boolean shouldTrack = true;
            if (ReservedEventNames.userOperationEvents.contains(eventName)) {
                eventRecord.props = eventProperties;
            } else {
                // All other names go through shouldTrackEvent, which answers true unless the
                // listener says otherwise.
                shouldTrack = shouldTrackEvent(eventName, eventProperties);
            }
            if (!shouldTrack) {
                SLogKt.sLogW(logTag + "saveEvent return, onTrackEvent return false");
                return;
            }
            addCampaignIds(eventName, eventProperties);
            JsonUtils.enrich(eventProperties);
            eventRecord.props = eventProperties;

            // 将事件记录交给事件管线
            EventPipeline.InstanceHolder.instance.enqueueEvent(eventRecord);
            showInApp(eventRecord);
        } catch (Throwable e) {
            // On any error the event is dropped, after the stack trace is printed and a line
            // naming the event is logged.
            e.printStackTrace();
            ErrorLogUtils.logError(e,  new StringBuilder(logTag).append("save event `").append(eventName).append("` failed: "));
        }
    }

    /**
    * 判断是否应该记录事件
    *
    * @param eventName  事件名称
    * @param eventProps 事件属性
    * @return true表示允许记录事件，false表示不允许
    *
    * 此方法通过调用TrackEventListener.onTrackEvent来决定是否记录事件
    * 如果TrackEventListener为空或返回true，则允许记录事件
    * 如果返回false，则不允许记录事件
    * 异常情况下，默认允许记录事件
    */
    public final boolean shouldTrackEvent(String eventName, JSONObject eventProps) {
        // Stays true unless the listener answers. A missing listener, a name that maps to no
        // AutoTrackEventType, or an exception all keep the event.
        boolean trackResulr = true;
        try {
            TrackEventListener trackEventListener = AnalyseManager.getInstance().getTrackEventListener();
            if (trackEventListener != null) {
                EmAnalytics.AutoTrackEventType autoTrackEventType = EmAnalytics.AutoTrackEventType.autoTrackEventTypeFromEventName(eventName);
                if (autoTrackEventType != null) {
                    // The listener sees the props wrapped in TrackProperties, and its answer is
                    // returned as is.
                    return trackEventListener.onTrackEvent(autoTrackEventType, eventName, new TrackProperties(eventProps));
                }
            }
        } catch (Throwable e) {
            SLogKt.sLogW(logTag + "obtainTrackEventProperties get trackEvent property failed, eventName: " + eventName + ", " + e.getMessage());
        }
        return trackResulr;
    }

    /**
     * 判断给定事件类型是否启用了自动跟踪
     *
     * @param eventType 事件类型枚举，用于标识特定的事件类型
     * @return 返回是否启用了自动跟踪的布尔值如果启用了自动跟踪，则返回true；否则返回false
     */
    public static boolean isAutoTrackEnabled(EmAnalytics.AutoTrackEventType eventType) {
        boolean enableAutoTrack = false;

        // When no InitConfig is available, every type counts as disabled and nothing is logged.
        InitConfig initConfig = InitManager.getInstance().getInitConfig();
        if (initConfig != null) {
            enableAutoTrack = initConfig.isAutoTrack(eventType);
            if (!enableAutoTrack) {
                SLogKt.sLogD(logTag + "AutoTrackEventType ignored: " + eventType.name());
            }
        }

        return enableAutoTrack;
    }

    /**
     * 把消息交给事件管线的处理线程
     */
    public static void postMessage(String jsonArrayString) {
        EventPipeline.SaveWorker messageSender = EventPipeline.InstanceHolder.instance.saveWorker;
        Message message = Message.obtain();
        // The array text travels in obj, with what set to 2, to the save worker's handler.
        // sendMessage only queues it, so handling happens on that handler's thread.
        message.what = 2;
        message.obj = jsonArrayString;
        messageSender.saveHandler.sendMessage(message);
    }

    /**
    * 向事件中添加推送活动ID
    *
    * @param eventName 事件名称，用于标识事件类型
    * @param eventProps 事件属性容器，活动ID将被添加到此容器中
    * 该方法仅在事件不属于用户事件时才添加活动ID
    */
    public final void addCampaignIds(String eventName, JSONObject eventProps) {
        // Names in userEvents never get #push_cids. #sdk_init is not in that set, so it can.
        if (!ReservedEventNames.userEvents.contains(eventName)) {
            List<Long> validCampaigns = CampaignManager.getInstance().getValidCampaigns();
            // A null or empty campaign list adds nothing and leaves no #push_cids key.
            if (validCampaigns != null && !validCampaigns.isEmpty()) {
                try {
                    JSONArray value = new JSONArray();
                    for (Long campaignId : validCampaigns) {
                        // Ids are stored as strings; for example, campaigns 17 and 42 give
                        // ["17","42"].
                        value.put(String.valueOf(campaignId));
                    }
                    eventProps.put("#push_cids", value);
                } catch (JSONException e) {
                    DevLogKt.logW(logTag + " track event:" + eventName + " add campaign id failed: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 根据传入的事件数组，组装请求并进行上报。
     *
     * @param events 传入的事件数组
     * @return 上报结果，若上报成功则返回true，失败则返回false
     * @throws PackageManager.NameNotFoundException 包名称提取异常
     * @throws JSONException                         json异常
     */
    public boolean reportEvents(final JSONArray events) throws PackageManager.NameNotFoundException, JSONException {
        // An empty batch returns false without sending a request, the same result as a missing SDK
        // key.
        if (events.length() == 0) {
            DevLogKt.logD(logTag + "report events return: events is empty");
            return false;
        }

        // 如果AppKey为空，则返回false
        if (TextUtils.isEmpty(SDKConfiguration.getSdkKey())) {
            SLogKt.sLogD(logTag + "report events blocked: AppKey is empty");
            return false;
        }

        // 获取应用上下文，设备ID未就绪时最多等待1秒
        Application application = ContextUtils.getApplication();
        if (!DeviceIdsManager.isReady()) {
            // Waits at most one second for device ids. On timeout or interruption the request is
            // built anyway.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            DeviceIdsManager.prepareIds(application, () -> {
                countDownLatch.countDown();
                return null;
            });
            try {
                countDownLatch.await(1, TimeUnit.SECONDS);
            } catch (Throwable throwable) {
            }
        }
        JSONObject jsonBaseRequest = RequestBuilder.buildBaseRequestFields();
        jsonBaseRequest.put("events", events);

        // Pretty-prints the whole batch with a four-space indent on every report.
        SLogKt.sLogI(logTag + "reportEvents: " + events.toString(4));

        // 执行上报请求
        return RequestBuilder.track(jsonBaseRequest);
    }

    /**
     * 在事件属性中添加时长信息
     * 此方法计算事件的持续时间，并在事件属性中添加该信息
     * 如果计算出的时长大于0，则将时长信息添加到事件属性中
     *
     * @param eventName 事件名称，用于计算事件时长
     * @param payload   事件属性的JSONObject，用于存储时长信息
     * @throws JSONException 如果在操作JSONObject时发生错误
     */
    public final void addDuration(String eventName, JSONObject payload) throws JSONException {
        // The value is treated as milliseconds and converted by TimeUtils.roundSeconds. Zero or
        // negative values, and results that round to 0, add no #duration.
        long eventDurationMillSeconds = AnalyseManager.getInstance().obtainEventDur(eventName);
        if (eventDurationMillSeconds > 0) {
            float duration = TimeUtils.roundSeconds(eventDurationMillSeconds);
            if (duration > 0) {
                payload.put("#duration", duration);
            }
        }
    }
}
