/*
 * A ContentProvider used as a startup hook. Its data methods hold no data and return null or 0.
 * Android runs onCreate on the main thread when the process starts. It registers lifecycle
 * callbacks, queues device-id preparation on a background executor, and then initialises
 * AnalyseManager and PushProvider in that order.
 */
package ai.solsavia.sdk;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.DeviceIdsManager;
import ai.solsavia.common.LifecycleManager;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.utils.ContextUtils;
import ai.solsavia.common.utils.ExecutorUtils;
import ai.solsavia.push.PushProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public class EmProvider extends ContentProvider {
    public static final String TAG = "EmProvider";

    /**
     * query, insert, delete, update and getType ignore their arguments, so any client call gets
     * null or 0.
     */
    @Override // android.content.ContentProvider
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override // android.content.ContentProvider
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override // android.content.ContentProvider
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override // android.content.ContentProvider
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override // android.content.ContentProvider
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override // android.content.ContentProvider
    public boolean onCreate() {
        final Context context = getContext();
        // Without a context, none of the SDK parts are started, and onCreate reports failure by
        // returning false.
        if (context != null) {
            try {
                // A failure to register lifecycle callbacks is swallowed so that analytics and
                // push setup below still run.
                LifecycleManager.registerLifecycleCallback(ContextUtils.getApplication());
            } catch (Exception ignored) {
            }
            // Device ids are prepared in the background; the completion callback does nothing
            ExecutorUtils.execute(() -> DeviceIdsManager.prepareIds(context, () -> null));
            // Analytics and push setup run synchronously here, after the id preparation has only
            // been queued, so they start without waiting for the ids.
            AnalyseManager.getInstance().init(context);
            PushProvider.getInstance().init();
        } else {
            DevLogKt.logE(TAG + ", Could not add uri match because context is null");
            return false;
        }
        return true;
    }
}
