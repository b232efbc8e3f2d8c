/*
 * Builds identifiers for views and activities. getViewPath walks from a view up through its
 * ViewGroup parents, labels each level with its class name and indexAmongSiblings position, and
 * joins the labels root-first. A position counts only siblings of the same class or a subclass.
 * getViewKey supplies a per-view key from a tag or the resource entry name. getActivityTitle
 * prefers an action bar title over the window title and falls back to the manifest label. Errors
 * become -1 or null.
 */
package inapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

public abstract class ViewPathUtils {

    /**
     * 获取指定View在同级中的位置
     * @param parent parent parent
     * @param view view
     * @param viewCrc viewCrc
     * @return 位置
     */
    public static int indexAmongSiblings(ViewParent parent, View view, int viewCrc) {
        try {
            if (!(parent instanceof ViewGroup)) {
                // A view whose parent is not a ViewGroup, such as a window's root view, gets -1.
                return -1;
            }
            ViewGroup group = (ViewGroup) parent;
            String biding = getViewKey(view, viewCrc);
            String vClassName = view.getClass().getCanonicalName();
            int index = 0;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                Class typeClazz = child.getClass();
                boolean typeEquals = false;
                // Walks up the child's superclasses until one's canonical name equals the target's
                // class name. A class with no canonical name, such as an anonymous or local class,
                // ends the walk as a mismatch, so a target of such a class gets -1.
                while (true) {
                    if (typeClazz.getCanonicalName() != null) {
                        if (typeClazz.getCanonicalName().equals(vClassName)) {
                            typeEquals = true;
                            break;
                        } else if (typeClazz != Object.class) {
                            typeClazz = typeClazz.getSuperclass();
                            continue;
                        }
                    }
                    break;
                }
                if (typeEquals) {
                    String viewKey = getViewKey(child, viewCrc);
                    // When the target has no key, the key comparison is skipped.
                    boolean bindingIsEquals = (null == biding) || biding.equals(viewKey);
                    if (bindingIsEquals && child == view) {
                        return index;
                    }
                    // The index counts every same-type sibling before the target, whatever its
                    // key. For siblings [TextView, Button, TextView], Button extends TextView, so
                    // targeting the last TextView gives 2, while targeting the Button gives 0.
                    index++;
                }
            }

            return -1;
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * 获取View ViewKey值
     * @param view view
     * @param viewCrc viewCrc
     * @return ViewKey值
     */
    public static String getViewKey(View view, int viewCrc) {
        String viewKey = null;
        try {
            synchronized (ViewPathUtils.class) {
                // A tag that is not a String throws here, and the catch leaves viewKey null.
                viewKey = (String) view.getTag(viewCrc);
            }
            // With an empty tag and a set id (-1 is View.NO_ID), the id's resource entry name is
            // used. If that lookup throws, the tag value is kept.
            if (TextUtils.isEmpty(viewKey) && view.getId() != -1) {
                viewKey = view.getContext().getResources().getResourceEntryName(view.getId());
            }
        } catch (Throwable e) {
            // ignore
        }

        return viewKey;
    }

    /**
     * 获取Activity标题
     * @param activity 需要获取标题的Activity
     * @return 标题
     */
    public static String getActivityTitle(Activity activity) {
        try {
            String title = null;
            // The action bar title overrides the window title, and the manifest label is used only
            // when both are empty.
            if (!TextUtils.isEmpty(activity.getTitle())) {
                title = activity.getTitle().toString();
            }
            String actionTitle = getActionBarTitle(activity);
            if (!TextUtils.isEmpty(actionTitle)) {
                title = actionTitle;
            }
            if (TextUtils.isEmpty(title)) {
                PackageManager packageManager = activity.getPackageManager();
                if (packageManager != null) {
                    // If the component is not found, getActivityInfo throws and the whole method
                    // returns null.
                    PackageItemInfo activityInfo = packageManager.getActivityInfo(activity.getComponentName(), 0);
                    if (!TextUtils.isEmpty(activityInfo.loadLabel(packageManager))) {
                        title = activityInfo.loadLabel(packageManager).toString();
                    }
                }
            }
            return title;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 获取View路径
     * @param view view
     * @param viewCrc viewCrc
     * @return 路径
     */
    public static String getViewPath(View view, int viewCrc) {
        try {
            ArrayList<String> viewPath = new ArrayList<>();
            while (true) {
                ViewParent parent = view.getParent();
                int index = indexAmongSiblings(parent, view, viewCrc);
                // A view with no ViewGroup parent ends the walk and is recorded with index -1.
                viewPath.add(view.getClass().getCanonicalName() + "[" + index + "]");
                if (parent instanceof ViewGroup) {
                    view = (ViewGroup) parent;
                } else {
                    break;
                }
            }
            Collections.reverse(viewPath);
            StringBuilder pathStr = new StringBuilder();
            // The loop starts at 1, so after reversal the topmost view is left out. A chain root,
            // LinearLayout at 0 and TextView at 2 gives
            // "android.widget.LinearLayout[0]/android.widget.TextView[2]". A view with no
            // ViewGroup parent gives "".
            for (int i = 1; i < viewPath.size(); i++) {
                pathStr.append(viewPath.get(i));
                if (i != viewPath.size() - 1) {
                    pathStr.append("/");
                }
            }
            return pathStr.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取ActionBar标题
     * @param activity activity
     * @return 标题
     */
    public static String getActionBarTitle(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        // The framework action bar is checked first. The support and androidx classes are tried
        // only when getActionBar returns null, so a framework bar with an empty title gives null.
        if (actionBar != null) {
            if (!TextUtils.isEmpty(actionBar.getTitle())) {
                return actionBar.getTitle().toString();
            }
        } else {
            Class<?> appCompatActivityClass = null;
            try {
                // Looking the support class up by name lets this run when that library is not on
                // the classpath.
                appCompatActivityClass = Class.forName("android.support.v7.app.AppCompatActivity");
            } catch (Throwable e) {
                // ignored
            }
            if (null == appCompatActivityClass) {
                try {
                    // This class literal throws when the androidx class cannot be loaded. The
                    // throw is caught and leaves appCompatActivityClass null.
                    appCompatActivityClass = androidx.appcompat.app.AppCompatActivity.class;
                } catch (Throwable e) {
                    // ignored
                }
            }
            try {
                if (null != appCompatActivityClass && appCompatActivityClass.isInstance(activity)) {
                    // Reflection lets the same call serve both the support and the androidx
                    // AppCompatActivity; any reflection failure returns null.
                    Object supportActionBar = activity.getClass().getMethod("getSupportActionBar").invoke(activity);
                    if (null != supportActionBar) {
                        Method getTitle = supportActionBar.getClass().getMethod("getTitle");
                        CharSequence charSequence = (CharSequence) getTitle.invoke(supportActionBar);
                        if (null != charSequence) {
                            return charSequence.toString();
                        }
                    }
                }
            } catch (Throwable e) {
                // ignored
            }
        }
        return null;
    }
}
