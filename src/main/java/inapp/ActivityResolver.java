package inapp;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.sdk.code.R;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Finds the Activity of a view, and reads the id, text and type that a click reports.
 */
public abstract class ActivityResolver {
    public static final String TAG = ActivityResolver.class.getSimpleName() + ": ";

    /**
     * The Activity that context wraps, or else the one that the view's root was inflated in.
     */
    public static Activity resolveActivity(Context context, View view) {
        Activity activity = unwrap(context);
        if (activity == null && view != null) {
            activity = unwrap(view.getContext());
            if (activity == null) {
                activity = unwrap(view.getRootView().getContext());
            }
        }
        return activity;
    }

    private static Activity unwrap(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The id set as the view's id tag, or else the resource name of its id; null when it has none.
     */
    public static String getViewId(View view) {
        Object tag = view.getTag(R.id.em_analytics_tag_view_id);
        if (tag instanceof String && !TextUtils.isEmpty((String) tag)) {
            return (String) tag;
        }
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * A container's content is the texts of its children joined with "-"; a single view's is its
     * text.
     */
    public static String getViewContent(View view, boolean withDescription) {
        if (!(view instanceof ViewGroup)) {
            return getViewText(view, withDescription);
        }
        StringBuilder content = new StringBuilder();
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            String text = getViewContent(group.getChildAt(i), withDescription);
            if (!TextUtils.isEmpty(text)) {
                if (content.length() > 0) {
                    content.append("-");
                }
                content.append(text);
            }
        }
        return content.toString();
    }

    public static String getViewType(View view) {
        return view.getClass().getName();
    }

    /**
     * A text view's text; the content description when asked for or when there is no text;
     * never null.
     */
    public static String getViewText(View view, boolean withDescription) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (TextUtils.isEmpty(text) || withDescription && !TextUtils.isEmpty(view.getContentDescription())) {
            text = view.getContentDescription();
        }
        return text == null ? "" : text.toString();
    }

    public static boolean isViewTypeIgnored(Class viewClass) {
        List<Class<?>> ignoredTypes = AnalyseManager.getInstance().getIgnoredViewTypeList();
        if (viewClass == null || ignoredTypes == null) {
            return false;
        }
        for (Class<?> type : ignoredTypes) {
            if (type.isAssignableFrom(viewClass)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isViewIgnored(View view) {
        synchronized (ViewPathUtils.class) {
            return "1".equals(view.getTag(R.id.em_analytics_tag_view_ignored));
        }
    }
}
