/*
 * Fixed sets of reserved event and property names, filled once in the static initializer.
 * EventTracker reads userOperationEvents to skip the listener check and userEvents to skip
 * campaign ids.
 */
package inapp;

import java.util.HashSet;
import java.util.Set;

public abstract class ReservedEventNames {

    public static final Set userOperationEvents = new HashSet();
    public static final Set userEvents = new HashSet();
    public static final Set utmKeys = new HashSet();

    static {
        userOperationEvents.add("#user_add");
        userOperationEvents.add("#user_set");
        userOperationEvents.add("#user_set_once");
        userOperationEvents.add("#user_unset");
        userOperationEvents.add("#user_append");
        userOperationEvents.add("#user_uniq_append");
        userOperationEvents.add("#user_del");
        // #sdk_init is the only extra name here. It is absent from userEvents, so it still
        // receives #push_cids.
        userOperationEvents.add("#sdk_init");

        userEvents.add("#user_add");
        userEvents.add("#user_set");
        userEvents.add("#user_set_once");
        userEvents.add("#user_unset");
        userEvents.add("#user_append");
        userEvents.add("#user_uniq_append");
        userEvents.add("#user_del");

        // These are the keys AppsFlyerConversionListener writes to the user profile.
        utmKeys.add("#utm_source");
        utmKeys.add("#utm_campaign");
        utmKeys.add("#utm_adset");
        utmKeys.add("#utm_ad");
        utmKeys.add("#mmp");
    }
}
