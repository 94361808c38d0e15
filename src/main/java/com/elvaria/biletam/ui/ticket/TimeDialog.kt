/*
 * Shows a dialog where the user picks either any time or a fixed hour and minute, and reports the
 * choice to the host activity through TimeDialogListener. newInstance stores the starting time and
 * mode as arguments. onCreateDialog loads them, or saved state, into cal and any and inflates the
 * layout. onViewCreated wires up the radio group, the field check and the time picker. onResume
 * takes over the Save button so that an invalid fixed time keeps the dialog open.
 * onSaveInstanceState writes cal and any back for recreation.
 */
package com.elvaria.biletam.ui.ticket

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.elvaria.biletam.R
import com.elvaria.biletam.utils.FieldState
import com.elvaria.biletam.utils.InputValidation
import com.elvaria.biletam.utils.afterTextChanged
import java.util.Calendar

class TimeDialog : DialogFragment() {

    companion object {
        const val TAG = "TimeDialog"
        const val TIME = "time"
        const val ANY = "any"
        fun newInstance(timeInMillis: Long?, anyTime: Boolean?): TimeDialog {
            val dialog = TimeDialog()
            // Arguments are set only when both values are non-null; otherwise cal stays cleared
            // and any stays null, so the dialog opens on the fixed option with an empty field.
            if (timeInMillis != null && anyTime != null) {
                dialog.arguments = bundleOf(
                    TIME to timeInMillis,
                    ANY to anyTime
                )
            } // Supply time and mode as arguments.
            return dialog
        }
    }

    private var mView: View? = null
    /**
     * The calendar is cleared, so with nothing loaded its hour and minute read as 0 and the picker
     * opens at 00:00.
     */
    private val cal: Calendar = Calendar.getInstance().apply { clear() }
    /**
     * There are three states: null means nothing chosen yet, true means any time, and false means
     * a fixed time held in cal.
     */
    private var any: Boolean? = null
    private var fieldState = FieldState()

    /**
     * Callback to notify activity with user's input
     */
    interface TimeDialogListener {
        fun onTimeDialogPositiveClick(cal: Calendar, any: Boolean)
    }

    /**
     * Attach listener to context
     *
     * @param context current activity
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface fails here with a RuntimeException.
        listener = context as? TimeDialogListener
            ?: throw RuntimeException("$context must implement TimeDialogListener")
    }

    /**
     * Creates an alert dialog to show picker
     *
     * @param savedInstanceState instance of current state
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity?.run {
            mView = layoutInflater.inflate(R.layout.dialog_time, null)
            // Saved state is preferred over arguments so a recreated dialog keeps the user's
            // edits. getLong and getBoolean return 0 and false for missing keys, so a state saved
            // without ANY comes back with any set to false.
            val state = savedInstanceState ?: arguments

            state?.let {
                cal.timeInMillis = it.getLong(TIME)
                any = it.getBoolean(ANY)
            }

            /**
             * Building an alert dialog
             */
            val builder = AlertDialog.Builder(this, R.style.AppTheme_Dialog)
            builder.apply {
                setTitle(R.string.title_time)
                setView(mView)
                // Add action buttons
                setPositiveButton(R.string.action_save, null)
                setNegativeButton(R.string.action_cancel, null)
            }
            // Create the AlertDialog object and return it
            return builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Inflate defined layout to dialog
     *
     * @param inflater of layout
     * @param container root group which dialog instantiated within
     * @param savedInstanceState current state of activity
     *
     * @return view inflated in onCreateDialog
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning the view inflated in onCreateDialog makes it the fragment's view, so the
        // requireView calls in the later callbacks find these widgets.
        return mView
    }

    /**
     * Initialization of dialog
     *
     * @param view on layout instantiated
     * @param savedInstanceState current state of activity
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextInputEditText>(R.id.timeEditText).apply {
            afterTextChanged {
                // Validation is non-strict while the user types; onResume runs it again in strict
                // mode on save.
                validateField(it, false)
            }
        }

        // The listener is registered before the check call below, so the initial selection already
        // sets the field's visibility.
        requireView().findViewById<RadioGroup>(R.id.radioGroup)
            .setOnCheckedChangeListener { _, id ->
                when (id) {
                    R.id.fixed -> {
                        requireView().findViewById<TextInputLayout>(R.id.timeInputLayout).visibility =
                            View.VISIBLE
                    }
                    else -> {
                        requireView().findViewById<TextInputLayout>(R.id.timeInputLayout).visibility =
                            View.GONE
                    }
                }
            }

        // If any is true, the any option is checked. If any is false, the loaded time is written
        // into the field first and then fixed is checked. If any is null, fixed is checked and the
        // field stays empty.
        requireView().findViewById<RadioGroup>(R.id.radioGroup).check(
            if (any == true) R.id.any else {
                if (any != null) {
                    setTime()
                }
                R.id.fixed
            }
        )

        requireView().findViewById<TextInputLayout>(R.id.timeInputLayout).setOnClickListener {
            onTimeClick()
        }
        requireView().findViewById<TextInputEditText>(R.id.timeEditText).setOnClickListener {
            onTimeClick()
        }
    }

    /**
     * Show picker when user enters field
     */
    private fun onTimeClick() {
        // The picker opens at cal's current hour and minute in 24-hour mode, and its callback
        // writes the chosen time back into cal.
        val picker =
            TimePickerDialog(
                context,
                { _, hour, minute ->
                    cal[Calendar.HOUR_OF_DAY] = hour
                    cal[Calendar.MINUTE] = minute
                    any = false
                    setTime()
                },
                cal[Calendar.HOUR_OF_DAY],
                cal[Calendar.MINUTE],
                true
            )
        picker.show()
    }

    /**
     * Set text to the selected time
     */
    private fun setTime() {
        // %tR formats the time as 24-hour HH:MM, so 9:05 shows as "09:05". Any error on the layout
        // is then turned off.
        requireView().findViewById<TextInputEditText>(R.id.timeEditText).setText(
            java.lang.String.format(
                "%tR",
                cal
            )
        )
        requireView().findViewById<TextInputLayout>(R.id.timeInputLayout).isErrorEnabled =
            false
    }

    /**
     * Validating user input
     *
     * @param text value of field
     */
    private fun validateField(text: String, strict: Boolean) {
        // The new state is built from the previous state, the strict flag and a blank check on the
        // text.
        fieldState = InputValidation.validateInput(
            fieldState,
            text,
            strict,
            { InputValidation.validateBlank(text) })

        // The error is a string resource id; when there is none, the error display is turned off.
        fieldState.error?.let {
            requireView().findViewById<TextInputLayout>(R.id.timeInputLayout).error =
                getString(it)
        } ?: run {
            requireView().findViewById<TextInputLayout>(R.id.timeInputLayout).isErrorEnabled =
                false
        }
    }

    /**
     * Set button to return and dismiss the dialog
     */
    override fun onResume() {
        super.onResume()

        // This cast holds because onCreateDialog always returns an AlertDialog.
        val dialog = dialog as AlertDialog
        val positiveButton: Button = dialog.getButton(Dialog.BUTTON_POSITIVE)
        positiveButton.setOnClickListener {
            var valid = false
            // Any checked button other than fixed counts as any time and passes without
            // validation.
            if (requireView().findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId != R.id.fixed) {
                any = true
                valid = true
            } else {
                val text = requireView().findViewById<TextInputEditText>(R.id.timeEditText).text.toString()
                validateField(text, true)
                if (fieldState.isValid) {
                    any = false
                    valid = true
                }
            }

            // Send the positive button event back to the host activity
            if (valid) {
                // any is non-null here because both valid branches set it. The listener receives
                // the dialog's own Calendar instance, not a copy.
                listener?.onTimeDialogPositiveClick(cal, any!!)
                dismiss()
            }
        }
    }

    /**
     * Save state of dialog
     *
     * @param outState current state of dialog
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(
            TIME,
            cal.timeInMillis
        )
        // ANY is written only when it is non-null. On restore a missing key reads as false.
        any?.let { outState.putBoolean(ANY, it) }
    }

    private var listener: TimeDialogListener? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // The view reference is dropped so the fragment does not hold a destroyed layout.
        mView = null
    }

    override fun onDetach() {
        super.onDetach()
        // The host is released when the fragment detaches, and onAttach sets it again on the next
        // attach.
        listener = null
    }
}
