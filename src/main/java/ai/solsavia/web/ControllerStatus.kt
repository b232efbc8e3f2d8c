/*
 * Four named states; declaration order fixes each constant's ordinal, zero through three.
 */
package ai.solsavia.web

enum class ControllerStatus {
    INVISIBLE, PAUSE, RESUME, DESTROY
}
