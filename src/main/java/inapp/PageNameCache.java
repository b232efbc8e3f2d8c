/*
 * Caches names for views and classes in two LRU caches of 64 entries each, keyed by the decimal
 * string of the object's hashCode.
 */
package inapp;

import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

/**
 * 缓存 View 与类对应的页面名称
 */
public class PageNameCache {
    public final LruCache viewNameCache = new LruCache<String, CacheEntry>(64);
    public final LruCache classNameCache = new LruCache<String, String>(64);

    /**
     * Only reads the cache; a null view or a view with no stored entry gives null.
     */
    public String getViewName(View view) {
        if (view == null) return null;
        CacheEntry entry = (CacheEntry) viewNameCache.get(view.hashCode() + "");
        return entry != null ? entry.name : null;
    }

    /**
     * On a miss, stores the canonical name. Anonymous and local classes have none, so they are
     * cached as "Anonymous".
     */
    public String getClassName(Class clazz) {
        if (clazz == null) return null;
        String name = (String) classNameCache.get(clazz.hashCode() + "");
        if (name == null) {
            name = clazz.getCanonicalName();
            if (TextUtils.isEmpty(name)) name = "Anonymous";
            classNameCache.put(clazz.hashCode() + "", name);
        }

        return name;
    }

    public static class CacheEntry {
        public String name;//缓存的名字
    }

    public abstract static class InstanceHolder {
        public static final PageNameCache instance = new PageNameCache();
    }
}
