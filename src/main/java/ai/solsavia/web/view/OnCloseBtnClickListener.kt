/*
 * CloseButton calls closeActivity when clicked; implementations decide what closing does.
 */
package ai.solsavia.web.view

interface OnCloseBtnClickListener {
    fun closeActivity()
}
