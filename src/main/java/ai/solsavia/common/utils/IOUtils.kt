/*
 * Static stream helpers. close swallows any exception thrown while closing, and copy delegates to
 * StreamUtils.copy. toString reads a whole file into memory and decodes it as UTF-8, giving null
 * when the file is null, missing or unreadable.
 */
package ai.solsavia.common.utils

import ai.solsavia.common.log.logW
import androidx.annotation.Keep
import inapp.StreamUtils
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

@Keep
class IOUtils private constructor() {

    @Keep
    companion object {
        @JvmStatic
        fun close(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (ignored: Exception) {
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copy(input: InputStream, output: OutputStream) {
            StreamUtils.copy(input, output)
        }

        @JvmStatic
        fun toString(file: File?): String? = file?.takeIf { it.exists() }?.let {
            // read the whole file into memory; any read failure yields null
            runCatching {
                // Closing a ByteArrayOutputStream has no effect, so the buffer closed by the inner
                // use can still be decoded below.
                FileInputStream(it).use { input ->
                    ByteArrayOutputStream(1000).also { output ->
                        output.use { stream -> StreamUtils.copy(input, stream) }
                    }
                }
            }.getOrNull()
        }?.use { output ->
            runCatching { output.toString("UTF-8") }
                .getOrElse {
                    // Only a decoding failure is logged here. A failure while reading has already
                    // produced null and is not logged.
                    logW("${StreamUtils.tag} load file error", it)
                    null
                }
        }
    }
}
