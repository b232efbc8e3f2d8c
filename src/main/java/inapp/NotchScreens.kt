package inapp

import ai.solsavia.web.notch.INotchScreen
import android.app.Activity
import android.view.WindowManager

/** API 28 and up: lays the window out into the cutout on the short edges. */
class PieNotchScreen : INotchScreen {
    override fun setDisplayInNotch(activity: Activity) {
        val window = activity.window
        val attributes = window.attributes
        DisplayCutoutUtils.setCutoutMode(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
        window.attributes = attributes
    }
}

/** Huawei on API 26-27: the vendor's notch flag on the window's layout parameters. */
class HuaweiNotchScreen : INotchScreen {
    override fun setDisplayInNotch(activity: Activity) {
        try {
            val window = activity.window
            val layoutParamsEx = Class.forName("com.huawei.android.view.LayoutParamsEx")
            val paramsEx = layoutParamsEx.getConstructor(WindowManager.LayoutParams::class.java).newInstance(window.attributes)
            layoutParamsEx.getMethod("addHwFlags", Int::class.javaPrimitiveType).invoke(paramsEx, 0x00010000)
            window.windowManager.updateViewLayout(window.decorView, window.decorView.layoutParams)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

/** Xiaomi on API 26-27: the vendor's extra window flags for the notch, portrait and landscape. */
class XiaomiNotchScreen : INotchScreen {
    override fun setDisplayInNotch(activity: Activity) {
        try {
            activity.window.javaClass.getMethod("addExtraFlags", Int::class.javaPrimitiveType)
                .invoke(activity.window, 0x00000100 or 0x00000200 or 0x00000400)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

/** Oppo on API 26-27: the system offers apps no way into the notch; the window stays below it. */
class OppoNotchScreen : INotchScreen {
    override fun setDisplayInNotch(activity: Activity) {
    }
}

/** Vivo on API 26-27: the system offers apps no way into the notch; the window stays below it. */
class VivoNotchScreen : INotchScreen {
    override fun setDisplayInNotch(activity: Activity) {
    }
}
