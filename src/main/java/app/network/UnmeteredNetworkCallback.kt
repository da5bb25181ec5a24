/*
 * Network-callback counterpart of NetworkChangeReceiver for API 21 and later, registered only for
 * networks with the not-metered capability. Availability disables the bandwidth throttler and
 * flushes; loss enables it again without flushing.
 */
package app.network

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
internal class UnmeteredNetworkCallback(private val listener: UnmeteredNetworkListener) :
    ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        // Both callbacks do nothing until the listener's amplitudeClient has been assigned.
        listener.amplitudeClient?.let { amplitudeClient ->
            amplitudeClient
                .sessionReplay.logger?.debug("UnmeteredNetworkListener, onNetworkAvailable, disabling bandwidth throttler.")
            amplitudeClient.sessionReplay.bandwidthThrottler.active = false
            amplitudeClient.sessionReplay.flush()
        }
    }

    override fun onLost(network: Network) {
        listener.amplitudeClient?.let { amplitudeClient ->
            amplitudeClient
                .sessionReplay.logger?.debug("UnmeteredNetworkListener, onNetworkUnavailable, enabling bandwidth throttler.")

            amplitudeClient.sessionReplay.bandwidthThrottler.active = true
        }
    }
}
