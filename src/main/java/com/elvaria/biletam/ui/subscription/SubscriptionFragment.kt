/*
 * Shows the signed-in user's subscription, or a sign-up prompt for guests, by observing the user
 * repository's guest flag and the subscription, category and city LiveData of
 * SubscriptionViewModel. A non-guest emission starts the subscription load. Each loaded
 * subscription then passes its category and city id strings back to the view model, and the
 * resulting name lookups fill the text views. Swipe-to-refresh asks the view model to fetch again
 * and stops the spinner when that result arrives.
 */
package com.elvaria.biletam.ui.subscription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elvaria.biletam.App
import com.elvaria.biletam.R
import com.elvaria.biletam.ui.auth.AuthActivity
import javax.inject.Inject

class SubscriptionFragment : Fragment() {
    /**
     * Kept so the guest observer can toggle the edit item after the menu exists; it stays null
     * until onPrepareOptionsMenu first runs.
     */
    var menu: Menu? = null
    private lateinit var viewModel: SubscriptionViewModel
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection must happen before onViewCreated reads viewModelFactory, because reading the
        // lateinit field while unset throws.
        App.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment's onPrepareOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_subscription, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the fragment, so the view model and its LiveData outlive view recreation
        // within the same fragment instance.
        viewModel =
            ViewModelProvider(this, viewModelFactory)[SubscriptionViewModel::class.java]
        // Every observer here uses viewLifecycleOwner, so it is removed when the view is destroyed
        // and registered again on the next onViewCreated.
        App.userRepository.isGuestLiveData.observe(viewLifecycleOwner, Observer {
            if (it) {
                requireView().findViewById<ConstraintLayout>(R.id.guestLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.registeredUserLayout).visibility =
                    View.GONE
            } else {
                // The guest flag can change after the menu was prepared, so the edit item is
                // re-evaluated here. getSubscription needs a non-null user, which is why it runs
                // only in this branch.
                prepareOptionsMenu()
                viewModel.getSubscription()
                requireView().findViewById<ConstraintLayout>(R.id.guestLayout).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.registeredUserLayout).visibility =
                    View.VISIBLE
            }
        })
        viewModel.subscription.observe(viewLifecycleOwner, Observer {
            // A null subscription hides the details and shows the error text instead.
            if (it != null) {
                requireView().findViewById<TextView>(R.id.errorTextView)
                    .setVisibility(View.GONE)
                requireView().findViewById<LinearLayout>(R.id.okLayout)
                    .setVisibility(View.VISIBLE)
                // The label is picked by position: enabled == true selects entry 1, while false or
                // null selects entry 0.
                requireView().findViewById<TextView>(R.id.status).text = SubscriptionStatus.values().get(
                        if (it.enabled != null && it.enabled == true) 1 else 0
                    ).value
                // The id strings go to the view model, whose categories and cities observers below
                // later fill in the names. Missing ids show the undefined prompt at once.
                if (it.categoryIds != null) {
                    viewModel.getCategories(it.categoryIds)
                } else {
                    requireView().findViewById<TextView>(R.id.categories).text =
                        getString(R.string.prompt_undefined)
                }
                if (it.cityIds != null) {
                    viewModel.getCities(it.cityIds)
                } else {
                    requireView().findViewById<TextView>(R.id.city).text =
                        getString(R.string.prompt_undefined)
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.okLayout)
                    .setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.errorTextView)
                    .setVisibility(View.VISIBLE)
            }
        })
        viewModel.categories.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.categories).text = it.names
        })
        viewModel.cities.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.city).text = it.names
        })
        requireView().findViewById<Button>(R.id.signup).setOnClickListener {
            startActivity(Intent(activity, AuthActivity::class.java))
        }
        // Any result, success or failure, only ends the refresh animation. Nothing on screen is
        // updated from it here.
        viewModel.refreshResult.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
        })
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener {
            viewModel.refresh()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        this.menu = menu
        // Applies the guest-based visibility each time the menu is prepared, which covers a guest
        // flag that arrived before the menu existed.
        prepareOptionsMenu()
        super.onPrepareOptionsMenu(menu)
    }

    // Edit action is only available to registered users
    private fun prepareOptionsMenu() {
        menu?.findItem(R.id.action_edit)?.isVisible = !App.userRepository.isGuest()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_edit -> {
                startActivity(Intent(activity, EditSubscriptionActivity::class.java))
            }
        }
        // Falls through to super even for the edit action, so the return value is always the
        // superclass's.
        return super.onOptionsItemSelected(item)
    }
}
