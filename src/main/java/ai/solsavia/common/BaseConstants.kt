/*
 * Groups compile-time string constants for the package in a companion object; the private
 * constructor means the class cannot be instantiated from outside, so only its constants are read.
 */
package ai.solsavia.common

import androidx.annotation.Keep

@Keep
internal class BaseConstants private constructor() {
    @Keep
    companion object {
        const val PKG_GP = "com.android.vending"

        const val META_APP_KEY = "ai.solsavia.sdk.APP_KEY"
        const val SDK_VERSION = "1.3.3"

        const val SP_NAME = "EmConfig"
        const val SP_KEY_INIT_CONFIG = "em_init_config"

        //ClientDeviceId
        const val SP_KEY_CDID = "cdid"

        //ClientSessionId
        const val SP_KEY_SSID = "ssid"
    }
}
