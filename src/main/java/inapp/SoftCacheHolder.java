/*
 * Keeps one shared, static soft reference to the Application object.
 */
package inapp;

import java.lang.ref.SoftReference;

/**
 * 软缓存持有者类
 */
public abstract class SoftCacheHolder {

    public static SoftReference<android.app.Application> cache;  // 静态软引用缓存，用于存储缓存的对象，如果内存不足时，这些对象会被垃圾回收器自动回收
}
