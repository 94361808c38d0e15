/*
 * Hosts the navigation drawer and action bar, sets up Google sign-in and shows the current user in
 * the drawer header. It also shows or hides a banner ad and a reward menu item according to the
 * ads setting. onCreate does all the wiring and registers two LiveData observers bound to this
 * activity's lifecycle. The options menu is kept in the menu field so prepareAdsMenu can reach it.
 * Ad-state changes that arrive before the menu exists are applied later through
 * onPrepareOptionsMenu.
 */
package com.elvaria.biletam

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.navigation.NavigationView
import com.elvaria.biletam.ads.RewardDialog
import com.elvaria.biletam.ads.RewardType

class MainActivity : AppCompatActivity()
{
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var navController: NavController
    var menu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        // Set on every creation; nothing in this class clears it.
        started = true
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.server_client_id))
            .requestEmail()
            .build()

        // Reassigned on each creation and built from this activity instance.
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration.Builder(
            setOf(R.id.nav_search,
                R.id.nav_home,
                R.id.nav_subscription
            )
        ).setDrawerLayout(findViewById<DrawerLayout>(R.id.drawer_layout))
            .setFallbackOnNavigateUpListener { false }
            .build()

        setupActionBarWithNavController(navController, appBarConfiguration)
        findViewById<NavigationView>(R.id.nav_view).setupWithNavController(navController)


        // When started with this extra set to true, opens the subscription screen as if its drawer
        // item had been tapped.
        if (intent.getBooleanExtra(REQUEST_EXTRA_SUBS, false))
        {
            findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_subscription, 0)
        }

        // The version text is a literal passed into the format resource, not read from the
        // package.
        findViewById<TextView>(R.id.version).text = getString(R.string.version, "1.4.1")

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val headerView = navigationView.getHeaderView(0)

        val nav_user = headerView.findViewById(R.id.name) as TextView
        val nav_email = headerView.findViewById(R.id.email) as TextView

        // Runs on each user change while the activity is active. Guest status comes from the
        // repository, not the emitted value, and for a non-guest the user must be non-null or the
        // !! throws. A null email leaves the previous email text in place.
        App.userRepository.userLiveData.observe(this ) {user ->
            if(App.userRepository.isGuest())
            {
                nav_user.text = getString(R.string.nav_header_guest_name)
                nav_email.text = null
            }
            else
            {
                nav_user.text = user!!.name
                user.email?.let {
                    nav_email.text = it
                }
            }
        }

        // start loading AD
        val adView = findViewById<AdView>(R.id.adView)
        // The ad always loads; the observer below only controls whether it is visible.
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        App.adsManager.isAdsEnabled().observe(this)
        { isEnabled ->
            if(isEnabled)
            {
                adView.visibility = View.VISIBLE
            }
            else
                adView.visibility = View.GONE
            // Keeps the reward item's visibility in step with the banner.
            prepareAdsMenu()
        }
    }

    /**
     * The parameter is named menu_ so it does not shadow the field. Returning true lets the menu
     * be displayed.
     */
    override fun onCreateOptionsMenu(menu_: Menu) : Boolean
    {
        menu = menu_
        menuInflater.inflate(R.menu.activity_main_menu, menu_)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        prepareAdsMenu()
        return super.onPrepareOptionsMenu(menu)
    }

    private fun prepareAdsMenu()
    {
        // Does nothing until onCreateOptionsMenu has stored the menu. A null ads value counts as
        // disabled.
        menu?.let { menu_ ->

            menu_.findItem(R.id.action_reward)?.apply {
                isVisible = App.adsManager.isAdsEnabled().value ?: false
            }
        }
    }

    override fun onSupportNavigateUp() : Boolean {
        // The controller handles up for non-top-level destinations; otherwise the default
        // behaviour applies.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // The reward item opens the remove-ads dialog. Every item, including this one, is
            // still passed on to super.
            R.id.action_reward -> RewardDialog(RewardType.REMOVE_ADS).show(supportFragmentManager, RewardDialog.TAG)
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        lateinit var googleSignInClient: GoogleSignInClient
        const val REQUEST_EXTRA_SUBS = "subs"
        var started: Boolean = false
    }
}
