/*
 * Checks that Gson writes ClientInfo with the annotated key names, in constructor order, with
 * details nested as an object.
 */
package com.solsato.common.data.model

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class ClientInfoTest {
    @Test
    fun gsonWritesTheAnnotatedKeys() {
        assertEquals("""{"client_ver":"1.2.0","os":"Android","os_ver":"15","phoneIdn":"idn-1","details":{"fp_brand":"x"}}""",
            Gson().toJson(ClientInfo("1.2.0", "Android", "15", "idn-1", mapOf("fp_brand" to "x"))))
    }
}
