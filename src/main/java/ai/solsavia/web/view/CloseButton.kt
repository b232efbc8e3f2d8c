package ai.solsavia.web.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

/**
 * The close control of the web screen: a light word on a dark square.
 */
class CloseButton(context: Context) : TextView(context) {
    init {
        text = "Close"
        textSize = 10f
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.DKGRAY)
    }

    fun setOnCloseBtnClickListener(listener: OnCloseBtnClickListener) {
        setOnClickListener { listener.closeActivity() }
    }
}
