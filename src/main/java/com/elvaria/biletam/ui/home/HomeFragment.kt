/*
 * Shows the home screen: a ticket list fed by HomeViewModel, a guest or registered-user layout,
 * pull-to-refresh, logout, and a button that opens ticket creation. Dependencies are injected in
 * onAttach, and onViewCreated reads them when it builds the view model. onViewCreated then
 * observes the view model's LiveData to update the adapter, the empty-results text, the refresh
 * indicator and the logout spinner. User actions such as swipe, the logout menu item, the signup
 * button and item taps either call back into the view model or start another activity. The options
 * menu is kept in a field so that a change in guest status can update it again later.
 */
package com.elvaria.biletam.ui.home

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.elvaria.biletam.App
import com.elvaria.biletam.R
import com.elvaria.biletam.data.TicketInfo
import com.elvaria.biletam.ui.auth.AuthActivity
import com.elvaria.biletam.ui.search.SearchAdapter
import com.elvaria.biletam.ui.ticket.EditTicketActivity
import com.elvaria.biletam.ui.ticket.ViewTicketActivity
import com.elvaria.biletam.utils.Result
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class HomeFragment : Fragment(), CoroutineScope {

    /**
     * Set in onPrepareOptionsMenu. While it is null, prepareOptionsMenu does nothing.
     */
    var menu: Menu? = null

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var sharedPrefs: SharedPreferences

    private lateinit var viewModel: HomeViewModel

    /**
     * The SupervisorJob means a failing child coroutine does not cancel its siblings. onDestroy
     * cancels this job.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Created once per fragment instance, so it outlives view recreation. Item clicks are routed
     * to clickListener.
     */
    private val adapter =
        SearchAdapter { clickListener(it) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fills viewModelFactory and sharedPrefs. This must run before onViewCreated uses them.
        App.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment receives no onPrepareOptionsMenu or onOptionsItemSelected
        // calls.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_home, container, false)
        val mRecycleView = root.findViewById<RecyclerView>(R.id.recycler)
        mRecycleView.apply {
            layoutManager = LinearLayoutManager(this@HomeFragment.context)
            this.adapter = this@HomeFragment.adapter
            addItemDecoration(
                DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
            )
        }
        return root
    }

    internal fun startEditTicketActivity() {
        val intent = Intent(activity, EditTicketActivity::class.java)
        startActivity(intent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the same HomeViewModel is returned after the view is
        // recreated.
        viewModel =
            ViewModelProvider(this, viewModelFactory).get(HomeViewModel::class.java)

        // The user has to accept the agreement once before creating a ticket
        requireView().findViewById<FloatingActionButton>(R.id.fab)
            .setOnClickListener {
            // Only the key's presence is checked, not its stored value. Declining writes nothing,
            // so the dialog appears again on the next tap.
            if (!sharedPrefs.contains(PREF_KEY_AGREEMENT)) {
                // Needs an attached activity and throws NullPointerException without one.
                AlertDialog.Builder(activity ?: throw NullPointerException())
                    .setTitle(R.string.title_agreement)
                    .setMessage(R.string.text_agreement)
                    .setCancelable(false)
                    .setPositiveButton(R.string.action_accept) { _, _ ->
                        sharedPrefs.edit().putBoolean(PREF_KEY_AGREEMENT, true).apply()
                        startEditTicketActivity()
                    }
                    .setNegativeButton(R.string.action_decline, null)
                    .create()
                    .show()
            } else {
                startEditTicketActivity()
            }
        }

        // Ends the refresh animation. This observer only hides the empty text. Showing it is left
        // to the networkResult observer.
        viewModel.tickets.observe(viewLifecycleOwner) { tickets ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                .isRefreshing = false
            adapter.submitList(tickets)
            if (tickets.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.no_results_text).isGone = true
            }
        }

        viewModel.networkResult.observe(viewLifecycleOwner) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                .isRefreshing = false
            when (it) {
                is Result.Success -> {
                    // A Success whose data equals 0 shows the empty-results text. Any other value
                    // leaves its visibility unchanged.
                    if (it.data == 0) {
                        requireView().findViewById<TextView>(R.id.no_results_text).isVisible =
                            true
                    }
                }

                is Result.Error -> Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
            }

        }

        // true shows guestLayout and hides registeredUserLayout, and false does the reverse.
        viewModel.isGuest.observe(viewLifecycleOwner) {
            if (it) {
                requireView().findViewById<ConstraintLayout>(R.id.guestLayout).isVisible =
                    true
                requireView().findViewById<ConstraintLayout>(R.id.registeredUserLayout)
                    .isGone =
                    true
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.guestLayout).isGone =
                    true
                requireView().findViewById<ConstraintLayout>(R.id.registeredUserLayout)
                    .isVisible =
                    true
            }
            // Re-evaluates the logout item from App.userRepository, not from the observed value.
            prepareOptionsMenu()
        }

        viewModel.logoutResult.observe(viewLifecycleOwner) {
            // Hides the spinner that onOptionsItemSelected showed. A Success needs no further UI
            // work here, while an Error shows its message.
            requireView().findViewById<ProgressBar>(R.id.spinner)
                .isGone = true
            when (it) {
                is Result.Success -> {
                }
                is Result.Error -> Toast.makeText(activity, it.message, Toast.LENGTH_LONG)
                    .show()
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
            .setOnRefreshListener {
                // The indicator is turned off by whichever of the tickets or networkResult
                // observers fires next.
                viewModel.refresh()
            }

        requireView().findViewById<Button>(R.id.signup)
            .setOnClickListener {
                val intent = Intent(activity, AuthActivity::class.java)
                startActivity(intent)
            }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Caches the menu so the isGuest observer can change it outside this callback.
        this.menu = menu
        prepareOptionsMenu()
        super.onPrepareOptionsMenu(menu)
    }

    private fun prepareOptionsMenu() {
        // The logout item is visible only when the repository reports a non-guest user.
        menu?.findItem(R.id.action_logout)?.isVisible = !App.userRepository.isGuest()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_logout -> {
                requireView().findViewById<ProgressBar>(R.id.spinner)
                    .isVisible = true
                // The spinner shown above stays visible until logoutResult emits.
                viewModel.logout()
            }
        }

        // Returns the superclass result even after handling logout here.
        return super.onOptionsItemSelected(item)
    }

    private fun clickListener(info: TicketInfo?) {
        // A null item is ignored and no activity is started.
        if (info != null) {
            val intent = Intent(activity, ViewTicketActivity::class.java)
            intent.putExtra(ViewTicketActivity.REQUEST_EXTRA_TICKET_ID, info.id)
            intent.putExtra(ViewTicketActivity.REQUEST_EXTRA_TICKET_USER_ID, info.userId)
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        // The context always contains the SupervisorJob, so this lookup is not null.
        coroutineContext[Job]!!.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Key whose presence records that the agreement was accepted.
         */
        private const val PREF_KEY_AGREEMENT = "agreement"
    }
}
