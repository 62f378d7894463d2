/*
 * Heuristic for whether an okio Buffer holds text. It copies at most the first 64 bytes without
 * consuming the buffer, decodes up to 16 code points, and rejects control characters other than
 * whitespace.
 */
package unnamed

import okio.Buffer
import java.io.EOFException

/**
 * 判断buffer是否属于文本数据
 */
public fun Buffer.isProbablyUtf8(): Boolean {
    try {
        val prefix = Buffer()
        val byteCount = size.coerceAtMost(64)
        copyTo(prefix, 0, byteCount)
        for (i in 0 until 16) {
            if (prefix.exhausted()) {
                break
            }
            val codePoint = prefix.readUtf8CodePoint()
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        return true
    } catch (e: EOFException) {
        return false // Truncated UTF-8 sequence.
    }
}
