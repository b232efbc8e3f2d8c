package inapp;

import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.sdk.code.R;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Knows the fragments whose views were created, by class name, and asks any kind of fragment
 * (platform, androidx or support) about itself by reflection.
 */
public abstract class FragmentRegistry {
    private static final String[] FRAGMENT_CLASSES = {
            "android.app.Fragment", "androidx.fragment.app.Fragment", "android.support.v4.app.Fragment"};

    public static final Map<String, WeakReference<Object>> fragments = new ConcurrentHashMap<>();

    /**
     * The fragment named by the view's fragment tag, when it still lives in that Activity.
     */
    public static Object findFragment(View view, Activity activity) {
        if (view == null) {
            return null;
        }
        Object name = view.getTag(R.id.em_analytics_tag_view_fragment_name);
        WeakReference<Object> ref = name instanceof String ? fragments.get(name) : null;
        Object fragment = ref == null ? null : ref.get();
        if (fragment == null || activity != null && findActivity(fragment) != activity) {
            return null;
        }
        return fragment;
    }

    public static boolean isValidFragment(Object fragment) {
        if (fragment == null) {
            return false;
        }
        for (Class<?> cls = fragment.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (String name : FRAGMENT_CLASSES) {
                if (name.equals(cls.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A fragment whose screen views are tracked: screen-view tracking on, its class not ignored.
     */
    public static boolean isTrackable(Object fragment) {
        AnalyseManager manager = AnalyseManager.getInstance();
        return isValidFragment(fragment)
                && manager.isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_SCREEN_VIEW)
                && !manager.isAutoTrackAppViewScreenIgnored(fragment.getClass());
    }

    /**
     * Resumed, not hidden and visible to the user.
     */
    public static boolean isVisible(Object fragment) {
        return Boolean.TRUE.equals(call(fragment, "isResumed"))
                && !Boolean.TRUE.equals(call(fragment, "isHidden"))
                && !Boolean.FALSE.equals(call(fragment, "getUserVisibleHint"));
    }

    public static Activity findActivity(Object fragment) {
        Object activity = call(fragment, "getActivity");
        return activity instanceof Activity ? (Activity) activity : null;
    }

    private static Object call(Object fragment, String method) {
        try {
            return fragment.getClass().getMethod(method).invoke(fragment);
        } catch (Throwable e) {
            return null;
        }
    }
}
