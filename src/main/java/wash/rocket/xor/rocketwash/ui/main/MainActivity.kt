/*
 * Hosts the main screen's tab containers (ContainerFragment), kept in the fragment manager under
 * the tag of their TypeFragment name. selectTab shows one container, hides the others, and stores
 * the choice in currentTab, which survives recreation through the saved state. While the activity
 * is started, LocationManager fixes go through onLocation into lastLocation and on to every
 * container that has a view. A lifecycle callback hands lastLocation to containers whose views
 * appear later. Back presses and the toolbar follow whichever container currentTab names.
 */
package wash.rocket.xor.rocketwash.ui.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.ui.BaseActivity
import wash.rocket.xor.rocketwash.ui.main.menu.MenuActivity
import wash.rocket.xor.rocketwash.ui.main.washes.ContainerFragment
import wash.rocket.xor.rocketwash.ui.main.washes.ContainerFragment.TypeFragment

class MainActivity : BaseActivity() {

    /**
     * Drives which button is disabled, which container gets back presses and which one the toolbar
     * mirrors; it is restored from the saved state in onCreate.
     */
    private var currentTab = TypeFragment.WASHES
    /**
     * Newest fix from any provider, including last-known fixes read on start. It is not put in the
     * saved state, so it is null again after recreation until a fix arrives.
     */
    private var lastLocation: Location? = null
    /**
     * One instance is both registered and removed, so removeUpdates in onStop and
     * startLocationUpdates unregisters exactly what was requested.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) = onLocation(location)

        // Before API 30 these three have no default body, so they are declared; nothing depends on them.
        override fun onProviderEnabled(provider: String) = Unit

        override fun onProviderDisabled(provider: String) = Unit

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
    }

    /**
     * Lazy, so findViewById runs on first use, which is in onCreate after setContentView.
     */
    private val tabButtons by lazy {
        mapOf(
            TypeFragment.WASHES to findViewById<Button>(R.id.tabWashesButton),
            TypeFragment.PROFILE to findViewById<Button>(R.id.tabProfileButton),
            TypeFragment.HISTORY to findViewById<Button>(R.id.tabHistoryButton)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        // Each button selects its own tab; updateTabButtons disables the button of the current
        // tab.
        tabButtons.forEach { (type, button) -> button.setOnClickListener { selectTab(type) } }

        // A container whose view appears after the last location came gets that location at once.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            // Called for each fragment of the activity's manager only, not for child fragments,
            // because the registration passes false for recursive.
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                val location = lastLocation
                if (f is ContainerFragment && location != null) f.onLocationUpdated(location)
            }
        }, false)

        // First creation: the washes tab is added and the location permission is asked once. Its
        // answer arrives in onRequestPermissionsResult.
        if (savedInstanceState == null) {
            selectTab(TypeFragment.WASHES)
            if (!hasLocationPermission()) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
            }
        } else {
            // The fragment manager restores the containers and their shown/hidden state.
            currentTab = savedInstanceState.getSerializable(KEY_CURRENT_TAB) as TypeFragment
            // The toolbar is not set here; the containers' views may not exist yet, so onStart
            // does it.
            updateTabButtons()
        }
    }

    override fun onStart() {
        super.onStart()
        // Every container refreshes the toolbar in its onStart, hidden ones too: the shown one wins.
        updateToolbar()
        // Returns at once without the permission. It unregisters first, so a repeated onStart does
        // not register the listener twice.
        startLocationUpdates()
    }

    /**
     * No updates while the activity is stopped; onStart requests them again.
     */
    override fun onStop() {
        super.onStop()
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(locationListener)
    }

    /**
     * Only the tab is stored; the containers themselves are restored by the fragment manager.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_CURRENT_TAB, currentTab)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Up goes through onBackPressed, so it pops the shown container's child stack like the back
     * key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        R.id.actionMenu -> {
            startActivity(MenuActivity.getIntent(this))
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A container without a view (not yet created, or destroyed) is not asked. The back press
        // then goes to the default handling.
        val container = getContainer(currentTab)
        if (container?.view == null || !container.onBackPress()) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults can be empty when the request is interrupted; firstOrNull then gives null
        // and nothing starts. Only one permission is asked for, so the first entry is it.
        if (requestCode == REQUEST_LOCATION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates()
        }
    }

    /**
     * Null when the tab was never selected or the tag holds another fragment type.
     */
    private fun getContainer(type: TypeFragment) = supportFragmentManager.findFragmentByTag(type.name) as? ContainerFragment

    /**
     * Shows the container of the tab and hides the others; each is created on its first selection and
     * then kept with its child stack.
     */
    private fun selectTab(type: TypeFragment) {
        // One transaction for all tabs, so the hide and show of the containers are applied
        // together.
        val transaction = supportFragmentManager.beginTransaction()
        TypeFragment.values().forEach {
            val container = getContainer(it)
            when {
                // Containers of other tabs that were never created have nothing to hide.
                it != type -> container?.let { fragment -> transaction.hide(fragment) }
                // The tag is the enum name, which is what getContainer looks up.
                container == null -> transaction.add(R.id.mainContainer, ContainerFragment.newInstance(it), it.name)
                else -> transaction.show(container)
            }
        }
        // Applied synchronously, so the getContainer calls right after (updateToolbar) already
        // find a newly added container.
        transaction.commitNow()
        currentTab = type
        updateTabButtons()
        updateToolbar()
    }

    private fun updateTabButtons() {
        // Example: with PROFILE current, the profile button is disabled and the two others are
        // enabled.
        tabButtons.forEach { (type, button) -> button.isEnabled = type != currentTab }
    }

    /**
     * Title and Up arrow of the shown container (it sets them itself only on start and on changes of
     * its own child stack).
     */
    private fun updateToolbar() {
        // Quits while the container or its view is missing, such as during onCreate; onStart calls
        // this again.
        val container = getContainer(currentTab) ?: return
        if (container.view == null) return
        supportActionBar?.title = container.getTitle(this)
        // The Up arrow appears only when the child stack holds more than one fragment: 2 shows it,
        // 1 hides it.
        supportActionBar?.setDisplayHomeAsUpEnabled(container.childFragmentManager.fragments.size > 1)
    }

    private fun hasLocationPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Called from onStart and after the permission is granted.
     */
    private fun startLocationUpdates() {
        if (!hasLocationPermission()) return
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            locationManager.removeUpdates(locationListener)
            // Only enabled providers are used. Each one's last-known fix is delivered at once, so
            // lastLocation ends up as the fix of the last provider in the list that has one.
            locationManager.getProviders(true).forEach { provider ->
                locationManager.getLastKnownLocation(provider)?.let { onLocation(it) }
                // Updates are asked for no more often than LOCATION_MIN_TIME_MS and
                // LOCATION_MIN_DISTANCE_M allow, per provider.
                locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME_MS, LOCATION_MIN_DISTANCE_M, locationListener)
            }
        } catch (e: SecurityException) {
            // The permission was revoked between the check and the call: run without location.
            e.printStackTrace()
        }
    }

    /**
     * Containers without a view are skipped here; they get lastLocation from the lifecycle
     * callback once their view is created.
     */
    private fun onLocation(location: Location) {
        lastLocation = location
        // Only top-level fragments are checked; fragments inside the containers get the location
        // through their container.
        supportFragmentManager.fragments
            .filterIsInstance<ContainerFragment>()
            .filter { it.view != null }
            .forEach { it.onLocationUpdated(location) }
    }

    /**
     * The request code ties onRequestPermissionsResult to the request made in onCreate; the two
     * location limits are 60 s and 50 m.
     */
    companion object {
        private const val KEY_CURRENT_TAB = "MainActivity-KEY_CURRENT_TAB"
        private const val REQUEST_LOCATION = 101
        private const val LOCATION_MIN_TIME_MS = 60_000L
        private const val LOCATION_MIN_DISTANCE_M = 50f

        /**
         * Start intent for the main screen.
         */
        fun getIntent(context: Context) = Intent(context, MainActivity::class.java)
    }
}
