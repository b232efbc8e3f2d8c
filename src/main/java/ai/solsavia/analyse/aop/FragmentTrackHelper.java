/*
 * Passes fragment lifecycle steps to every registered callback through one static list that all
 * fragments share. The fragment is passed as a plain Object, so any fragment class can use it.
 */
package ai.solsavia.analyse.aop;

import android.os.Bundle;
import android.view.View;

import inapp.TrackingCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where a fragment's lifecycle calls reach the trackers: a fragment (or code woven into it)
 * calls the method of each lifecycle step, and every registered callback hears of it.
 */
public abstract class FragmentTrackHelper {
    /**
     * Copy-on-write lets callbacks be added while a loop runs, and each loop walks a snapshot.
     */
    private static final List<TrackingCallback> CALLBACKS = new CopyOnWriteArrayList<>();

    /**
     * Skips null and any callback equal to one already in the list.
     */
    public static void addFragmentCallbacks(TrackingCallback callback) {
        if (callback != null && !CALLBACKS.contains(callback)) {
            CALLBACKS.add(callback);
        }
    }

    public static void onFragmentViewCreated(Object fragment, View rootView, Bundle savedInstanceState) {
        for (TrackingCallback callback : CALLBACKS) {
            callback.onViewBound(fragment, rootView, savedInstanceState);
        }
    }

    /**
     * Resume reaches callbacks as onInit; a callback that throws ends the loop and the exception
     * propagates.
     */
    public static void trackFragmentResume(Object fragment) {
        for (TrackingCallback callback : CALLBACKS) {
            callback.onInit(fragment);
        }
    }

    /**
     * Pause reaches callbacks as onFinish.
     */
    public static void trackFragmentPause(Object fragment) {
        for (TrackingCallback callback : CALLBACKS) {
            callback.onFinish(fragment);
        }
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        for (TrackingCallback callback : CALLBACKS) {
            callback.onVisibilityChanged(fragment, hidden);
        }
    }

    /**
     * The user-visible hint arrives as onEnabledChanged.
     */
    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        for (TrackingCallback callback : CALLBACKS) {
            callback.onEnabledChanged(fragment, isVisibleToUser);
        }
    }
}
