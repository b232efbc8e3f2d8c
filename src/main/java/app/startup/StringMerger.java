package app.startup;

public abstract class StringMerger {
    /**
     * Joins prefix and suffix, in that order.
     */
    public static String merge(String prefix, String suffix) {
        return prefix + suffix;
    }
}
