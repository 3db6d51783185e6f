/*
 * Backs Base64Util with android.util.Base64 using NO_WRAP, so encoded output has no line breaks.
 */
package com.solsato.common

import android.util.Base64

class Base64UtilImpl: Base64Util {
    override fun decode(input: String): ByteArray = Base64.decode(input, Base64.NO_WRAP)
    override fun encodeToString(input: ByteArray): String = Base64.encodeToString(input, Base64.NO_WRAP)
}
