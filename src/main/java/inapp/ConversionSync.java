/*
 * Routes conversion data and conversion maps to a handler chosen by an integer code: 1 and 2 each
 * select a different class, and any other code does nothing.
 */
package inapp;

import ai.solsavia.common.log.DevLogKt;

import java.util.Map;

public abstract class ConversionSync {
    public final static String logTag = ConversionSync.class.getSimpleName()+": ";
    /**
     * Logs the code and data, then passes obj straight to the chosen callback's accept method on
     * the caller's thread.
     */
    public static void syncConversionData(int invokeWhat, Object obj){

        DevLogKt.logD(logTag+"syncConversionData:"+invokeWhat+"\ndata: "+obj);

        ObjectCallback cb = null;
        switch (invokeWhat){
            case 1: {
                cb = new AppsFlyerConversionListener();
                break;
            }
            case 2: {
                cb = new AdjustAttributionHandler();
                break;
            }
        }
        if (cb != null)
            cb.accept(obj);
    }

    /**
     * Builds a task around map and calls syncThirdPartyData on it; map is passed on unchecked, so
     * the task decides what a null map means.
     */
    public static void syncConversionMap(int invokeWhat, Map map){
        ThirdPartySyncTask task = null;
        switch (invokeWhat){
            case 1: {
                task = new ConversionMapSender(map);
                break;
            }
            case 2: {
                task = new AdjustDataSyncTask(map);
                break;
            }
        }
        if (task != null)
            task.syncThirdPartyData();
    }
}
