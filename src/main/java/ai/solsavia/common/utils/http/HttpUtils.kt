/*
 * Opens, configures, reads and closes HttpURLConnection requests through one shared HttpHelper
 * instance. A caller opens a connection, sets its headers, then calls readResponse, which sends
 * the request by reading the status code and packs the status, headers and optional body into an
 * HttpResponse. disconnectQuietly releases the connection afterwards.
 */
package ai.solsavia.common.utils.http

import ai.solsavia.common.log.LogSettingsKt.isDevDebugEnabled
import ai.solsavia.common.utils.ConvertUtils
import ai.solsavia.common.utils.IOUtils
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL

abstract class HttpUtils {

    companion object {
        @JvmField
        val helper = HttpHelper()
    }

    class HttpHelper {

        fun openConnection(url: String): HttpURLConnection {
            // A null proxy lets the platform's default proxy selection apply when dev debug is on;
            // otherwise Proxy.NO_PROXY sends the request directly.
            val proxy = if (isDevDebugEnabled()) null else Proxy.NO_PROXY
            return URL(url).let { if (proxy == null) it.openConnection() else it.openConnection(proxy) }
                .let { it as HttpURLConnection }
                .apply {
                    // Connect timeout is 10,000 ms and read timeout is 30,000 ms.
                    connectTimeout = 10 * 1000
                    readTimeout = 30 * 1000
                }
        }

        /**
         * Call this before readResponse, because HttpURLConnection refuses new request properties
         * once it has connected. A null map sets nothing.
         */
        fun setRequestHeaders(con: HttpURLConnection, headers: Map<String, String>?) {
            headers?.forEach { h -> con.setRequestProperty(h.key, h.value) }
        }

        @Throws(IOException::class)
        fun readResponse(con: HttpURLConnection, resp: Boolean): HttpResponse {
            // Reading responseCode is what connects and sends the request, so headers must already
            // be set.
            val code = con.responseCode
            val response = HttpResponse(code)
            response.setHeaders(ConvertUtils.convertHeaderToMap(con.headerFields))
            if (resp) {
                // The error stream is null when an error reply has no body.
                var inputStream: InputStream?
                val length = con.contentLength
                try {
                    // getInputStream throws for error statuses such as 404, so the body is then
                    // read from errorStream.
                    inputStream = con.inputStream
                } catch (e: IOException) {
                    inputStream = con.errorStream
                }
                // contentLength is -1 when the length is unknown. The value only sizes the initial
                // buffer, which grows as needed.
                val byteSize = if (length != -1) length else 1024
                val bos = ByteArrayOutputStream(byteSize)
                inputStream?.use { i -> IOUtils.copy(i, bos) }
                bos.close()
                val bytes = bos.toByteArray()
                // Only status 200 stores the bytes as the response body. Any other code, including
                // 201 or 204, stores the bytes as text in msg.
                if (code == 200) {
                    response.setResponse(bytes)
                } else {
                    response.setMsg(if (bytes == null) "" else String(bytes))
                }
            }
            return response
        }

        /**
         * A null connection is accepted, and any exception from disconnect is swallowed.
         */
        fun disconnectQuietly(con: HttpURLConnection?) {
            try {
                con?.disconnect()
            } catch (e: Exception) {
                // ignore
            }
        }
    }
}
