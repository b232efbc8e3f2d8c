/*
 * Writes the given cutout mode straight into the window layout parameters passed in, without
 * checking it.
 */
package inapp;

import android.view.WindowManager;

/**
 * 显示裁剪相关工具类
 */
public abstract class DisplayCutoutUtils {

    public static void setCutoutMode(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams. layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

}
