/*
 * Receives a changed ssid value, which may be null.
 */
package ai.solsavia.common

interface OnIdChangeListener {
    fun onIdChange(ssid: String?)
}
