/*
 * Obtains the device advertising ID and limit-ad-tracking flag and caches them in the companion.
 * getAdId first calls the advertising client library through reflection. If that leaves no ID, it
 * schedules a background task that binds to the advertising ID service and reads both values over
 * two binder transactions. The cache is a plain var written both by the caller's thread and by the
 * executor task, so the last successful write wins.
 */
package inapp

import inapp.ErrorLogUtils.logError
import ai.solsavia.common.log.logI
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ExecutorUtils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import android.os.Parcel

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

internal abstract class GaidHelper {
    /**
     * Pairs the ID, which may be null, with the tracking flag, and toString spells out the flag's
     * full name.
     */
    internal data class AdInfo(@JvmField val id: String?, @JvmField val limitAdTracking: Boolean) {
        override fun toString(): String = "AdInfo(id=$id, isLimitAdTrackingEnabled=$limitAdTracking)"
    }

    /**
     * One-shot connection that hands the service binder from the connection callback to the
     * waiting caller through a one-slot queue.
     */
    private class AdServiceConnection : ServiceConnection {
        private val binderQueue = LinkedBlockingQueue<IBinder>(1)
        /**
         * Lets each connection be waited on only once; a second awaitBinder call fails the check
         * with IllegalStateException.
         */
        private var connected = false

        fun awaitBinder(): IBinder {
            check(!connected)
            connected = true
            // Blocks for up to 3000 ms while onServiceConnected delivers the binder.
            return binderQueue.poll(3000, TimeUnit.MILLISECONDS)
        }

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            try {
                // Hands the binder to awaitBinder; because the queue holds one item, a second
                // delivery before the first is taken would block here.
                binderQueue.put(service)
            } catch (th: Throwable) {
                // Empty Catch block
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // No-op
        }
    }

    companion object {
        private val TAG: String = GaidHelper::class.java.simpleName

        var cachedAdInfo: AdInfo? = null

        fun fetchAdInfo(context: Context): AdInfo? {
            // Connection callbacks arrive on the main thread, so waiting for the binder there
            // could never finish; the method gives up at once instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                logI("$TAG getAdvertisingIdInfo Cannot be called from the main thread")
                return null
            }
            var conn: AdServiceConnection? = null
            try {
                conn = AdServiceConnection()
                val intent = Intent("com.google.android.gms.ads.identifier.service.START")
                intent.setPackage("com.google.android.gms")
                // When bindService returns false, no matching service was found and the method
                // falls through to return null.
                if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                    val binder = conn.awaitBinder()
                    var adId: String? = null
                    var limit = false

                    // Get Advertising ID (Transaction 1)
                    val data1 = Parcel.obtain()
                    val reply1 = Parcel.obtain()
                    try {
                        data1.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                        binder.transact(1, data1, reply1, 0)
                        // readException rethrows any exception the service reported, which the
                        // outer catch logs before returning null.
                        reply1.readException()
                        adId = reply1.readString()
                    } finally {
                        reply1.recycle()
                        data1.recycle()
                    }

                    // Check Limit Ad Tracking (Transaction 2)
                    val data2 = Parcel.obtain()
                    val reply2 = Parcel.obtain()
                    try {
                        data2.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                        data2.writeInt(1)
                        binder.transact(2, data2, reply2, 0)
                        reply2.readException()
                        // Any nonzero int in the reply means limit ad tracking is on.
                        limit = reply2.readInt() != 0
                    } finally {
                        reply2.recycle()
                        data2.recycle()
                    }

                    return AdInfo(adId, limit)
                }
            } catch (e: Exception) {
                logW("$TAG get GAID error: ${e.message}")
            } finally {
                // Runs on every path, including the return inside the try, so the connection is
                // released once the values are read.
                conn?.let { context.unbindService(it) }
            }
            return null
        }

        @JvmStatic
        fun getAdId(context: Context): String? {
             // An AdInfo with a null or empty ID counts as no cache and is replaced, possibly by
             // null when reflection fails.
             if (cachedAdInfo?.id.isNullOrEmpty()) {
                 cachedAdInfo = fetchAdInfoViaReflection(context)
             }
             // If the ID is still empty, a background bind fills the cache for a later call. This
             // call returns the current value, which may be null. A failed bind keeps what another
             // call cached meanwhile.
             if (cachedAdInfo?.id.isNullOrEmpty()) {
                 ExecutorUtils.execute {
                     fetchAdInfo(context)?.let { cachedAdInfo = it }
                 }
             }
             return cachedAdInfo?.id
        }

        /**
         * Calls the client library by name through reflection. Any failure is logged and gives
         * null, whether a missing method, a null ID hitting the !! assertion, or a non-Boolean
         * flag.
         */
        fun fetchAdInfoViaReflection(context: Context): AdInfo? {
            try {
                val clientClass = AdvertisingIdClient::class.java
                val getAdvertisingIdInfoMethod = clientClass.getMethod("getAdvertisingIdInfo", Context::class.java)
                // The receiver is ignored when invoking a static method, so passing the class
                // behaves like passing null.
                val adInfo = getAdvertisingIdInfoMethod.invoke(clientClass, context)

                val getIdMethod = adInfo.javaClass.getMethod("getId")
                val isLimitAdTrackingEnabledMethod = adInfo.javaClass.getMethod("isLimitAdTrackingEnabled")

                val id = getIdMethod.invoke(adInfo)?.toString()
                val limitAdTracking = isLimitAdTrackingEnabledMethod.invoke(adInfo) as Boolean

                return AdInfo(id!!, limitAdTracking)
            } catch (e: Throwable) {
                logError(e, StringBuilder().append("getAdvertisingInfo failed: "))
                return null
            }
        }
    }
}
