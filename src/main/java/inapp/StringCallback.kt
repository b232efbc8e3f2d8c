/*
 * Stores the received string as OaidHelper.oaid, then passes the wrapped callback to
 * notifyCallback.
 */
package inapp

class StringCallback(val callback: () -> Unit) : Function1<String, Unit> {
    override fun invoke(value: String): Unit = OaidHelper.helper.run {
        OaidHelper.oaid = value
        notifyCallback(callback)
    }
}
