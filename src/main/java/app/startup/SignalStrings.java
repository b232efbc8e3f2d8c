/*
 * Joins a prefix and a suffix by delegating to StringMerger.merge.
 */
package app.startup;

public abstract class SignalStrings {
    public static String combine(String prefix, String suffix) {
        return StringMerger.merge(prefix, suffix);
    }
}
