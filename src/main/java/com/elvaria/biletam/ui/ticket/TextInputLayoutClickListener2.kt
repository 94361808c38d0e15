package com.elvaria.biletam.ui.ticket

import android.view.View

/**
 * Runs the given action on click and ignores the clicked view.
 */
internal class TextInputLayoutClickListener2(private val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        action()
    }
}
