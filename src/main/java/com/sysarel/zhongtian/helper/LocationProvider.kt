package com.sysarel.zhongtian.helper

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log

/**
 * Current position from the platform LocationManager. The caller holds ACCESS_FINE_LOCATION.
 */
class LocationProvider {

    interface LocationGetListener {
        fun getLocationInfo(location: Location?)
    }

    private var locationManager: LocationManager? = null

    private var getListener: LocationGetListener? = null

    private val updateListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            getListener?.getLocationInfo(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    fun initProvider(context: Context?) {
        if (locationManager == null) {
            locationManager = context?.applicationContext
                ?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        }
    }

    /**
     * Reports a last known fix at once if one is only seconds old; otherwise asks each enabled
     * provider for updates and reports every fix (on the main thread) until
     * unregisterLocationUpdaterListener.
     */
    @SuppressLint("MissingPermission")
    fun getBestLocation(listener: LocationGetListener) {
        val manager = locationManager ?: return
        getListener = listener
        try {
            val providers = manager.getProviders(true)
            val last = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            if (last != null && System.currentTimeMillis() - last.time < FRESH_MS) {
                listener.getLocationInfo(last)
                return
            }
            manager.removeUpdates(updateListener)
            providers.forEach {
                manager.requestLocationUpdates(it, 1000L, 0f, updateListener, Looper.getMainLooper())
            }
        } catch (e: SecurityException) {
            Log.e("LocationProvider", "no location permission", e)
        }
    }

    companion object {
        // A repeating caller (every 5 s) thus gets a new fix each round
        private const val FRESH_MS = 3000L
    }

    fun unregisterLocationUpdaterListener() {
        getListener = null
        locationManager?.removeUpdates(updateListener)
    }
}
