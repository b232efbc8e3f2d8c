/*
 * Android screen helpers: pixel size of the display, dp-to-px conversion, orientation checks, and
 * a notch rectangle placed by orientation. Each helper reads the passed Context's resources or
 * window service on every call and keeps no state. Only calculateNotchRect tries the real display
 * size first, and it falls back to resource metrics if that fails.
 */
package ai.solsavia.common.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Display
import android.view.WindowManager

import androidx.annotation.Keep

@Keep
class ScreenUtils private constructor() {
    @Keep
    companion object {

        /**
         * 计算屏幕刘海区域
         */
        @JvmStatic
        fun calculateNotchRect(context: Context, notchSize: Int, notchOffset: Int): Rect {
            // The metrics from the default display are the fallback size if the reflective call
            // below fails.
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val metrics = DisplayMetrics()
            display.getMetrics(metrics)
            var width = metrics.widthPixels
            var height = metrics.heightPixels

            try {
                val point = Point()
                // Reflection calls Display.getRealSize. Any failure is swallowed, so width and
                // height keep the metrics values.
                Display::class.java.getMethod("getRealSize", Point::class.java).invoke(display, point)
                width = point.x
                height = point.y
            } catch (ignore: Exception) {
            }
            // Landscape overwrites only top and bottom, and portrait only left and right. The
            // other pair keeps these defaults, so landscape gives left 0 and right notchOffset,
            // while portrait gives top 0 and bottom notchSize.
            var top = 0
            var bottom = notchSize
            var left = 0
            var right = notchOffset

            val orientation = context.resources.configuration.orientation
            // Every orientation other than portrait takes this branch, including undefined.
            // Example: with height 1080 and notchSize 80, mh is 540, top is 500 and bottom is 580.
            if (orientation != Configuration.ORIENTATION_PORTRAIT) { // 横屏
                val mh = height / 2
                top = mh - notchSize / 2
                bottom = (mh + notchSize / 2).coerceAtMost(height)
            } else { // 竖屏
                // Example: with width 1080, notchSize 80 and notchOffset 40, mw is 540, left is
                // 500 and right is 580, capped at height.
                val mw = width / 2
                left = mw - notchSize / 2
                right = (mw + notchOffset).coerceAtMost(height)
            }
            return Rect(left, top, right, bottom)
        }

        /**
         * 获取屏幕宽度
         *
         * @param context 上下文对象
         * @return 像素[px]
         */
        @JvmStatic
        fun getPhoneWidth(context: Context): Int {
            // Reads the resource display metrics each call, not the real display size that
            // calculateNotchRect tries first.
            return context.resources.displayMetrics.widthPixels
        }

        /**
         * 获取屏幕高度
         *
         * @param context 上下文对象
         * @return 像素[px]
         */
        @JvmStatic
        fun getPhoneHeight(context: Context): Int {
            return context.resources.displayMetrics.heightPixels
        }
        /**
         * dip转像素
         *
         * @param context  上下文对象
         * @param dipValue 原始dip值
         * @return 转化后的像素值[px]
         */
        @JvmStatic
        fun dip2px(context: Context, dipValue: Float): Int {
            // applyDimension scales by the metrics density, and toInt truncates. For example, 10
            // dip at density 2.75 is 27.5, which becomes 27.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dipValue,
                context.resources.displayMetrics
            ).toInt()
        }

        /**
         * 是否是竖屏
         *
         * @param context 上下文对象
         * @return true:竖屏  false:横屏
         */
        @JvmStatic
        fun isPortrait(context: Context): Boolean {
            // Any other orientation value, including undefined, returns false.
            return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        }
    }
}
