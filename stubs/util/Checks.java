// Stand-in for the ad-measurement SDK's argument checks.
package util;

public class Checks {
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
