/*
 * Static HTTP helpers built on HttpURLConnection. GET, POST and download open a connection through
 * the shared HttpUtils.helper, set headers, then hand the connection to helper.readResponse, and a
 * finally block always calls helper.disconnectQuietly. openConWithProxy sets how connections are
 * opened and their timeouts. baseRequestFields builds the common device and app JSON fields from
 * the app, device, network and screen utilities.
 */
package ai.solsavia.common.utils.http

import ai.solsavia.common.DeviceIdsManager
import ai.solsavia.common.log.LogSettingsKt.isDevDebugEnabled
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.AppUtils
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.DeviceUtils
import ai.solsavia.common.utils.IOUtils
import ai.solsavia.common.utils.NetworkUtils
import ai.solsavia.common.utils.ScreenUtils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.FileUtils

import androidx.annotation.Keep

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.util.Locale
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

@Keep
class BaseRequest private constructor() {
    @Keep
    companion object {
        @JvmStatic
        @Throws(IOException::class)
        operator fun get(url: String, headers: Map<String, String>?, clearHeader: Boolean): HttpResponse? {
            val helper = HttpUtils.helper
            var conn: HttpURLConnection? = null
            try {
                val connection = helper.openConnection(url)
                connection.setRequestMethod("GET")
                // The clearHeader flag decides redirect following. When it is false, 3xx responses
                // are returned without following.
                connection.setInstanceFollowRedirects(clearHeader)
                helper.setRequestHeaders(connection, headers)
                // conn is set only after setup succeeds, so if opening or setup throws, the
                // finally block receives null.
                conn = connection
                return helper.readResponse(connection, true)
            } finally {
                helper.disconnectQuietly(conn)
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun postWithException(
            url: String,
            headers: Map<String, String>?,
            json: ByteArray?
        ): HttpResponse? {
            val helper = HttpUtils.helper
            // An empty URL returns null before any connection is opened.
            if (url.isEmpty()) {
                return null
            }
            var conn: HttpURLConnection? = null
            try {
                val connection = helper.openConnection(url)
                conn = connection
                connection.setRequestMethod("POST")
                connection.setUseCaches(false)
                connection.setDoInput(true)
                // POST never follows redirects.
                connection.setInstanceFollowRedirects(false)
                helper.setRequestHeaders(connection, headers)
                // The body is written only when json is non-null. setDoOutput must come before
                // getOutputStream. The use block closes the stream before the response is read.
                if (json != null) {
                    connection.setDoOutput(true)
                    connection.getOutputStream().use { os ->
                        os.write(json)
                        os.flush()
                    }
                }
                return helper.readResponse(connection, true)
            } finally {
                helper.disconnectQuietly(conn)
            }
        }
        /**
         * 下载文件
         * @param url 链接
         * @param saveFile 保存到的文件
         */
        @JvmStatic
        fun download(url: String, saveFile: File, header: Map<String, String>?): HttpResponse? {
            val helper = HttpUtils.helper
            var conn: HttpURLConnection? = null
            var `is`: InputStream? = null
            try {
                if (saveFile != null) {
                    val connection = helper.openConnection(url)
                    connection.setRequestMethod("GET")
                    connection.setInstanceFollowRedirects(true)
                    helper.setRequestHeaders(connection, header)
                    conn = connection
                    // The file is written only for HTTP 200. Any other code falls through to
                    // return null.
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        `is` = connection.inputStream
                        FileOutputStream(saveFile).use { fos ->
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                FileUtils.copy(`is`!!, fos)
                            } else {
                                IOUtils.copy(`is`!!, fos)
                            }
                        }
                        // The response is read only after the body stream has been copied to the
                        // file.
                        return helper.readResponse(connection, false)
                    }
                }
            } catch (e: Exception) {
                logW("a download file url " + url + ", error : ", e)
            } finally {
                IOUtils.close(`is`)
                helper.disconnectQuietly(conn)
            }
            return null
        }

        @JvmStatic
        @Throws(IOException::class)
        fun openConWithProxy(httpUrl: String): HttpURLConnection {
            val url = URL(httpUrl)
            // With dev debug on, the system proxy settings apply. Otherwise Proxy.NO_PROXY
            // connects directly.
            val httpUrlConnection = if (isDevDebugEnabled())
                url.openConnection() as HttpURLConnection
            else
            url.openConnection(Proxy.NO_PROXY) as HttpURLConnection
            // The connect timeout is 10 s and the read timeout is 30 s.
            httpUrlConnection.connectTimeout = 10000
            httpUrlConnection.readTimeout = 30000
            return httpUrlConnection
        }

        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
        fun baseRequestFields(): JSONObject {
            val context = ContextUtils.getApplication() as Context
            val base = JSONObject()
            // Both time values are divided by 1000 before they are sent.
            base.put("fit", AppUtils.getFirstInstallTime() / 1000)
            base.put("flt", AppUtils.getFirstOpenTime() / 1000)
            // rawOffset is milliseconds without daylight saving. For example, UTC+8 gives
            // 28,800,000 / 60,000 = 480.
            base.put("zo", TimeZone.getDefault().rawOffset / 60_000)
            base.put("tz", TimeZone.getDefault().id)
            base.put("session", DeviceUtils.getSessionId())
            base.put("uid", DeviceUtils.getUUID())
            val oaid = DeviceIdsManager.getOaid()
            // Optional fields such as oaid, lang and gcy are left out entirely when null or empty.
            if (!oaid.isNullOrEmpty()) {
                base.put("oaid", oaid)
            }
            val lang = Locale.getDefault().toLanguageTag()
            if (!lang.isNullOrEmpty()) {
                base.put("lang", lang)
            }
            base.put("bundle", context.packageName)
            base.put("make", Build.MANUFACTURER)
            base.put("brand", Build.BRAND)
            base.put("model", Build.MODEL)
            // os is 2 when DeviceUtils reports HarmonyOS, and 1 otherwise.
            base.put("os", if (DeviceUtils.isHarmonyOS()) 2 else 1)
            base.put("sdk", 1)
            base.put("osv", Build.VERSION.RELEASE)
            base.put("appv", AppUtils.getAppVersionName())
            base.put("sdkv", "1.3.3")
            base.put("width", ScreenUtils.getPhoneWidth(context))
            base.put("height", ScreenUtils.getPhoneHeight(context))
            // Unlike fit and flt, ts stays in milliseconds.
            base.put("ts", System.currentTimeMillis())
            base.put("contype", NetworkUtils.getConnectType())
            base.put("carrier", NetworkUtils.getNetworkOperator())
            base.put("mccmnc", NetworkUtils.getMCCMNC())
            val networkCountryIso = NetworkUtils.getNetworkCountryIso()
            if (!networkCountryIso.isNullOrEmpty()) {
                base.put("gcy", networkCountryIso)
            }
            return base
        }
    }
}
