/*
 * Reports a screen view when a fragment becomes visible and tags the fragment's views with its
 * class name. Each lifecycle callback goes through shouldTrackFragment, and visibleFragments
 * records fragments already reported, so each visible stretch gives one event. Hiding, losing user
 * visibility or finishing removes a fragment, so its next showing is reported again. onViewBound
 * also records the fragment in FragmentRegistry under its class name.
 */
package inapp;

import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.sdk.code.R;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Fragment 页面浏览统计
 */
public class FragmentScreenViewTracker implements TrackingCallback {
    public final static String logTag = FragmentScreenViewTracker.class.getSimpleName()+": ";
    /**
     * Fragments counted as visible and already reported; added only after trackScreenView and
     * removed on hide, loss of user visibility or finish.
     */
    public final Set visibleFragments = new WeakIdentitySet();

    /**
     * Recursively sets the fragment-name tag on every descendant of rootView; an empty name does
     * nothing. List, grid, spinner and radio-group views get the tag themselves, but their
     * children are not visited. Any exception, such as a null rootView, is logged rather than
     * thrown.
     */
    public static void tagViewTree(String fragmentName, final ViewGroup rootView) {
        try {
            if (TextUtils.isEmpty(fragmentName)) {
                return;
            }
            int childCount = rootView.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = rootView.getChildAt(i);
                child.setTag(R.id.em_analytics_tag_view_fragment_name, fragmentName);
                if (child instanceof ViewGroup
                        && !(child instanceof ListView)
                        && !(child instanceof GridView)
                        && !(child instanceof Spinner)
                        && !(child instanceof RadioGroup)) {
                    tagViewTree(fragmentName, (ViewGroup) child);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.appendAndLog(new StringBuilder(), logTag, "traverseView failed: ", e);
        }
    }

    @Override
    public void onInit(Object fragment) {
        try {
            if (shouldTrackFragment(fragment)) {
                PageTracker.trackScreenView(fragment);
                visibleFragments.add(fragment);
            }
        } catch (Throwable e) {
            ErrorLogger.appendAndLog(new StringBuilder(), logTag, "onResume failed: ", e);
        }
    }

    @Override
    public void onVisibilityChanged(Object fragment, boolean hidden) {
        try {
            if (fragment == null) {
                DevLogKt.logD(logTag+"onHiddenChanged fragment is null, return");
                return;
            }
            if (hidden) {
                visibleFragments.remove(fragment);
                DevLogKt.logD(logTag+"fragment hidden is true, return");
                return;
            }
            if (shouldTrackFragment(fragment)) {
                PageTracker.trackScreenView(fragment);
                visibleFragments.add(fragment);
            }
        } catch (Throwable e) {
            ErrorLogger.appendAndLog(new StringBuilder(), logTag, "onHiddenChanged failed: ", e);
        }
    }

    @Override
    public void onEnabledChanged(Object fragment, boolean isVisibleToUser) {
        try {
            if (fragment == null) {
                DevLogKt.logD(logTag+"setUserVisibleHint: fragment is null, return");
                return;
            }

            if (!isVisibleToUser) {
                visibleFragments.remove(fragment);
                DevLogKt.logD(logTag+"setUserVisibleHint fragment isVisibleToUser is false,return");
                return;
            }

            if (shouldTrackFragment(fragment)) {
                PageTracker.trackScreenView(fragment);
                visibleFragments.add(fragment);
            }
        } catch (Throwable e) {
            ErrorLogger.appendAndLog(new StringBuilder(), logTag, "setUserVisibleHint failed: ", e);
        }
    }

    @Override
    public void onReady(Object fragment) {

    }

    @Override
    public void onViewBound(Object fragment, View fragmentView, Bundle savedInstanceState) {
        try {
            final String fragmentName = fragment.getClass().getName();
            fragmentView.setTag(R.id.em_analytics_tag_view_fragment_name, fragmentName);
            if (fragmentView instanceof ViewGroup) {
                tagViewTree(fragmentName, (ViewGroup) fragmentView);
            }
            final Activity activity = ActivityResolver.resolveActivity(fragmentView.getContext(), fragmentView);
            if (activity != null) {
                final Window window = activity.getWindow();
                if (window != null) {
                    window.getDecorView().getRootView().setTag(R.id.em_analytics_tag_view_fragment_name, "");
                }
            }

            if (!TextUtils.isEmpty(fragmentName)) {
                // A weak reference lets the registry hold the fragment without keeping it alive;
                // entries are keyed by class name.
                FragmentRegistry.fragments.put(fragmentName, new WeakReference<>(fragment));
            }
        } catch (Throwable e) {
            ErrorLogger.appendAndLog(new StringBuilder(), logTag, "onViewCreated failed: ", e);
        }
    }

    @Override
    public void onFinish(Object fragment) {
        // Null is ignored; otherwise the fragment leaves the visible set, so a later showing is
        // reported again.
        if (fragment == null) {
            return;
        }
        visibleFragments.remove(fragment);
    }

    /**
     * 检查 Fragment 是否需要统计
     */
    public final boolean shouldTrackFragment(Object fragment) {
        // Checks run in order: registry validity, then the duplicate check against
        // visibleFragments, then actual visibility; only a valid, not yet reported, visible
        // fragment returns true.
        if (!FragmentRegistry.isValidFragment(fragment)) {
            return false;
        }
        if (visibleFragments.contains(fragment)) {//已在可见集合中
            DevLogKt.logD(logTag+"pageFragment contains, return");
            return false;
        }
        if (FragmentRegistry.isVisible(fragment)) {
            return true;
        }
        DevLogKt.logD(logTag+"fragment is not visible, return");
        return false;
    }

}
