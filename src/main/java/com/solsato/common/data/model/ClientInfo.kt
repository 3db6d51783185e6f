/*
 * Holds client and device identity for JSON via Gson, each property mapped to its annotated key;
 * details defaults to an empty map.
 */
package com.solsato.common.data.model

import com.google.gson.annotations.SerializedName

data class ClientInfo(
    @SerializedName("client_ver")
    val clientVer: String,
    @SerializedName("os")
    val os: String,
    @SerializedName("os_ver")
    val osVer: String,
    @SerializedName("phoneIdn")
    val phoneIdn: String,
    @SerializedName("details")
    val details: Map<String, String> = emptyMap()
)
