/*
 * Callable object that flushes ActionHolder each time it is invoked as a plain function.
 */
package inapp

internal object OaidReadyAction : () -> Unit {

    override fun invoke() {
        ActionHolder.flush()
    }
}
