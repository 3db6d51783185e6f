/*
 * Checks NetworkHelper.isNetworkAvailable against Robolectric's ConnectivityManager: reachable
 * when the active network has a Wi-Fi transport, unreachable once the default network is marked
 * inactive.
 */
package com.solsato.common.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkHelperTest {
    @Test
    fun availableOnWifiAndNotWithoutANetwork() {
        val context = RuntimeEnvironment.getApplication()
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Attaches Wi-Fi capabilities to the current active network, so the helper finds a
        // transport.
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
        assertTrue(NetworkHelper().isNetworkAvailable(context))

        // With the default network inactive, the helper reports no network.
        shadowOf(connectivityManager).setDefaultNetworkActive(false)
        assertFalse(NetworkHelper().isNetworkAvailable(context))
    }
}
