/*
 * Calling this function object runs ActionHolder.flush().
 */
package inapp

object StopAction : Function0<Unit> by { ActionHolder.flush() }
