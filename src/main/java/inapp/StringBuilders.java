package inapp;

public abstract class StringBuilders {
    /**
     * 创建以 str 开头的 StringBuilder
     *
     * @param str String
     * @return StringBuilder
     */
    public static StringBuilder newBuilder(String str) {
        // A null str is appended as the text "null", not as an empty string.
        return new StringBuilder().append(str);
    }
}
