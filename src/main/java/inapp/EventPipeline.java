/*
 * Buffers analytics events in a local database and uploads them in batches on two background
 * threads. enqueueEvent hands a record to the save thread, which serializes and inserts it. It
 * then queues an immediate send once the stored count reaches flushBulkSize, or posts a send
 * delayed by flushIntervalMs. The send thread loops, reading up to flushBulkSize events, passing
 * them to the event tracker and deleting them once reported. Both threads touch eventStore only
 * under its monitor. Per key, the send queue holds what-0 messages (queued send) and what-1
 * messages (send running), and these are changed under SendWorker.lock.
 */
package inapp;

import ai.solsavia.analyse.core.InitManager;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.log.SLogKt;
import ai.solsavia.common.utils.ContextUtils;
import ai.solsavia.common.utils.SPUtils;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件输出管道
 */
public class EventPipeline {
    public static final String TAG = EventPipeline.class.getSimpleName() + ": ";

    // 事件数据发送配置
    public int flushBulkSize; // 每次发送数据条数上限
    public int flushIntervalMs; // 数据积压刷新时间间隔，单位毫秒

    public final EventDatabase eventStore; // 数据存储

    public final SendWorker sendWorker;
    public final SaveWorker saveWorker;

    public EventPipeline() {
        Application application = ContextUtils.getApplication();
        // 每次发送数据条数上限
        flushBulkSize = SPUtils.getInt("flush_bulk_size", 0);
        // A stored value of zero or less, including the 0 default for a missing key, falls back to
        // 5 events per batch.
        if (flushBulkSize <= 0) flushBulkSize = 5;
        // 数据积压刷新时间间隔，单位毫秒
        flushIntervalMs = SPUtils.getInt("flush_bulk_interval", 0);
        // The interval falls back the same way, to 5000 ms.
        if (flushIntervalMs <= 0) flushIntervalMs = 5000;

        eventStore = new EventDatabase(application); // 数据存储

        // Each worker starts its own HandlerThread in its constructor, so creating the pipeline
        // starts two threads.
        sendWorker = new SendWorker();
        saveWorker = new SaveWorker();
    }

    /**
     * 将事件加入异步队列
     * @param eventRecord 事件数据
     */
    public void enqueueEvent(EventRecord eventRecord) {
        InitResult initResult = InitManager.getInstance().initError;
        // After an init error with code 403, events are dropped rather than stored.
        if (initResult != null && initResult.code == 403) {
            SLogKt.sLogW(TAG + "save event `" + eventRecord.eventId + "` return, " + initResult.message);
            return;
        }
        Message message = Message.obtain();
        message.what = 0;
        message.obj = eventRecord;
        Handler saveHandler = saveWorker.saveHandler;
        if (saveHandler != null) {
            saveHandler.sendMessage(message);
        }
    }

    /**
     * 数据存储
     * Worker
     */
    public class SaveWorker {
        public final Handler saveHandler;

        public SaveWorker() {
            HandlerThread thread = new HandlerThread("saveMessageWorker", Thread.MIN_PRIORITY);
            thread.start();
            saveHandler = new SaveHandler(thread.getLooper());
        }

        /**
         * Runs on the save thread after each insert, with the count that insertEvent returned.
         * With flushBulkSize 5, a count of 5 queues a send at once, while a count of 3 posts one
         * delayed by flushIntervalMs. A negative count from a failed insert also takes the delayed
         * path.
         */
        public static void scheduleSave(SaveWorker saveWorker, String sdkKey, int savedCount) {
            EventPipeline outer = saveWorker.outer();

            boolean scheduled = false;
            // 数据量大可以立即发送，数据量小则延迟发送
            if (savedCount >= outer.flushBulkSize) {
                outer.sendWorker.scheduleSend(sdkKey);
                scheduled = true;
            }
            if (!scheduled) {
                SendWorker sendWorker = outer.sendWorker;
                long intervalMs = outer.flushIntervalMs;
                synchronized (sendWorker.lock) {
                    if (null == sendWorker.sendHandler) return;
                    // A delayed send is posted only when no send is queued (what 0) for this key, so
                    // a burst of saves yields one send; one saved while a send runs (what 1) gets its
                    // own, as the running loop may have read its last batch. Handler matches obj by
                    // identity, so keys must be the same String instance.
                    if (!sendWorker.sendHandler.hasMessages(0, sdkKey)) {
                        Message message = Message.obtain();
                        message.what = 0;
                        message.obj = sdkKey;
                        try {
                            sendWorker.sendHandler.sendMessageDelayed(message, intervalMs);
                        } catch (IllegalStateException e) {
                            DevLogKt.logW(TAG + "The app might be quiting: " + e.getMessage());
                        }
                    }
                }
            }
        }


        private EventPipeline outer() {
            return EventPipeline.this;
        }

        public class SaveHandler extends Handler {
            /**
             * A key listed here has been cleared by what 1. Records for it that reach what 0 are
             * dropped until a what-3 message removes the key.
             */
            public final List pendingKeys; //表示被移除队列的消息
            public SaveHandler(Looper looper) {
                super(looper);
                pendingKeys = new ArrayList();
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        try {
                            if (!(msg.obj instanceof EventRecord)) {
                                return;
                            }
                            EventRecord message = (EventRecord) msg.obj;
                            String sdkKey = message.sdkKey;
                            if (pendingKeys.contains(sdkKey)) {
                                return;
                            }
                            JSONObject rawMessage = message.toJson();
                            int savedCount;
                            synchronized (eventStore) {
                                // The same argument, 1, is passed to every eventStore call in this
                                // class.
                                savedCount = eventStore.insertEvent(rawMessage, 1);
                            }
                            if (savedCount < 0) {
                                DevLogKt.logW(TAG + "Saving data to database failed.");
                            } else {
                                DevLogKt.logD(TAG + "Data enqueued:\n" + rawMessage.toString(4));
                            }
                            // Scheduling runs even when the insert failed, so events stored
                            // earlier still get sent.
                            SaveWorker.scheduleSave(SaveWorker.this, sdkKey, savedCount);
                        } catch (Throwable e) {
                            DevLogKt.logW(TAG + "Exception occurred while saving data to database: " + e.getMessage());
                            e.printStackTrace();
                        }
                        break;
                    }

                    // What 1 clears a key. It puts a what-2 message at the front of the send
                    // queue, so queued sends for the key are dropped before anything else runs
                    // there. It then removes pending what-2 messages for the key from this save
                    // queue, marks the key as pending and clears the stored events.
                    case 1: {
                        String sdkKey = (String) msg.obj;
                        // A null key returns early. An empty key skips the send-side cancel but is
                        // still marked and the store is still cleared.
                        if (sdkKey == null) return;
                        if (!TextUtils.isEmpty(sdkKey)) {
                            Message removeSend = Message.obtain();
                            removeSend.what = 2;
                            removeSend.obj = sdkKey;
                            sendWorker.sendHandler.sendMessageAtFrontOfQueue(removeSend);
                        }
                        // 标记此key被移除
                        synchronized (saveHandler) {
                            saveHandler.removeMessages(2, sdkKey);
                            pendingKeys.add(sdkKey);
                        }
                        synchronized (eventStore) {
                            eventStore.clearEvents(1);
                        }
                        break;
                    }

                    case 2: {
                        // Queues a send for the key through scheduleSend.
                        sendWorker.scheduleSend((String) msg.obj);
                        break;
                    }

                    // What 3 lifts the mark set by what 1, so later records for that key are
                    // stored again.
                    case 3: {
                        String sdkKey = (String) msg.obj;
                        pendingKeys.remove(sdkKey);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 数据发送
     * Worker
     */
    public class SendWorker {
        public final Object lock = new Object();
        public final Handler sendHandler;

        public SendWorker() {
            HandlerThread thread = new HandlerThread("sendMessageWorker", Thread.MIN_PRIORITY);
            thread.start();
            sendHandler = new SendHandler(thread.getLooper());
        }

        public void scheduleSend(String key) {
            synchronized (lock) {
                // Queued even while a what-1 "running" marker exists, because the running loop may
                // have read its last batch already; that send runs after it.
                if (sendHandler != null) {
                    Message m = Message.obtain();
                    m.what = 0;
                    m.obj = key;
                    sendHandler.sendMessage(m);
                }
            }
        }

        /**
         * 从数据库里边取数据然后发送数据
         */
        public static void flushEvents(SendWorker instance, String key) {
            // Each pass reads one batch. Element 0 is the bound handed to deleteEventsUpTo, and
            // element 1 is JSON array text. A null result means nothing is left to send. The loop
            // continues only while the delete reports rows left above zero. A failed report
            // deletes nothing and leaves lenth at 0, which ends the loop and keeps the batch for
            // the next send.
            while (true) {
                String[] pairs;
                synchronized (instance.outer().eventStore) {
                    // 从数据库中取出数据
                    EventPipeline outer = instance.outer();
                    pairs = outer.eventStore.queryEvents(1, outer.flushBulkSize);
                }
                if (null == pairs) {
                    break;
                }
                String accountId = pairs[0];
                String events = pairs[1];
                int lenth = 0;
                String errorMsg = null;
                boolean deleteEvents = false;

                try {
                    JSONArray dataArray;
                    try {
                        // Unparsable data is rethrown so the JSONException catch below marks the
                        // batch for deletion; otherwise the same batch would stay stored and be
                        // retried on every flush.
                        dataArray = new JSONArray(events);
                    } catch (JSONException e) {
                        DevLogKt.logW(TAG + "The data is invalid: " + events);
                        throw e;
                    }
                    // The tracker's result decides the batch's fate: true deletes it, false keeps
                    // it stored.
                    deleteEvents = EventTracker.EventTrackerHolder.instance.reportEvents(dataArray);
                } catch (JSONException e) {
                    errorMsg = "Cannot post message due to JSONException, the data will be deleted";
                    deleteEvents = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    errorMsg = "Cannot post message to Server due to " + e.getMessage();
                } finally {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        DevLogKt.logW(TAG + errorMsg);
                    }
                    if (deleteEvents) {
                        // 从数据库中删除数据
                        synchronized (instance.outer().eventStore) {
                            lenth = instance.outer().eventStore.deleteEventsUpTo(accountId, 1);
                        }
                        DevLogKt.logD(TAG + String.format(Locale.CHINA, "Events flushed. [left = %d]", lenth));
                    }
                }
                if (lenth <= 0) {
                    break;
                }
            }
        }

        public class SendHandler extends Handler {
            /**
             * @param looper looper
             */
            public SendHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Under lock, a what-1 marker replaces the queued what-0 messages for this
                    // key, so scheduleSave finds no queued send and posts a new one for events
                    // saved during the flush. The what-1 message is never dispatched: it waits
                    // behind the message being handled and is removed at the end of this case.
                    case 0: { // 发送数据
                        String key = (String) msg.obj;
                        synchronized (lock) {
                            // 从队列中移除消息，添加到正在发送的队列
                            Message pendingSend = Message.obtain();
                            pendingSend.what = 1;
                            pendingSend.obj = key;
                            sendHandler.sendMessage(pendingSend);
                            removeMessages(0, key);
                        }
                        try {
                            // 刷新队列
                            flushEvents(SendWorker.this, key);
                        } catch (RuntimeException e) {
                            DevLogKt.logW(TAG + "Sending data to server failed due to unexpected exception: " + e.getMessage());
                            e.printStackTrace();
                        }
                        synchronized (lock) {
                            // 结束发送，移除正在发送队列
                            removeMessages(1, key);
                        }
                        break;
                    }
                    // Drops queued sends for the key; a flush already running on this thread is
                    // not interrupted.
                    case 2: {
                        String key = (String) msg.obj;
                        if (key == null) break;

                        synchronized (lock) {
                            sendHandler.removeMessages(0, key);
                        }

                        break;
                    }
                }
            }
        }

        private EventPipeline outer() {
            return EventPipeline.this;
        }
    }

    /**
     * The pipeline, with its two threads, is created when instance is first accessed, through
     * Java's lazy class initialization.
     */
    public abstract static class InstanceHolder {
        public static final EventPipeline instance = new EventPipeline();
    }

}
