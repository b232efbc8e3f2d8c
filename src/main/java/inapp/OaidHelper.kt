package inapp

import android.content.Context
import com.bun.miitmdid.interfaces.IIdentifierListener
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds the OAID once it is known, and tells the waiting step that the OAID lookup is done.
 */
internal class OaidHelper {
    fun notifyCallback(callback: () -> Unit) {
        initialized.set(true)
        callback()
    }

    companion object {
        @JvmStatic
        var oaid = ""
        val initialized = AtomicBoolean(false)
        val helper = OaidHelper()

        /**
         * Hands an IdentifierCallback to the MSA SDK, which answers through it; when the SDK
         * cannot be called, the stored OAID is delivered as it is.
         */
        fun requestOaid(context: Context?, listener: (String) -> Unit) {
            try {
                Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
                    .getMethod("InitSdk", Context::class.java, Boolean::class.javaPrimitiveType, IIdentifierListener::class.java)
                    .invoke(null, context, true, IdentifierCallback(listener))
            } catch (e: Throwable) {
                listener(oaid)
            }
        }

        fun deliverOaid(callback: () -> Unit) = helper.notifyCallback(callback)
    }
}
