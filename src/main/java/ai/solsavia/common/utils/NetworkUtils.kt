/*
 * Reports network and carrier facts for the running app without being handed a Context. The
 * private context getter returns the Application held softly in SoftCacheHolder.cache. When that
 * reference is empty or cleared, it finds the current Application by reflection on platform
 * classes and caches it again. Each public method reads this context first and falls back to a
 * fixed value when it is null: 0 from getConnectType and an empty string from the other three.
 */
package ai.solsavia.common.utils

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.annotation.Keep
import inapp.SoftCacheHolder
import java.lang.ref.SoftReference
import java.util.Locale

@Keep
class NetworkUtils private constructor() {

    @Keep
    companion object {

        private val context: Context?
            get() {
                // The SoftReference may be cleared by the garbage collector under memory pressure,
                // which sends the next call back through the reflective lookup.
                var context: Context? = SoftCacheHolder.cache?.get()
                if (context == null) {
                    val application: Application? = try {
                        val activityThread = Class.forName("android.app.ActivityThread")
                        val method = activityThread.getMethod("currentApplication")
                        // If the invoked method returns null, the cast to a non-null Application
                        // throws. That exception is caught, so a null result also moves on to the
                        // AppGlobals fallback.
                        method.invoke(null) as Application
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    } ?: run {
                        try {
                            val activityThread = Class.forName("android.app.AppGlobals")
                            val method = activityThread.getMethod("getInitialApplication")
                            method.invoke(null) as Application
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    }
                    // The reference is stored even when both lookups failed. It then holds null,
                    // so the next access tries the lookup again.
                    SoftCacheHolder.cache = SoftReference(application)
                    context = SoftCacheHolder.cache?.get()
                }
                return context
            }

        // 0 none/unknown, 1 ethernet, 2 wifi, 3 other mobile, 4 2G, 5 3G, 6 4G, 7 5G
        @JvmStatic
        fun getConnectType(): Int {
            val appContext = context ?: return 0
            val cmgr = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return 0
            // With no active network, activeNetworkInfo is null, so the type is null and the
            // result falls to 0.
            return when (cmgr.activeNetworkInfo?.type) {
                ConnectivityManager.TYPE_MOBILE -> {
                    // If the TelephonyManager is unavailable, networkType is null and maps to 3.
                    // Any exception while reading the network type also yields 3.
                    try {
                        (appContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
                            ?.networkType.let { networkType ->
                                when (networkType) {
                                    // For example, an EDGE connection gives 4, LTE gives 6 and NR
                                    // gives 7.
                                    TelephonyManager.NETWORK_TYPE_GPRS,
                                    TelephonyManager.NETWORK_TYPE_CDMA,
                                    TelephonyManager.NETWORK_TYPE_EDGE,
                                    TelephonyManager.NETWORK_TYPE_1xRTT,
                                    TelephonyManager.NETWORK_TYPE_IDEN,
                                    TelephonyManager.NETWORK_TYPE_GSM -> 4

                                    TelephonyManager.NETWORK_TYPE_UMTS,
                                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                                    TelephonyManager.NETWORK_TYPE_HSUPA,
                                    TelephonyManager.NETWORK_TYPE_HSDPA,
                                    TelephonyManager.NETWORK_TYPE_HSPA,
                                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                                    TelephonyManager.NETWORK_TYPE_EHRPD,
                                    TelephonyManager.NETWORK_TYPE_HSPAP,
                                    TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 5

                                    TelephonyManager.NETWORK_TYPE_LTE -> 6

                                    // 5G
                                    TelephonyManager.NETWORK_TYPE_NR -> 7
                                    else -> 3
                                }
                            }
                    } catch (e: Exception) {
                        3
                    }
                }
                ConnectivityManager.TYPE_WIFI -> 2
                ConnectivityManager.TYPE_ETHERNET -> 1
                else -> 0
            }
        }

        @JvmStatic
        fun getMCCMNC(): String {
            context?.let {
                // The two numbers are joined with no separator: mcc 310 and mnc 260 give "310260",
                // and an mnc below 10 keeps its leading zero (01; 00 is stored as MNC_ZERO). Without a
                // context the result is "".
                val mcc: Int = it.resources.configuration.mcc
                // The platform uses 0 to mean the mnc is undefined, so a real 00 arrives as
                // MNC_ZERO and is mapped back to 0 here for formatting.
                val mnc: Int = it.resources.configuration.mnc.let { m -> if (m == Configuration.MNC_ZERO) 0 else m }
                // Locale.US keeps ASCII digits whatever the default locale is. A configuration
                // with neither mcc nor mnc set (both 0) gives "000".
                return "$mcc${"%02d".format(Locale.US, mnc)}"
            }
            return ""
        }

        @JvmStatic
        fun getNetworkCountryIso(): String? {
            var iso: String? = ""
            try {
                context?.let {
                    val telephonyManager: TelephonyManager? =
                        it.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    val simIso = telephonyManager?.simCountryIso
                    // The SIM country is preferred, and the network country is used when it is
                    // null or empty. If the TelephonyManager is missing, iso becomes null rather
                    // than the initial "".
                    iso = if (!TextUtils.isEmpty(simIso)) simIso else telephonyManager?.networkCountryIso
                }
            } catch (ignored: Exception) {
            }
            // An exception leaves iso at whatever it held before the throw, "" at the start.
            return iso
        }

        @JvmStatic
        fun getNetworkOperator(): String? {
            var operatorName: String? = null
            context?.let {
                val telephonyManager = it.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                // This can be null when no TelephonyManager is available. The let block yields
                // Unit, so the run branch only handles a null context.
                operatorName = telephonyManager?.networkOperatorName
            } ?: run {
                return ""
            }
            return operatorName
        }
    }
}
