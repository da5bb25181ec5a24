/*
 * Reacts to the connectivity broadcast by switching the replay bandwidth throttler held by its
 * UnmeteredNetworkListener. A connected or connecting Wi-Fi network turns throttling off and then
 * flushes; any other state turns throttling on.
 */
package app.network

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

// Connectivity broadcast receiver, used below API 21
@SuppressLint("MissingPermission")
internal class NetworkChangeReceiver(private val listener: UnmeteredNetworkListener) :
    BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        // Other broadcast actions are ignored and leave the throttler state unchanged.
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            val connManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = connManager.getActiveNetworkInfo()
            val isWifi =
                activeNetwork != null && activeNetwork
                    .type == ConnectivityManager.TYPE_WIFI
            // Only Wi-Fi counts as unmetered here, so a null active network or a mobile connection
            // takes the else branch and enables throttling.
            if (activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting &&
                isWifi
            ) {
                // Nothing happens while the listener's amplitudeClient is unset; flush is called
                // only after the throttler has been switched off.
                listener.amplitudeClient?.let { amplitudeClient ->
                    amplitudeClient
                        .sessionReplay.logger?.debug("UnmeteredNetworkListener, onNetworkAvailable, disabling bandwidth throttler.")

                    amplitudeClient.sessionReplay.bandwidthThrottler.active = false
                    amplitudeClient.sessionReplay.flush()
                }
            } else {
                listener.amplitudeClient?.let { amplitudeClient ->
                    amplitudeClient
                        .sessionReplay.logger?.debug("UnmeteredNetworkListener, onNetworkUnavailable, enabling bandwidth throttler.")
                    amplitudeClient.sessionReplay.bandwidthThrottler.active = true
                }
            }
        }
    }
}
