/*
 * Base for tasks that push a parameter map into another SDK; subclasses implement
 * syncThirdPartyData.
 */
package inapp;

import java.util.Map;

public abstract class ThirdPartySyncTask {

    /**
     * getClass gives the runtime subclass, so the tag reads, for example, AdjustDataSyncTask: .
     */
    public final String logTag = getClass().getSimpleName() + ": ";
    public final Map params;

    public ThirdPartySyncTask(Map params) {
        this.params = params;
    }

    public abstract void syncThirdPartyData();
}
