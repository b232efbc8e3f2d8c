package inapp

import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.sdk.code.R
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout

/**
 * Root container view for in-app message views.
 */
class InAppLayout(context: Context) : FrameLayout(context) {

    // transparent outer layer
    init {
        setBackgroundColor(Color.TRANSPARENT)
    }

    // MARK: - Cleanup

    /**
     * Remove all modal views safely.
     */
    fun removeFromParent() {
        try {
            removeAllViews()
            // Errors while detaching are swallowed.
            parent?.let {  li ->
                (li as ViewGroup).removeView(this)
            }
        } catch (e: Throwable) {
            // prevent crash
        }
    }

    // MARK: - Animation Lifecycle

    /**
     * Play modal enter animation.
     */
    fun playEnterAnimation(type: AnimationDirection) {
        if (type == AnimationDirection.NONE) return

        // ordinal 0 is NONE
        val resId = when (type.ordinal) {
            1 -> R.anim.em_iam_slide_up_in
            2 -> R.anim.em_iam_slide_down_in
            3 -> R.anim.em_iam_slide_left_in
            4 -> R.anim.em_iam_slide_right_in
            5 -> R.anim.em_iam_fade_in
            else -> null
        } ?: return

        val anim = AnimationUtils.loadAnimation(context, resId)

        // Prevent animation from "falling back" to its first frame instead of its last frame
        anim.fillAfter = true;
        startAnimation(anim)
    }

    /**
     * Play modal exit animation then dismiss.
     */
    fun playExitAnimation(animType: AnimationDirection, onDismiss: (() -> Unit)?) {
        if (animType == AnimationDirection.NONE) {
            removeFromParent()
            onDismiss?.invoke()
            return
        }

        // ordinal 0 is NONE
        val resId = when (animType.ordinal) {
            1 -> R.anim.em_iam_slide_up_out
            2 -> R.anim.em_iam_slide_down_out
            3 -> R.anim.em_iam_slide_left_out
            4 -> R.anim.em_iam_slide_right_out
            5 -> R.anim.em_iam_fade_out
            else -> null
        } ?: return

        val anim = AnimationUtils.loadAnimation(context, resId)
        startAnimation(anim)

        // Dismiss AFTER animation ends
        ExecutorUtils.postDelayed({
            dismissThen(onDismiss)
        }, anim.duration)
    }

    private fun dismissThen(onDismiss: (() -> Unit)?) {
        removeFromParent()
        onDismiss?.invoke()
    }
}
