package net.af0.where.e2ee

import kotlinx.serialization.json.Json

internal val qrJson = Json {
    ignoreUnknownKeys = true
    isLenient = true
}

/** Convert a byte array to a lowercase hexadecimal string, two digits per byte. */
internal fun ByteArray.toHex(): String =
    joinToString(separator = "") { eachByte -> (eachByte.toInt() and 0xff).toString(16).padStart(2, '0') }

internal fun String.hexToByteArray(): ByteArray {
    // Odd length throws IllegalStateException; a non-hex digit makes toInt(16) throw
    // NumberFormatException.
    check(length % 2 == 0) { "hex string must have even length" }
    // Each digit pair becomes one byte, e.g. "0aff" gives 0x0a and 0xff, stored as -1.
    return ByteArray(length / 2) { this.substring(it * 2, (it + 1) * 2).toInt(16).toByte() }
}

/**
 * Replace lone surrogate halves in this string with the replacement character U+FFFD.
 * Valid surrogate pairs are kept; the string is returned unchanged if it has no surrogates.
 */
internal fun String.replaceLoneSurrogates(): String {
    var i = 0
    // Scan to the first surrogate; a string with none is returned as is, without copying.
    while (i < length) {
        if (this[i] !in '\uD800'..'\uDFFF') {
            i++
            continue
        }
        // Rebuild from index 0, keeping the output length equal to the input length.
        return buildString(length) {
            var j = 0
            while (j < this@replaceLoneSurrogates.length) {
                val c = this@replaceLoneSurrogates[j]
                if (
                    java.lang.Character.isHighSurrogate(c) &&
                    j + 1 < this@replaceLoneSurrogates.length &&
                    java.lang.Character.isLowSurrogate(this@replaceLoneSurrogates[j + 1])
                ) {
                    append(c)
                    append(this@replaceLoneSurrogates[j + 1])
                    j += 2
                } else if (c in '\uD800'..'\uDFFF') {
                    append('\uFFFD')
                    j++
                } else {
                    append(c)
                    j++
                }
            }
        }
    }
    return this
}
