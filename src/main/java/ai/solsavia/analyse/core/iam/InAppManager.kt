package ai.solsavia.analyse.core.iam

import ai.solsavia.common.log.logW
import ai.solsavia.push.iam.InAppMessageImpl
import androidx.annotation.Keep
import org.json.JSONObject

/**
 * InAppManager is used to handle the events which triggers the inApp
 * Helps in loading and invoking the InApp Module.
 * [loadInAppHandler] this function is responsible to identify and load the InApp module
 */
@Keep
internal class InAppManager private constructor() : InAppHandler {

    companion object {
        /**
         * Holds the singleton instance of [InAppManager], initialized lazily
         * in a thread-safe manner using [LazyThreadSafetyMode.SYNCHRONIZED].
         *
         * This ensures that only one instance of the manager is created,
         * even in a multithreaded environment.
         */
        @JvmStatic
        val instance: InAppManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            InAppManager()
        }
    }

    private var mInAppHandler: InAppHandler? = null

    /**
     * Runs once, because the constructor is private and instance is created lazily, so loading is
     * never retried.
     */
    init {
        loadInAppHandler()
    }

    private fun loadInAppHandler() {
        try {
            // Reflection means any Throwable here, including linkage errors when the module is
            // absent, leaves mInAppHandler null and turns showInAppIfPossible into a no-op.
            this.mInAppHandler =
                InAppMessageImpl::class.java.newInstance() as InAppHandler
        } catch (th: Throwable) {
            th.printStackTrace()
            logW("InApp.InAppManager loadInAppHandler() : InApp Module not present ")
        }
    }

    private fun isInAppModuleActive(): Boolean {
        return this.mInAppHandler != null
    }

    override fun showInAppIfPossible(eventId: String?, props: JSONObject?, fullEvent: JSONObject?) {
        if (isInAppModuleActive()) {
            mInAppHandler?.showInAppIfPossible(eventId, props, fullEvent)
        }
    }
}
