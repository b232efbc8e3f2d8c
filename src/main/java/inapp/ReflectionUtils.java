package inapp;

import android.util.LruCache;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public abstract class ReflectionUtils {
    /**
     * Holds up to 64 loaded classes. missingClassNames is never trimmed, and a name in it is never
     * loaded again.
     */
    public static final LruCache<String, Class> classCache = new LruCache<>(64);
    public static final Set<String> missingClassNames = new HashSet<>();

    /**
     * 通过instance访问DeclaredFields中的属性
     * 此方法将已经对DeclaredFields进行了field.setAccessible(true)
     *
     * @param targetClazz  目标属性所在类
     * @param callerObject 调用属性的对象，如果属性是static类型，该值为null
     * @param fieldName    候选属性名，按顺序查找第一个存在的属性
     * @return 属性Object对象
     */
    public static Object getFieldValue(Class targetClazz, Object callerObject, String... fieldName) {

        Field field = null;

        try {
            if (fieldName == null || fieldName.length == 0) {
                return null;
            }

            for (int i = 0; i < fieldName.length; i++) {
                try {
                    // getDeclaredField sees only fields declared on targetClazz, not inherited
                    // ones.
                    field = targetClazz.getDeclaredField(fieldName[i]);
                } catch (NoSuchFieldException e) {
                    field = null;
                }
                if (field != null) {
                    break;
                }
            }

            if (field != null) {
                field.setAccessible(true);
            } else {
                return null;
            }
        } catch (Throwable th) {
            field = null;
        }

        if (field == null) {
            return null;
        }
        //Handle the value of the field
        try {

            return field.get(callerObject);

        } catch (Throwable th) {
        }

        return null;
    }

    /**
     * 模拟invoke调用对象方法。 only can invoke public
     * (该方法的参数不可以为基本数据类型-int char boolean float等等，必须使用封装类型)
     *
     * @param callerObject 调用方法的对象
     * @param methodName   调用方法名
     * @param args         调用方法参数对象
     * @return 调用方法的返回值
     */
    public static Object invokeMethod(Object callerObject, String methodName, Object... args) {
        //反射获得方法
        Method m = null;
        Class[] parameterTypes = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            parameterTypes[i] = args[i].getClass();
        }

        try {
            // getMethod finds only public methods, including inherited ones.
            m = callerObject.getClass().getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException ignored) {
        }
        if (m != null) {
            try {
                return m.invoke(callerObject, args);
            } catch (Throwable th) {
                return null;
            }
        }

        return null;
    }

    /**
     * Find the class with caching
     *
     * @param className the full class name
     * @return the class instance
     */
    public static Class classForName(String className) {
        try {
            Class retClass = classCache.get(className);
            if (retClass == null && !missingClassNames.contains(className)) {
                retClass = Class.forName(className);
                classCache.put(className, retClass);
            }
            return retClass;
        } catch (java.lang.ClassNotFoundException ignored) {
            missingClassNames.add(className);
            return null;
        } catch (Throwable e) {
            // ignore
        }

        return null;
    }

    /**
     * Find Class for the given classNames
     *
     * @param classNames full class name array to be checked
     * @return found a valid class instance
     */
    public static Class findClass(String[] classNames) {
        Class targetClazz = null;

        if (classNames == null || classNames.length == 0) {
            return targetClazz;
        }

        for (int i = 0; i < classNames.length; i++) {
            try {
                targetClazz = classCache.get(classNames[i]);
                if (targetClazz == null && !missingClassNames.contains(classNames[i])) {
                    targetClazz = Class.forName(classNames[i]);
                    classCache.put(classNames[i], targetClazz);
                }
            } catch (Throwable th) {
                missingClassNames.add(classNames[i]);
                targetClazz = null;
            }
            if (targetClazz != null) {
                break;
            }
        }
        return targetClazz;
    }

    /**
     * Obtain the field instance with the given field name and its home class list and
     * the object that will expose the field
     */
    public static Object getFieldValueFromClasses(String[] classNames, Object callerObject, String... fieldName) {
        Class targetClazz = findClass(classNames);
        return (targetClazz != null ? getFieldValue(targetClazz, callerObject, fieldName) : null);
    }

    /**
     * whether the target object can be cast to any class specified
     */
    public static boolean isInstanceOfAny(Object target, String... classNames) {
        if (classNames.length == 0) {
            return false;
        }

        boolean instanceOf = false;
        Class targetClazz = null;
        for (String className : classNames) {
            try {
                targetClazz = classCache.get(className);
                if (targetClazz == null && !missingClassNames.contains(className)) {
                    targetClazz = Class.forName(className);
                    classCache.put(className, targetClazz);
                }
                if (targetClazz != null) {
                    instanceOf = targetClazz.isInstance(target);
                }
            } catch (Throwable th) {
                missingClassNames.add(className);
            }

            if (instanceOf) {
                break;
            }
        }

        return instanceOf;
    }
}
