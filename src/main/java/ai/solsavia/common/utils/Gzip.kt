/*
 * Wraps the JDK gzip streams for byte arrays held in memory. isGzip checks the two magic header
 * bytes, inGzip compresses and unGzip decompresses. Both conversions log a warning and return null
 * on failure instead of throwing.
 */
package ai.solsavia.common.utils

import ai.solsavia.common.log.logW
import androidx.annotation.Keep
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

@Keep
class Gzip private constructor() {

    @Keep
    companion object {

        @JvmStatic
        fun isGzip(data: ByteArray): Boolean {
            if (data == null || data.size < 2) {
                return false
            }
            // The shift and the or run left to right, so bytes 0x1f and 0x8b give 0x1f00 or 0x8b =
            // 0x1f8b. A negative first byte sign-extends to a negative Int and can never match.
            val head: Int = data[0].toInt() shl 8 or (data[1].toInt() and 0xff)
            // gzip header bytes 0x1f 0x8b
            return head == 0x1f8b
        }

        @JvmStatic
        fun inGzip(data: ByteArray): ByteArray? {
            return try {
                ByteArrayOutputStream().use { outStream ->
                    val gzipOutStream = GZIPOutputStream(outStream)
                    gzipOutStream.use { stream ->
                        stream.write(data)
                    }
                    // This runs only after the inner use block has closed the gzip stream. Closing
                    // writes the last compressed data and the trailer, so reading the buffer
                    // earlier would give an incomplete archive.
                    outStream.toByteArray()
                }
            } catch (e: Exception) {
                logW("j inGZip failed: ${e.message}")
                null
            }
        }

        @JvmStatic
        fun unGzip(data: ByteArray): ByteArray? {
            // Empty input returns null without logging. Input that is not valid gzip throws inside
            // the try, so it is logged and also returns null.
            return if (data.isNotEmpty()) {
                try {
                    ByteArrayInputStream(data).use { inStream ->
                        GZIPInputStream(inStream).use { gunzip ->
                            ByteArrayOutputStream().use { out ->
                                gunzip.copyTo(out)
                                out.toByteArray()
                            }
                        }
                    }
                } catch (e: Exception) {
                    logW("j unGZip failed: ${e.message}")
                    null
                }
            } else null
        }
    }
}
