/*
 * Picks one notch-screen handler for the device. On Android P (API 28) and above it uses
 * PieNotchScreen; on O through O_MR1 it uses a vendor handler chosen by RomUtils; otherwise it
 * uses null. The companion lazy builds a single provider under synchronization, and notchScreen is
 * fixed at construction because its setter is private.
 */
package ai.solsavia.web.notch

import ai.solsavia.web.utils.RomUtils
import android.os.Build
import inapp.HuaweiNotchScreen
import inapp.OppoNotchScreen
import inapp.PieNotchScreen
import inapp.VivoNotchScreen
import inapp.XiaomiNotchScreen

/**
 * 提供刘海屏的类
 */
class NotchScreenProvider {

    /**
     * 刘海屏实例
     */
    var notchScreen: INotchScreen? = createNotchScreen()
        private set

    /**
     * 创建刘海屏管理类
     */
    fun createNotchScreen() : INotchScreen? {
        val sdk = Build.VERSION.SDK_INT
        // Example: SDK 27 on a device that RomUtils names "xiaomi" gives XiaomiNotchScreen, and
        // SDK 25 gives null on any device.
        return if (sdk >= Build.VERSION_CODES.P) {
            PieNotchScreen()
        } else if (sdk >= Build.VERSION_CODES.O) {
            // RomUtils caches a single name, so at most one of these branches can match.
            when {
                RomUtils.isHuawei() -> {
                    HuaweiNotchScreen()
                }
                RomUtils.isOppo() -> {
                    OppoNotchScreen()
                }
                RomUtils.isVivo() -> {
                    VivoNotchScreen()
                }
                RomUtils.isXiaomi() -> {
                    XiaomiNotchScreen()
                }
                else -> {
                    null
                }
            }
        } else {
            null
        }
    }

    companion object {
        val instance: Lazy<NotchScreenProvider> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NotchScreenProvider() }
    }

}
