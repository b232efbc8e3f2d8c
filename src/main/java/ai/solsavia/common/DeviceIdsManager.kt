package ai.solsavia.common

import ai.solsavia.common.log.logW
import android.content.Context
import androidx.annotation.Keep
import com.huawei.hms.ads.identifier.AdvertisingIdClient
import inapp.ActionHolder
import inapp.GaidHelper
import inapp.OaidHelper
import inapp.OaidReadyAction
import inapp.StopAction
import inapp.StringCallback

/**
 * DeviceIdsManager responsible for handling all android specific hardware identifiers like
 * GAID, OAID and etc
 */
@Keep
internal class DeviceIdsManager private constructor() {
    @Keep
    companion object {
        /**
         * This function retrieves the Google Advertising ID (GAID) from the provided [context].
         *
         * @param context The context from which the GAID is to be retrieved.
         * @return The GAID as a String.
         */
        @JvmStatic
        fun getGaid(context: Context): String? {
            return GaidHelper.getAdId(context)
        }

        /**
         * Retrieves the Open Advertising ID (OAID) for the device.
         *
         * @return The OAID as a String.
         */
        @JvmStatic
        fun getOaid(): String {
            return OaidHelper.oaid
        }

        /**
         * Checks if limit ad tracking is enabled on the device.
         *
         * If the ad information is not cached, it fetches the information via reflection.
         *
         * @param context The context used for fetching ad information.
         * @return `true` if limit ad tracking is enabled or no ad information is available,
         *         `false` otherwise.
         */
        @JvmStatic
        fun isLimitAdTrackingEnabled(context: Context): Boolean {
            val cachedAdInfo = GaidHelper.cachedAdInfo
            // Cached info is used first, then a reflection fetch; when neither yields info,
            // tracking is reported as limited.
            return cachedAdInfo?.limitAdTracking ?: (GaidHelper.fetchAdInfoViaReflection(context)?.limitAdTracking ?: true)
        }

        /**
         * Checks if background threads have completed the task.
         *
         * This function evaluates the value of [ActionHolder.counter] to determine if
         * background operations have reached the minimum required count of 2.
         *
         * @return `true` if [ActionHolder.counter] is greater than or equal to 2,
         *         indicating that the background threads have finished their tasks,
         *         otherwise `false`.
         */
        @JvmStatic
        fun isReady() = (ActionHolder.counter.get() >= 2)

        /**
         * Fetches device identifiers (GAID and OAID) and registers a callback
         * for when both identifiers are available.
         *
         * @param context The application context used to access system services and perform operations.
         * @param call A lambda function that will be invoked once both GAID and OAID are available.
         */
        @JvmStatic
        fun prepareIds(context: Context, call: () -> Unit) {
            // Resetting to 0 makes isReady return false until the counter reaches 2 again for this
            // run. Each call adds another callback.
            ActionHolder.counter.set(0)
            ActionHolder.actions.add(call)
            // fetch gaid
            // Fetched only while nothing is cached, so later calls reuse the earlier result.
            if (GaidHelper.cachedAdInfo == null) {
                GaidHelper.cachedAdInfo = GaidHelper.fetchAdInfo(context)
            }
            // Invoked whether or not the GAID fetch produced any info.
            StopAction.invoke()

            // fetch oaid
            try {

                // Once OaidHelper is initialized, the lookup is skipped and the stored oaid is
                // delivered straight away.
                if (!OaidHelper.initialized.get()) {
                    var libLoaded = false
                    try {
                        // Probes for the MSA library; if present, the request takes a callback and
                        // the method returns without calling deliverOaid.
                        Class.forName("com.bun.miitmdid.core.InfoCode")
                        libLoaded = true
                    } catch (e: Throwable) {
                        logW("o com.bun.miitmdid.core.InfoCode Not Found error: ${e.message}")
                    }
                    if (libLoaded) {
                        OaidHelper.requestOaid(context, StringCallback(OaidReadyAction))
                        return
                    }
                    try {
                        // Huawei lookup is tried only when the MSA library is absent.
                        Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient")
                        libLoaded = true
                    } catch (e: Throwable) {
                        // Huawei identifier library is not present
                    }
                    if (libLoaded) {
                        OaidHelper.oaid = if (context == null) {
                            ""
                        } else {
                            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                            info.id
                        }
                    }
                }
                OaidHelper.deliverOaid(OaidReadyAction)
            } catch (e: Throwable) {
                e.printStackTrace()
                OaidHelper.deliverOaid(OaidReadyAction)
            }
        }
    }
}
