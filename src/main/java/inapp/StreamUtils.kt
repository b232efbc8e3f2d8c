/*
 * Gives a static-style stream copy helper through the companion object of an abstract class, so
 * callers use it without creating an instance.
 */
package inapp

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

abstract class StreamUtils {

    companion object {
        @JvmField
        val tag: String = StreamUtils::class.java.simpleName

        /** Copies all bytes from [in] to [out], then closes both streams. */
        @Throws(IOException::class)
        fun copy(`in`: InputStream, out: OutputStream) {
            // The nested use blocks close out first and then in, even when a read or write throws.
            `in`.use {
                out.use {
                    val bytes = ByteArray(8192)
                    var len: Int
                    while ((`in`.read(bytes).also { len = it }) != -1) {
                        // Only len bytes are written, because a read can fill just part of the
                        // 8192-byte buffer.
                        out.write(bytes, 0, len)
                    }
                }
            }
        }
    }
}
