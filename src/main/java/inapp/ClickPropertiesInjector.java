/*
 * Adds details about a clicked view to an event's property object: the view's id, content and
 * type, then the page info of the activity and fragment that host it, then any JSONObject stored
 * on the view as a tag. Everything is first gathered in a separate clickInfo object and only then
 * copied into the caller's properties, skipping keys the caller has already set. Activity and
 * fragment info come from PageInfoBuilder, and ActivityResolver and FragmentRegistry find the host
 * when trackedViewInfo does not supply it.
 */
package inapp;

import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.sdk.code.R;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ClickPropertiesInjector {
    public static final String LOG_PREFIX = ClickPropertiesInjector.class.getSimpleName() + ": ";

    /**
     * Returns the same properties object it was given, changed in place. A null view returns it
     * untouched, and a JSONException while clickInfo is being built is logged and also leaves
     * properties unchanged, because the copy into properties happens only at the end.
     */
    public static JSONObject injectClickInfo(TrackedViewInfo trackedViewInfo, JSONObject properties, boolean viewExtProperties) {
        View view = trackedViewInfo.view;
        if (view == null) {
            return properties;
        } else {
            try {
                Context context = view.getContext();
                JSONObject clickInfo = new JSONObject();
                // elementValue is reused for the id and then the content, and each is added only
                // when it is non-empty, while #element_type is always put.
                String elementValue = ActivityResolver.getViewId(view);
                if (!TextUtils.isEmpty(elementValue)) {
                    clickInfo.put("#element_id", elementValue);
                }

                elementValue = ActivityResolver.getViewContent(view, false);
                if (!TextUtils.isEmpty(elementValue)) {
                    clickInfo.put("#element_content", elementValue);
                }

                clickInfo.put("#element_type", ActivityResolver.getViewType(view));
                // The activity stored in trackedViewInfo is preferred, and one is resolved from
                // the view's context only when it is null.
                Activity activity = trackedViewInfo.activity;
                if (activity == null) {
                    activity = ActivityResolver.resolveActivity(context, view);
                }

                if (activity != null) {
                    JSONObject activityPageInfo = PageInfoBuilder.getActivityPageInfo(activity);
                    JsonUtils.copyProperties(activityPageInfo, clickInfo);
                }

                // When no target was given, the fragment is looked up from the view and the
                // activity chosen above, which may itself still be null.
                Object target = trackedViewInfo.target;
                if (target == null) {
                    target = FragmentRegistry.findFragment(view, activity);
                }

                if (target != null) {
                    JSONObject pageInfo = PageInfoBuilder.getFragmentPageInfo(activity, target);
                    JsonUtils.copyProperties(pageInfo, clickInfo);
                }

                // Custom properties attached to the view as a tag.
                Object tag = view.getTag(R.id.em_analytics_tag_view_properties);
                // A missing tag, or a tag of any other type, adds nothing.
                JSONObject viewExtProps = tag instanceof JSONObject ? (JSONObject) tag : null;
                if (viewExtProps != null) {
                    JsonUtils.copyProperties(viewExtProps, clickInfo);
                }

                try {
                    // Copies key by key so that any key already present in properties is kept, and
                    // Date values are stored as epoch milliseconds. A failure partway through is
                    // swallowed, so properties may receive only part of clickInfo.
                    Iterator iterator = clickInfo.keys();

                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        if (!properties.has(key)) {
                            Object value = clickInfo.get(key);
                            if (value instanceof Date) {
                                properties.put(key, ((Date) value).getTime());
                            } else {
                                properties.put(key, value);
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }

                return properties;
            } catch (JSONException e) {
                DevLogKt.logW(LOG_PREFIX + "injectClickInfo error: " + e.getMessage());
                return properties;
            }
        }
    }
}
