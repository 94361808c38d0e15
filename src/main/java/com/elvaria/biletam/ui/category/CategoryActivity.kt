/*
 * Lets the user pick categories from a tree, showing one level per activity instance, either as a
 * single leaf pick or as a multi-selection with tri-state checkboxes. A non-null ids extra
 * switches on multi mode, and the view model supplies the children of the pid level plus the
 * parent's name for the title. Tapping an item that has children starts another instance for that
 * child and waits for its result. In multi mode the child's reply is merged into the adapter
 * through setValue, while in single mode the chosen id is passed straight back up the chain as
 * comma-separated text.
 */
package com.elvaria.biletam.ui.category

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvaria.biletam.App
import com.elvaria.biletam.R
import com.elvaria.biletam.data.Category
import com.elvaria.biletam.data.CategoryInfo
import com.elvaria.biletam.ui.categoryInfo.CategoryAdapter
import com.elvaria.biletam.ui.categoryInfo.MultiCategoryAdapter
import com.elvaria.biletam.utils.InjectingSavedStateViewModelFactory
import kotlinx.android.synthetic.main.activity_category.*
import javax.inject.Inject

class CategoryActivity : AppCompatActivity() {
    companion object {
        const val REQUEST_EXTRA_PID = "pid"
        const val REQUEST_EXTRA_IDS = "ids"
        const val REPLY_EXTRA_PID = "pid"
        const val REPLY_EXTRA_IDS = "ids"

        private const val PICK_CATEGORY_REQUEST = 1
    }

    @Inject
    lateinit var abstractFactory: InjectingSavedStateViewModelFactory

    private lateinit var multiCategoryAdapter: MultiCategoryAdapter
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var viewModel: CategoryViewModel
    /**
     * Zero means the root level, which has no parent category to show as a title.
     */
    private var pid: Int = 0
    /**
     * Null means single-pick mode, and an empty string means multi mode with nothing preselected.
     */
    private var sids: String? = null
    /**
     * Set only when sids is non-null, so only multi-mode paths may read it.
     */
    private lateinit var ids: List<Int>
    var menu: Menu? = null

    private fun isRoot() = pid == 0

    private fun isMulti() = sids != null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come first so that abstractFactory is ready when the view model is built
        // below.
        App.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        pid = intent.getIntExtra(REQUEST_EXTRA_PID, 0)
        sids = intent.getStringExtra(REQUEST_EXTRA_IDS)
        // For example, "3,7" gives [3,7], while "" gives an empty list rather than calling toInt
        // on the single empty piece that split returns.
        sids?.let { sstr ->
            ids = if (sstr.isNotEmpty()) sstr.split(",").map { it.toInt() } else listOf()
        }

        // Only one of the two lateinit adapters is ever initialized, so code that touches
        // multiCategoryAdapter must be guarded by isMulti.
        if (isMulti()) {
            multiCategoryAdapter = MultiCategoryAdapter({
                onItemSelected(it)
            }, {
                onCheckBoxClicked()
            })
            recycler.adapter = multiCategoryAdapter
        } else {
            categoryAdapter = CategoryAdapter {
                onItemSelected(it)
            }
            recycler.adapter = categoryAdapter
        }

        recycler.layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        recycler.addItemDecoration(dividerItemDecoration)

        // The pid goes into the saved-state extras so that the view model's handle can read it at
        // construction.
        val extras = bundleOf(REQUEST_EXTRA_PID to pid)
        viewModel = ViewModelProvider(this, abstractFactory.create(this, extras)).get(CategoryViewModel::class.java)

        viewModel.categories.observe(this, Observer<List<CategoryInfo>> {
            it?.let { list ->
                if (isMulti()) {
                    if (ids.isNotEmpty()) {
                        // A selected parent means every child shows as checked, for example ids
                        // [5] with pid 5.
                        val parentIsSelected = ids.contains(pid)
                        // The items are changed in place, so the same list passed to the adapter
                        // carries the new states.
                        list.map { item ->
                            val selected = parentIsSelected || ids.contains(item.id)
                            if (selected) {
                                item.checkState = TriStateCheckBox.CHECKED
                            }

                            // A non-null childrenIds marks an item that has subcategories, listed
                            // as colon-separated ids.
                            item.childrenIds?.let { childrenIds ->
                                if (selected) {
                                    // A fully checked item is represented by its own id alone, not
                                    // by its children.
                                    item.selectedIds = listOf(item.id)
                                } else {
                                    val idl = childrenIds.split(":").map { it.toInt() }
                                    // Example: childrenIds "12:13:14" with ids [12,40] gives
                                    // selectedIds [12] and checkState UNKNOWN.
                                    item.selectedIds = idl.intersect(ids).toList()

                                    if (item.selectedIds.isNotEmpty()) {
                                        item.checkState = TriStateCheckBox.UNKNOWN
                                    }
                                }
                            }
                            item
                        }
                    }
                    multiCategoryAdapter.setValues(list)
                    // The clear-all visibility has to be recomputed once the data has arrived.
                    prepareOptionsMenu()
                } else {
                    categoryAdapter.setValues(list)
                }
            }
        })

        // The root level has no category to load a title from.
        if (!isRoot()) {
            viewModel.getCategory(pid)
        }

        viewModel.category.observe(this, Observer<Category> {
            title = it.name
        })
    }

    private fun onItemSelected(categoryInfo: CategoryInfo) {
        // Items with children drill down, and leaves either toggle the menu state in multi mode or
        // return at once.
        if (categoryInfo.childrenIds != null) {
            val intent = Intent(this, CategoryActivity::class.java)

            with(intent) {
                putExtra(REQUEST_EXTRA_PID, categoryInfo.id)
                if (isMulti()) {
                    // Passes the child's current partial selection so the next level can restore
                    // its checkboxes.
                    putExtra(REQUEST_EXTRA_IDS, categoryInfo.selectedIds.joinToString(","))
                }
            }
            // The child's answer arrives in onActivityResult.
            startActivityForResult(intent, PICK_CATEGORY_REQUEST)
        } else {
            if (isMulti()) {
                prepareOptionsMenu()
            } else {
                reply(categoryInfo.id.toString())
            }
        }
    }

    private fun onCheckBoxClicked() {
        prepareOptionsMenu()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PICK_CATEGORY_REQUEST && resultCode == Activity.RESULT_OK) {
            data?.let {
                val selectedItems = data.getStringExtra(REPLY_EXTRA_IDS)
                selectedItems?.let {
                    if (isMulti()) {
                        // This local pid is the child's id from the reply, which shadows the field
                        // and tells setValue which item to update.
                        val pid = data.getIntExtra(REPLY_EXTRA_PID, 0)
                        multiCategoryAdapter.setValue(pid, selectedItems)
                        prepareOptionsMenu()
                    } else {
                        // In single mode the leaf id is relayed unchanged up through every level
                        // to the first caller.
                        reply(selectedItems)
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Kept so that prepareOptionsMenu can change item visibility later; before this runs, menu
        // is null and those updates are skipped.
        this.menu = menu

        if (isMulti()) {
            menuInflater.inflate(R.menu.activity_multicategory_menu, menu)
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (isMulti()) {
            prepareOptionsMenu()
        }
        return super.onPrepareOptionsMenu(menu)
    }

    private fun prepareOptionsMenu() {
        // The clear-all item is shown only when some item is checked or partially checked.
        val selectedAny = multiCategoryAdapter.values.any {
            listOf(TriStateCheckBox.CHECKED, TriStateCheckBox.UNKNOWN).contains(it.checkState)
        }
        menu?.findItem(R.id.action_clear_all)?.isVisible = selectedAny
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_done -> {
                val selectedValues = multiCategoryAdapter.values.filter {
                    listOf(TriStateCheckBox.CHECKED, TriStateCheckBox.UNKNOWN).contains(it.checkState)
                }
                // When every item is fully checked, the parent id stands for the whole selection
                val fullySelected = selectedValues.filter { it.checkState == TriStateCheckBox.CHECKED }.size == multiCategoryAdapter.values.size
                // For example, with pid 5 and all three children CHECKED, the result is "5". With
                // child 6 CHECKED and child 7 UNKNOWN with selectedIds [71,72], the result is
                // "6,71,72".
                val joined = if (fullySelected) pid.toString() else selectedValues.joinToString(",") {
                    if (it.checkState == TriStateCheckBox.CHECKED) "${it.id}" else it.selectedIds.joinToString(",")
                }
                reply(joined)
            }

            R.id.action_select_all -> {
                multiCategoryAdapter.selectAll()
                prepareOptionsMenu()
            }

            R.id.action_clear_all -> {
                multiCategoryAdapter.clearAll()
                prepareOptionsMenu()
            }

            android.R.id.home -> {
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun reply(ids: String) {
        // The launching intent is reused as the result, and the reply keys equal the request keys,
        // so these values overwrite the incoming ones.
        with(intent) {
            putExtra(REPLY_EXTRA_IDS, ids)
            if (isMulti()) {
                // The parent uses this pid to find which of its own items the selection belongs
                // to.
                putExtra(REPLY_EXTRA_PID, pid)
            }
            setResult(Activity.RESULT_OK, this)
            finish()
        }
    }
}
