/*
 * Reports whether the device has an active network carried over Wi-Fi, cellular, Ethernet or
 * Bluetooth, judged from the active network's capabilities in the system ConnectivityManager.
 */
package com.solsato.common.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

class NetworkHelper {
    
    /**
     * Reading the active network requires the ACCESS_NETWORK_STATE permission, which the app must
     * declare.
     */
    @SuppressLint("MissingPermission")
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        // No active network, or no capabilities for it, counts as unavailable.
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        
        // Only the transport type is checked, not whether the network actually reaches the
        // internet; any other transport yields false.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
            else -> false
        }
    }
}
