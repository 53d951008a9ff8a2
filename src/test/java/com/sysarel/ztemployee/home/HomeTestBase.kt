package com.sysarel.ztemployee.home

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.ztemployee.AppTestBase
import com.sysarel.ztemployee.R
import com.sysarel.ztemployee.ui.activity.MainActivity
import com.sysarel.ztemployee.ui.fragment.HomeFragment
import org.robolectric.Shadows.shadowOf

/** Starting the main shell as after log in, with or without a location fix, and the list taps of these jobs. */
abstract class HomeTestBase : AppTestBase() {

    /** MainActivity for [username]; with [lngLat] the location permission is granted and the device is there. */
    fun main(username: String = "zhangwei", lngLat: Pair<Double, Double>? = null): MainActivity {
        loggedIn(username)
        val manager = app.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (lngLat != null) {
            shadowOf(app.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        }
        val main = start(MainActivity::class.java).get()
        waitFor("menu") { home(main).view?.findViewById<RecyclerView>(R.id.rv_menus)?.adapter?.itemCount ?: 0 > 0 }
        if (lngLat != null) {
            // the device gets its fix
            shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                longitude = lngLat.first
                latitude = lngLat.second
                time = System.currentTimeMillis()
            })
            waitFor("default project") { home(main).property != null }
        }
        return main
    }

    fun home(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first()

    fun called(path: String) = backend.received.filter { it.path == path }
}
