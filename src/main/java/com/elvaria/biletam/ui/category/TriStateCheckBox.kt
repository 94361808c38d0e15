/*
 * Extends the platform check box with a third, indeterminate value held in an integer state. Only
 * CHECKED sets the underlying checked flag, and toggleState moves CHECKED to UNCHECKED and any
 * other state to CHECKED.
 */
package com.elvaria.biletam.ui.category

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.CheckBox
import com.elvaria.biletam.R

class TriStateCheckBox @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.checkboxStyle
)
    : CheckBox(context, attrs, defStyle) {

    companion object {
        const val UNKNOWN = -1
        const val UNCHECKED = 0
        const val CHECKED = 1
    }

    private var defaultDrawable: Drawable? = null

    var state: Int = UNCHECKED
        set(value) {
            field = value
            isChecked = (field == CHECKED)
            updateDrawable()
        }

    init {
        // Captured at construction so the themed check box image can be put back after the unknown
        // image has replaced it.
        defaultDrawable = buttonDrawable
    }

    fun toggleState() {
        state = if (state == CHECKED) {
            isChecked = false
            UNCHECKED
        } else {
            isChecked = true
            CHECKED
        }
        updateDrawable()
    }

    private fun updateDrawable() {
        when (state) {
            // Checked and unchecked share one drawable, whose look follows isChecked.
            CHECKED -> buttonDrawable = defaultDrawable
            UNCHECKED -> buttonDrawable = defaultDrawable
            else -> {
                setButtonDrawable(R.drawable.btn_checkbox_unknown_mtrl)
            }
        }
    }
}
