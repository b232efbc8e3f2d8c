/*
 * Builds the page properties used by click, page-view and page-leave tracking: #screen_name, an
 * optional #title, sanitized properties supplied by a ScreenAutoTracker page, and a page URL.
 * Activity info comes from the activity's class name and title. Fragment info uses the fragment's
 * FragmentTitle annotation, falling back to the host activity's title, with a screen name made of
 * the activity and fragment class names. Both page-info methods swallow exceptions and return
 * whatever they have built so far, so they never return null.
 */
package inapp;

import ai.solsavia.analyse.AutoTrackAppViewScreenUrl;
import ai.solsavia.analyse.FragmentTitle;
import ai.solsavia.analyse.ScreenAutoTracker;
import ai.solsavia.common.log.DevLogKt;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Builds page information (activity title, fragment title, screen name) for auto tracking.
 */
public abstract class PageInfoBuilder {
  public static final String LOG_PREFIX = PageInfoBuilder.class.getSimpleName() + ": ";

  /**
   * Gets page info (title, screen name) from an Activity.
   */
  public static JSONObject getActivityPageInfo(Activity activity) {
      JSONObject properties = new JSONObject();
      try {
          properties.put("#screen_name", activity.getClass().getCanonicalName());
          String title = ViewPathUtils.getActivityTitle(activity);
          if (!TextUtils.isEmpty(title)) {
              properties.put("#title", title);
          }

          // A ScreenAutoTracker activity's properties are added only if PropertySanitizer accepts
          // them. Rejected ones are logged and skipped, while #screen_name and #title stay in
          // place.
          if (activity instanceof ScreenAutoTracker) {
              ScreenAutoTracker screenAutoTracker = (ScreenAutoTracker) activity;
              JSONObject trackProperties = screenAutoTracker.getTrackProperties();
              if (trackProperties != null) {
                  if (PropertySanitizer.sanitizeProperties(trackProperties, "#", null)) {
                      JsonUtils.copyProperties(trackProperties, properties);
                  } else {
                      DevLogKt.logW(LOG_PREFIX + "getActivityPageInfo ScreenAutoTracker properties failed: properties is not allowed.");
                  }
              }
          }
      } catch (Throwable throwable) {

      }
      // An exception leaves properties partly filled instead of propagating.
      return properties;
  }

  /**
   * Gets page info (title, screen name) from a Fragment.
   */
  public static JSONObject getFragmentPageInfo(Activity activity, Object fragment) {
    JSONObject properties = new JSONObject();
    try {
      // The tracker properties are added first, so the #title and #screen_name put further down
      // replace any keys of the same name that they carry.
      if (fragment instanceof ScreenAutoTracker) {
        ScreenAutoTracker screenAutoTracker = (ScreenAutoTracker) fragment;
        JSONObject trackProperties = screenAutoTracker.getTrackProperties();
        if (trackProperties != null) {
          if (PropertySanitizer.sanitizeProperties(trackProperties,"#", null)) {
            JsonUtils.copyProperties(trackProperties, properties);
          } else {
            DevLogKt.logW(LOG_PREFIX + "getFragmentPageInfo ScreenAutoTracker properties failed: properties is not allowed.");
          }
        }
      }

      String screenName = null;
      String title = null;

      Class<?> fragmentCls = fragment.getClass();
      // The annotation title comes first. The activity title is used only when the annotation is
      // missing or gives an empty title.
      if (fragmentCls.isAnnotationPresent(FragmentTitle.class)) {
        FragmentTitle annotation = fragmentCls.getAnnotation(FragmentTitle.class);
        if (annotation != null) {
          title = annotation.title();
        }
      }

      // Without a given activity, the fragment's host is looked up. If none is found, the screen
      // name falls back to the fragment's class name alone.
      if (activity == null) {
        activity = FragmentRegistry.findActivity(fragment);
      }

      if (activity != null) {
        if (TextUtils.isEmpty(title)) {
          title = ViewPathUtils.getActivityTitle(activity);
        }
        // For example, activity a.MainActivity hosting fragment a.HomeFragment gives the screen
        // name a.MainActivity|a.HomeFragment.
        screenName = String.format(TimeUtils.chineseLocale, "%s|%s",
                activity.getClass().getCanonicalName(), fragmentCls.getCanonicalName());
      }

      if (!TextUtils.isEmpty(title)) {
        properties.put("#title", title);
      }

      properties.put("#screen_name", TextUtils.isEmpty(screenName) ?
              fragmentCls.getCanonicalName() : screenName);
    } catch (Throwable e) {
        ErrorLogger.appendAndLog(new StringBuilder(), LOG_PREFIX, "getFragmentPageInfo failed: ", e);
    }
    return properties;
  }

  /**
   * Gets the page URL for a fragment through ScreenAutoTracker or annotation.
   */
  public static String getPageUrl(Object fragment) {
    // Returns null only for a null fragment. Otherwise it returns the tracker URL, else the
    // annotation URL, else the canonical class name.
    if (fragment == null) {
      return null;
    }
    String url = null;
    try {
      // 优先从接口获取
      if (fragment instanceof ScreenAutoTracker) {
        // For a ScreenAutoTracker the annotation is never checked, so a null getScreenUrl result
        // goes straight to the class-name fallback.
        ScreenAutoTracker t = (ScreenAutoTracker) fragment;
        url = t.getScreenUrl();
      } else {
        // 再从注解获取
        Class<?> cls = fragment.getClass();
        AutoTrackAppViewScreenUrl annotation = cls.getAnnotation(AutoTrackAppViewScreenUrl.class);
        if (annotation != null) {
          url = annotation.url();
        }
      }
    } catch (Throwable e) {
    }
    // An exception from getScreenUrl or from reading the annotation leaves url null and also ends
    // in this fallback.
    return url != null ? url : fragment.getClass().getCanonicalName();
  }
}
