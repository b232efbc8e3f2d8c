/*
 * Probes whether the HMS push SDK is on the classpath and reads the app id from AppGallery Connect
 * options. hmsSdkAvailable is lazy: the class lookup runs on the first access to value, and its
 * result is cached. getHmsAppId builds options from the application context and reads
 * "client/app_id".
 */
package inapp

import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import android.content.Context
import com.huawei.agconnect.AGConnectOptionsBuilder

object HmsTokenFetcher {
    /**
     * Whether the HMS push SDK classes are present at runtime
     */
    val hmsSdkAvailable = lazy {
        try {
            Class.forName("com.huawei.hms.push.RemoteMessage")
            return@lazy true
        } catch (tr: Throwable) {
            // A missing class means the SDK is absent. The error is logged and false is cached.
            ErrorLogUtils.logError(tr, StringBuilder().append("h").append(" HMS messaging SDK not integration: "))
            false
        }
    }

    fun getHmsAppId(): String? {
        return try {
            val connection = AGConnectOptionsBuilder()
            val build = connection.build(ContextUtils.getApplication() as Context)
            val appId = build.getString("client/app_id")
            sLogW("h Fetching HMS registration token appId: $appId")
            appId
        } catch (e: Throwable) {
            // Any failure, including missing AGConnect configuration, is logged and yields null.
            ErrorLogUtils.logError(e, StringBuilder().append("h").append(" Fetching HMS registration token check availability failed: "))
            null
        }
    }
}
