/*
 * Turns a view click into an #app_click event. trackViewClick drops the click when click tracking
 * is off, when the same view was clicked within 300 ms, or when the view is a keyboard view. It
 * also drops it when the view, its activity or its fragment is excluded by AnalyseManager.
 * Otherwise buildClickInfo finds the host activity and fragment, ClickPropertiesInjector fills in
 * element and page properties, and addViewPathProperties adds the view's selector and position
 * before sending. recentClickTimes is static state holding the last click time for each object
 * hash code.
 */
package inapp;

import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.ExpandableListViewItemTrackProperties;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.sdk.code.R;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ViewClickTracker {
    public static final String LOG_PREFIX = ViewClickTracker.class.getSimpleName() + ": ";

    /**
     * Keys are boxed hash codes and values are elapsedRealtime click times, and isDuplicateClick
     * adds or overwrites the entries.
     */
    public static final HashMap recentClickTimes = new HashMap();

    /**
     * A negative childPosition selects the group's properties, otherwise the child's. The
     * adapter's properties are returned only when it implements
     * ExpandableListViewItemTrackProperties and PropertySanitizer accepts them. Every other case
     * returns null, including after a logged exception.
     */
    public static JSONObject getExpandListViewProperties(ExpandableListView listView, int groupPosition, int childPosition) {

        try {
            ExpandableListAdapter expandableListAdapter = listView.getExpandableListAdapter();
            if (expandableListAdapter instanceof ExpandableListViewItemTrackProperties) {
                ExpandableListViewItemTrackProperties listViewItemTrackProperties = (ExpandableListViewItemTrackProperties) expandableListAdapter;

                JSONObject properties;
                if (childPosition < 0) {
                    properties = listViewItemTrackProperties.getGroupItemTrackProperties(groupPosition);
                } else {
                    properties = listViewItemTrackProperties.getChildItemTrackProperties(groupPosition, childPosition);
                }

                if (properties != null) {
                    if (PropertySanitizer.sanitizeProperties(properties, "#", null)) {
                        return properties;
                    }

                    DevLogKt.logW(LOG_PREFIX + "getExpandListViewExtendProperty properties failed: properties is not allowed.");
                }
            }
        } catch (Throwable e) {
            ErrorLogUtils.logError(e, new StringBuilder().append(LOG_PREFIX).append("getExpandListViewExtendProperty failed: "));
        }

        return null;
    }

    public static void trackViewClick(View view, boolean viewExtProperties) {
        try {
            if (view != null) {
                if (!isClickTrackDisabled()) {
                    // The duplicate check runs before the keyboard and ignore checks, so a click
                    // that is filtered out later still updates the view's last click time.
                    if (!isDuplicateClick(view)) {
                        if (!KeyboardViewDetector.isKeyboardView(view)) {
                            // No context source is passed, so buildClickInfo takes the context
                            // from the view itself.
                            TrackedViewInfo viewInfo = buildClickInfo(null, view, view.getClass());
                            if (viewInfo == null) {
                                return;
                            }

                            // viewExtProperties is only passed along to injectClickInfo. The fresh
                            // JSONObject comes back filled with element and page info.
                            JSONObject properties = ClickPropertiesInjector.injectClickInfo(viewInfo, new JSONObject(), viewExtProperties);
                            if (properties != null) {
                                addViewPathProperties(properties, view);
                            }

                        }
                    }
                }
            }
        } catch (Throwable e) {
            ErrorLogger.appendAndLog(new StringBuilder(), LOG_PREFIX, "trackViewOnClick error: ", e);
        }
    }

    /**
     * The #app_click event is sent for any non-null view, even when no activity is resolved and
     * the selector and position are missing. A JSONException only skips the remaining path
     * properties.
     */
    public static void addViewPathProperties(JSONObject properties, View view) {
        if (view != null) {
            Context context = view.getContext();
            Activity activity = ActivityResolver.resolveActivity(context, view);
            if (activity != null) {
                try {
                    String elementIndex = ViewPathUtils.getViewPath(view, R.id.em_analytics_tag_view_id);
                    if (!android.text.TextUtils.isEmpty(elementIndex)) {
                        properties.put("#element_selector", elementIndex);
                    }
                    // Resolver failures are caught here, so a missing view node drops only
                    // #element_position and keeps #element_selector.
                    ViewTreePathResolver resolver = ViewTreePathResolver.InstanceHolder.INSTANCE;
                    ViewNode viewNode;
                    try {
                        viewNode = resolver.resolveViewInfo(view);
                    } catch (Throwable e) {
                        DevLogKt.logW(ViewTreePathResolver.TAG + "getViewNode failed: " + e);
                        viewNode = null;
                    }
                    if (viewNode != null && !TextUtils.isEmpty(viewNode.viewPosition)) {
                        properties.put("#element_position", viewNode.viewPosition);
                    }
                } catch (JSONException e) {
                    DevLogKt.logW(ActivityResolver.TAG + "addViewPathProperties failed: " + e);
                }
            }

            AnalyseManager.getInstance().trackInternal("#app_click", properties);
        }
    }

    /**
     * Returns null when the view class or the view is ignored, when no context can be found, or
     * when the host activity's or fragment's class is excluded from click tracking. A Context
     * passed as contextSource takes precedence over the view's own context, and any other kind of
     * object is ignored.
     */
    public static TrackedViewInfo buildClickInfo(Object contextSource, View view, Class viewClass) {
        if (ActivityResolver.isViewTypeIgnored(viewClass)) {
            return null;
        } else {
            Context context;
            if (contextSource instanceof Context) {
                context = (Context) contextSource;
            } else {
                context = null;
            }

            if (view != null) {
                if (ActivityResolver.isViewIgnored(view)) {
                    return null;
                }

                if (context == null) {
                    context = view.getContext();
                    if (context == null) {
                        return null;
                    }
                }
            }

            AnalyseManager analyseManager = AnalyseManager.getInstance();
            Activity activity = ActivityResolver.resolveActivity(context, view);
            if (activity != null && analyseManager.isAutoTrackAppClickIgnored(activity.getClass())) {
                return null;
            } else {
                // The fragment is checked only after the activity has passed, so either exclusion
                // is enough to drop the click.
                Object fragment = FragmentRegistry.findFragment(view, activity);
                if (fragment != null && analyseManager.isAutoTrackAppClickIgnored(fragment.getClass())) {
                    return null;
                } else {
                    return new TrackedViewInfo(activity, fragment, view);
                }
            }
        }
    }


    /**
     * A fragment takes precedence, and the activity then only helps resolve its title and screen
     * name. With neither a fragment nor an activity, an empty object is returned.
     */
    public static JSONObject getPageProperties(Activity activity, Object fragment) {
        JSONObject properties = new JSONObject();
        JSONObject pageInfo;
        if (fragment != null) {
            pageInfo = PageInfoBuilder.getFragmentPageInfo(activity, fragment);
        } else {
            if (activity == null) {
                return properties;
            }

            pageInfo = PageInfoBuilder.getActivityPageInfo(activity);
        }

        // The result is a new object, separate from pageInfo.
        JsonUtils.copyProperties(pageInfo, properties);
        return properties;
    }

    /**
     * True when TRACK_CLICK is not among AnalyseManager's auto-track event types.
     */
    public static boolean isClickTrackDisabled() {
        if (!AnalyseManager.getInstance().isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_CLICK)) {
            return true;
        }
        return false;
    }

    // A second click on the same object within 300 ms is treated as a duplicate and ignored.
    public static boolean isDuplicateClick(Object object) {
        long now = SystemClock.elapsedRealtime();
        Long lastClickTime = (Long) recentClickTimes.get(object.hashCode());
        // For example, clicks at 1000 and 1250 ms differ by 250, which is under 300, so the second
        // is ignored and the stored time stays 1000. A third click at 1320 is 320 ms later, so it
        // counts and becomes the new stored time.
        if (lastClickTime != null && now - lastClickTime < 300L) {
            DevLogKt.logW(LOG_PREFIX + "This onClick maybe extends from super, IGNORE");
            return true;
        } else {
            recentClickTimes.put(object.hashCode(), now);
            return false;
        }
    }
}
