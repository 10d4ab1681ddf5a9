/*
 * Posts whether any internet-capable network is currently up, for observers of this LiveData.
 * While it has active observers, a network callback keeps a set of networks that reported the
 * internet capability. Each change posts true when the set is non-empty and false once the last
 * tracked network is lost.
 */
package com.ixlevia.telmelix.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.LiveData

class NetworkConnectivityLiveData(context: Context) : LiveData<Boolean>() {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private lateinit var networkCallback : ConnectivityManager.NetworkCallback
    private val activeNetworks = HashSet<Network>()

    private fun updateValue() {
        // postValue hands the value to the main thread, so the callbacks can call this from
        // whatever thread the connectivity service uses.
        postValue(activeNetworks.size > 0)
    }

    private fun createNetworkCallback() = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            val networkCapability = connectivityManager.getNetworkCapabilities(network)
            // A network whose capabilities are null or lack internet is never added, so it cannot
            // make the value true.
            if (networkCapability?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
                activeNetworks.add(network)
                updateValue()
            }
        }

        override fun onLost(network: Network) {
            // Every lost network triggers a post, even one that was never added; the set is
            // unchanged and the same value is posted again.
            activeNetworks.remove(network)
            updateValue()
        }
    }

    override fun onActive() {
        // A new callback is made on each activation and unregistered in onInactive. activeNetworks
        // starts empty, since the new callback reports every network that is up again.
        activeNetworks.clear()
        networkCallback = createNetworkCallback()
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    override fun onInactive() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
