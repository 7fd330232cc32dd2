package coil.network

/**
 * Observes whether the device is currently connected to a network.
 */
internal interface NetworkObserver {

    /** If the device is currently connected to a network. */
    val isOnline: Boolean

    /** Shutdown this observer. */
    fun shutdown()

    /**
     * An observer that is listening for network connectivity changes.
     */
    fun interface Listener {

        /**
         * Called when the network status changes.
         *
         * @param isOnline If the device is connected to a network.
         */
        fun onConnectivityChange(isOnline: Boolean)
    }
}
