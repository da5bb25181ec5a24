/*
 * Manages connectivity monitoring for session replay. startListening registers an
 * UnmeteredNetworkCallback on API 21 and later, or a NetworkChangeReceiver below that, and
 * stopListening unregisters whichever one was created. Both handlers read amplitudeClient from
 * this object, so it must be assigned before their events have any effect. Errors during start and
 * stop are logged, not thrown.
 */
package app.network

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import app.media.LoggerWrapper
import app.replay.ReplayHolder

internal class UnmeteredNetworkListener
    @JvmOverloads
    constructor(
        private val context: Context,
        private val logger: LoggerWrapper
    ) {
        // Only one of receiver and networkCallback gets set, depending on API level; stopListening
        // repeats the same API check to find it.
        private var receiver: NetworkChangeReceiver? = null
        private var networkCallback: UnmeteredNetworkCallback? = null
        internal var amplitudeClient: ReplayHolder? = null

        fun startListening() {
            try {
                // Any failure during registration is caught and logged, and the listener stays
                // inactive.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    registerNetworkCallback()
                } else {
                    receiver = NetworkChangeReceiver(this)
                    context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                }
            } catch (throwable: Throwable) {
                logger.warn("Error starting network listener: ${throwable.message}")
            }
        }

        fun stopListening() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // If startListening never ran, the callback is null and nothing is
                    // unregistered. The fields are not cleared, so a second stop throws
                    // IllegalArgumentException, which the catch below swallows.
                    networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
                } else {
                    receiver?.let { context.unregisterReceiver(it) }
                }
            } catch (e: IllegalArgumentException) {
                // Not registered
            } catch (e: IllegalStateException) {
                // Not registered
            } catch (throwable: Throwable) {
                logger.warn("Error stopping network listener: ${throwable.message}")
            }
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        private fun registerNetworkCallback() {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The request matches only networks with the not-metered capability, so onAvailable
            // and onLost follow unmetered connectivity.
            val builder: NetworkRequest.Builder =
                NetworkRequest.Builder()
                    .addCapability(
                        NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
                    )
            val request = builder.build()
            networkCallback = UnmeteredNetworkCallback(this)
            connectivityManager.registerNetworkCallback(request, networkCallback!!)
        }
    }
