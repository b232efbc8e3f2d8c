/*
 * Finds the device vendor by lowercasing Build.BRAND and Build.MANUFACTURER and matching them
 * against four known names. The result is cached in one RomInfo on the first getRomInfo call, and
 * the is* predicates compare that cached name to their constant.
 */
package ai.solsavia.web.utils

import android.os.Build
import android.text.TextUtils
import androidx.annotation.Keep
import java.util.Locale

/**
 * 提供设备型号信息的类
 */
@Keep
object RomUtils {

    private const val UNKNOWN = "unknown"
    private const val HUAWEI = "huawei"
    private const val OPPO = "oppo"
    private const val VIVO = "vivo"
    private const val XIAOMI = "xiaomi"
    /**
     * Filled on the first getRomInfo call and never cleared, so the detection runs once per
     * process.
     */
    private var bean: RomInfo? = null

    /**
     * 是否是华为手机
     */
    @JvmStatic
    fun isHuawei() : Boolean {
        return HUAWEI == getRomInfo()?.name
    }

    /**
     * 是否是 Oppo 手机
     */
    @JvmStatic
    fun isOppo() : Boolean {
        return OPPO == getRomInfo()?.name
    }


    /**
     * 是否是 Vivo 手机
     */
    @JvmStatic
    fun isVivo() : Boolean {
        return VIVO == getRomInfo()?.name
    }

    /**
     * 是否是小米手机
     */
    @JvmStatic
    fun isXiaomi() : Boolean{
        return XIAOMI == getRomInfo()?.name
    }

    /**
     * 获取手机品牌信息
     */
    @JvmStatic
    fun getRomInfo(): RomInfo? {
        if (bean != null) {
            return bean
        }
        bean = RomInfo()
        val brand: String = getBrand()
        val manufacturer: String = getManufacturer()
        // Vendors are tried in the order Huawei, Vivo, Xiaomi, Oppo, and the first match wins; for
        // example, brand "redmi" with manufacturer "xiaomi" matches XIAOMI through the
        // manufacturer.
        if (isRightRom(brand, manufacturer, HUAWEI)) {
            bean!!.name = HUAWEI
            return bean
        }
        if (isRightRom(brand, manufacturer, VIVO)) {
            bean!!.name = VIVO
            return bean
        }
        if (isRightRom(brand, manufacturer, XIAOMI)) {
            bean!!.name = XIAOMI
            return bean
        }
        if (isRightRom(brand, manufacturer, OPPO)) {
            bean!!.name = OPPO
            return bean
        }
        // Fallback: the lowercased manufacturer, or "unknown". A manufacturer that contained a
        // known name would have matched above, so no is* predicate is true here.
        bean!!.name = manufacturer
        return bean
    }

    /**
     * 判断是否是对应的品牌
     */
    private fun isRightRom(brand: String, manufacturer: String, vararg names: String): Boolean {
        for (name in names) {
            // This is a substring test on already lowercased values, so a manufacturer such as
            // "huawei_x" still counts as Huawei.
            if (brand.contains(name) || manufacturer.contains(name)) {
                return true
            }
        }
        return false
    }

    /**
     * 获取手机品牌 brand
     */
    private fun getBrand(): String {
        return try {
            val brand = Build.BRAND
            // A null or empty value, or any Throwable, yields "unknown"; otherwise the value is
            // lowercased in the default locale.
            if (!TextUtils.isEmpty(brand)) {
                brand.lowercase(Locale.getDefault())
            } else {
                UNKNOWN
            }
        } catch (t: Throwable) {
            UNKNOWN
        }
    }

    /**
     * 获取手机厂商 MANUFACTURER
     */
    private fun getManufacturer(): String {
        return try {
            val manufacturer = Build.MANUFACTURER
            if (!TextUtils.isEmpty(manufacturer)) {
                manufacturer.lowercase(Locale.getDefault())
            } else {
                UNKNOWN
            }
        } catch (t: Throwable) {
            UNKNOWN
        }
    }

    class RomInfo {
        var name: String? = null

        override fun toString(): String {
            return "RomInfo{name=$name}"
        }
    }

}
