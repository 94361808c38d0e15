/*
 * Shows a full-screen dialog that pages through a list of image strings in a ViewPager2, opening
 * at a given index. The companion factory packs the list and index into the arguments bundle.
 * onViewCreated reads them back, preferring a saved state bundle, and onSaveInstanceState writes
 * the current page and the adapter's list under the same keys, so a recreated dialog returns to
 * the same page. The dialog is also a coroutine scope on the main dispatcher, and onDestroy
 * cancels its job.
 */
package com.elvaria.biletam.ui.ticket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.elvaria.biletam.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class ImageViewDialog : DialogFragment(), CoroutineScope {
    /**
     * ImageView's adapter
     */
    lateinit var adapter: ImageViewAdapter

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others; the whole job is
     * cancelled in onDestroy.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_view_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set content
        val bundle = (savedInstanceState ?: arguments)
        // Saved state wins over arguments because both use the same keys. With neither bundle
        // there is nothing to show, so the dialog dismisses itself.
        if (bundle != null) {
            val list = bundle.getStringArray(IMAGES) ?: arrayOf<String>()
            // A missing index reads as 0, the first page.
            val curItem = bundle.getInt(CURRENT_ITEM)

            // Set adapter
            adapter = ImageViewAdapter(list.toList())

            // Init view
            val viewPager: ViewPager2 = requireView().findViewById(R.id.pager)
            viewPager.adapter = adapter
            // The page is set after the adapter so the pager has items to index.
            viewPager.currentItem = curItem
        } else {
            dismiss()
        }
    }

    /**
     * Method called when the Fragment is visible to the user.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            // Full screen content and background
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    /**
     * Save instance state
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // requireView throws IllegalStateException if no view exists when state is saved.
        val viewPager: ViewPager2 = requireView().findViewById(R.id.pager)
        outState.run {
            putInt(CURRENT_ITEM, viewPager.currentItem)
            putStringArray(IMAGES, adapter.images.toTypedArray())
        }
    }

    /**
     * Method called before the Fragment is destroyed.
     */
    override fun onDestroy() {
        // Cancel coroutines
        coroutineContext[Job]!!.cancel()
        super.onDestroy()
    }

    companion object {
        const val TAG = "ImageViewDialog"

        // Extra response keys
        const val IMAGES = "images"
        const val CURRENT_ITEM = "current_item"

        fun newInstance(images: List<String>, curItem: Int): ImageViewDialog {
            return ImageViewDialog().apply {
                arguments = bundleOf(
                  IMAGES to images.toTypedArray(),
                  CURRENT_ITEM to curItem
                )
            }
        }
    }
}
