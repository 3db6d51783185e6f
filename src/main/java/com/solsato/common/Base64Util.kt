/*
 * Abstracts Base64 decoding and encoding so AuthMeCrypt can take another implementation.
 */
package com.solsato.common

interface Base64Util {
    fun decode(input: String): ByteArray
    fun encodeToString(input: ByteArray): String
}
