package ai.solsavia.push

import androidx.annotation.Keep

/**
 * Every callback defaults to a no-op, so subclasses override only what they need.
 * PushHelper calls them on the UI thread.
 */
@Keep
open class PushMessageListener {

    open fun onNotificationReceived(data: Map<String, Any?>) {}

    open fun onSilentNotificationReceived(data: Map<String, Any?>) {}

    open fun onNotificationClicked(data: Map<String, Any?>) {}

    open fun onNotificationDismissed(data: Map<String, Any?>?, clicked: Boolean) {}

    open fun handleCustomAction(customData: Map<String, Any?>?) {}
}
