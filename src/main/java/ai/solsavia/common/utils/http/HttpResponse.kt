/*
 * Mutable response holder. Only code is in the data class constructor, so equals, hashCode, copy
 * and toString use code alone and ignore headers, message, body bytes and stream. Each setter
 * returns this so calls can be chained.
 */
package ai.solsavia.common.utils.http

import androidx.annotation.Keep

import java.io.InputStream

@Keep
data class HttpResponse(var code: Int) {
    private var headers: Map<String, String?>? = null
    private var msg: String? = null
    private var response: ByteArray? = null
    private var inputStream: InputStream? = null

    fun getHeaders(): Map<String, String?>? = headers

    /**
     * Returning this allows chains such as HttpResponse(200).setHeaders(h).setResponse(bytes).
     */
    fun setHeaders(headers: Map<String, String?>?): HttpResponse {
        this.headers = headers
        return this
    }

    fun getMsg(): String? = msg

    fun setMsg(msg: String?): HttpResponse {
        this.msg = msg
        return this
    }

    fun getResponse(): ByteArray? = response

    fun setResponse(response: ByteArray?): HttpResponse {
        this.response = response
        return this
    }

    fun getInputStream(): InputStream? = inputStream

    fun setInputStream(inputStream: InputStream?): HttpResponse {
        this.inputStream = inputStream
        return this
    }
}
