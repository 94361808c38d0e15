/*
 * Shows a paged, filterable list of tickets with swipe-to-refresh, and opens a ticket's detail
 * screen when one is tapped. The fragment gets SearchViewModel through an injected factory. It
 * observes the view model's tickets, networkResult and isFilterActive values, and passes user
 * actions back to it: refresh, filter changes and screen resumes. The first search is held back
 * until onPrepareOptionsMenu, so that the isFilterActive observer has a menu whose filter icon it
 * can tint. onResume clears the stored tickets when the current user's id differs from the one
 * last seen.
 */
package com.elvaria.biletam.ui.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvaria.biletam.App
import com.elvaria.biletam.R
import com.elvaria.biletam.data.TicketInfo
import com.elvaria.biletam.ui.ticket.ViewTicketActivity
import com.elvaria.biletam.utils.Result

import javax.inject.Inject

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.fragment_search.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class SearchFragment : Fragment(), CoroutineScope {
    /**
     * Coroutines in this scope run on the main thread. The SupervisorJob keeps one failing child
     * from cancelling the others, and it is cancelled in onDestroy.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    private val adapter = SearchAdapter { clickListener(it) }
    /**
     * Id of the user whose results are shown. It stays null until the first onResume or network
     * result, and onResume compares it with the current user to detect a switch.
     */
    private var userId: Int? = null
    private lateinit var viewModel: SearchViewModel
    private var menu: Menu? = null

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    companion object {
        private const val FILTER_REQUEST = 1
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        App.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)

        view.findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(this@SearchFragment.context)
            this.adapter = this@SearchFragment.adapter

            //Divider
            addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this, viewModelFactory).get(SearchViewModel::class.java)

        viewModel.apply {
            // This only hides the empty-results text. Showing it depends on networkResult
            // reporting a count of zero.
            tickets.observe(viewLifecycleOwner, Observer {
                this@SearchFragment.adapter.submitList(it)
                if (it.isNotEmpty())
                    requireView().no_results_text.visibility = View.GONE
            })

            networkResult.observe(viewLifecycleOwner, Observer {
                // An id of 0 is treated as unset, the same as null. The !! throws if the
                // repository holds no user.
                if (userId == null || userId == 0) {
                    userId = App.userRepository.user!!.id
                }

                requireView().swipeContainer.isRefreshing = false
                when (it) {
                    is Result.Success -> {
                        // The success value is compared with 0 to decide whether the search
                        // returned nothing.
                        if (it.data == 0) {
                            requireView().no_results_text.visibility = View.VISIBLE
                        }
                    }
                    is Result.Error -> Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
                }
            })

            isFilterActive.observe(viewLifecycleOwner, Observer {
                // Before onPrepareOptionsMenu stores the menu, this is null and the tint is
                // skipped.
                menu?.findItem(R.id.action_filter)?.icon?.let { icon ->
                    if (it)
                        icon.setTint(ContextCompat.getColor(App.context, R.color.colorAccent))
                    else
                        icon.setTint(Color.WHITE)
                }
            })
        }

        requireView().swipeContainer.setOnRefreshListener { viewModel.refresh() }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        //Run the first search once the menu is available
        if (this.menu == null) {
            // onPrepareOptionsMenu runs again whenever the menu is invalidated. Keeping the first
            // menu makes the initial search run only once.
            this.menu = menu
            viewModel.search()
        }

        //Show filter option
        val item = menu.findItem(R.id.action_filter)!!
        item.isVisible = true

        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_filter) {
            val intent = Intent(activity, FilterActivity::class.java)
            // The outcome arrives in onActivityResult under FILTER_REQUEST.
            startActivityForResult(intent, FILTER_REQUEST)
        }

        return super.onOptionsItemSelected(item)
    }

    private fun clickListener(ticketInfo: TicketInfo?) {
        ticketInfo?.let {
            with(Intent(activity, ViewTicketActivity::class.java)) {
                putExtra(ViewTicketActivity.REQUEST_EXTRA_TICKET_ID, it.id)
                putExtra(ViewTicketActivity.REQUEST_EXTRA_TICKET_USER_ID, it.userId)
                startActivity(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK triggers a new search. search() re-reads the filter from preferences, so
        // a changed filter takes effect only through what is stored there.
        if (resultCode == Activity.RESULT_OK && requestCode == FILTER_REQUEST)
            viewModel.search()
    }

    override fun onResume() {
        super.onResume()

        // A different user id means the cached tickets belong to someone else, so they are
        // cleared. The !! throws if no user is set.
        if (userId == null || userId != App.userRepository.user!!.id) {
            userId = App.userRepository.user!!.id
            viewModel.clearTickets()
        }
    }

    override fun onDestroy() {
        coroutineContext[Job]!!.cancel()
        super.onDestroy()
    }
}
