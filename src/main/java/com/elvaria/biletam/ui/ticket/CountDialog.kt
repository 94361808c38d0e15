/*
 * Asks for a count in a dialog where 0 stands for unlimited: a radio group picks fixed or
 * unlimited, and a text field takes the fixed number. The view is inflated in onCreateDialog and
 * returned from onCreateView, so onViewCreated can wire it up. Count and title come from the
 * arguments built by newInstance, or from the saved state, and are saved again in
 * onSaveInstanceState. The Save listener is set in onResume so that an invalid entry keeps the
 * dialog open. Only a valid count reaches the host activity, which must implement the listener.
 */
package com.elvaria.biletam.ui.ticket

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

class CountDialog : DialogFragment() {

    // Listener interface
    internal interface CountDialogListener {
        /**
         * Receives 0 for unlimited, or the validated positive number typed in.
         */
        fun onCountDialogPositiveClick(count: Int)
    }

    /**
     * String resource id shown as the dialog title; it is read in onCreateDialog before the
     * builder uses it.
     */
    private var title: Int = 0

    /**
     * Set in onCreateDialog, handed out by onCreateView and released in onDestroyView.
     */
    private var mView: View? = null

    private var listener: CountDialogListener? = null

    /**
     * Null while nothing is chosen, 0 for unlimited, otherwise the fixed count.
     */
    private var count: Int? = null

    /**
     * Kept between edits because validateInput takes the previous state as its input.
     */
    private var fieldState: FieldState = FieldState()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching to a host that cannot take the result fails at once rather than losing the
        // count later.
        if (context !is CountDialogListener) {
            throw RuntimeException("$context must implement CountDialogListener")
        } else {
            listener = context
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        if (activity != null) {
            val builder: AlertDialog.Builder

            // Inflated without a parent because the AlertDialog hosts the view itself, hence the
            // lint suppression.
            mView = activity.layoutInflater.inflate(R.layout.dialog_count, null)

            // Restore from the saved state, falling back to the arguments
            (savedInstanceState ?: arguments)?.let {
                // A missing key keeps count null, so a dialog with no earlier choice opens with an
                // empty field rather than with 0.
                if (it.containsKey(COUNT)) {
                    count = it.getInt(COUNT)
                }
                title = it.getInt(TITLE)
            }

            builder = AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
            builder.setTitle(title)
            builder.setView(mView)
            // The null listener only creates the button; its real listener is set in onResume, so
            // a click does not dismiss the dialog by itself.
            builder.setPositiveButton(R.string.action_save, null)
            builder.setNegativeButton(R.string.action_cancel, null)
            return builder.create()
        }
        throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Returning the dialog's view makes it the fragment's view, which requireView and
     * onViewCreated rely on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = mView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Typing validates without the touch flag; the Save click validates with it set.
        requireView().findViewById<TextInputEditText>(R.id.countEditText).afterTextChanged {
            validateCount(it, false)
        }
        // Registered before the check below, so the initial selection already sets the field's
        // visibility.
        requireView().findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.fixed -> {
                    requireView().findViewById<TextInputLayout>(R.id.countInputLayout).visibility = View.VISIBLE
                }
                else -> {
                    requireView().findViewById<TextInputLayout>(R.id.countInputLayout).visibility = View.GONE
                }
            }
        }
        // For example, count null checks fixed with an empty field, count 5 checks fixed with "5",
        // and count 0 checks unlimited and hides the field.
        requireView().findViewById<RadioGroup>(R.id.radioGroup).check(
            if (count == null || count != 0) {
                count?.let {
                    requireView().findViewById<TextInputEditText>(R.id.countEditText).setText(it.toString())
                }
                R.id.fixed
            } else {
                R.id.unlimited
            }
        )
    }

    private fun validateCount(text: String, isTouch: Boolean) {
        // validatePositive is the rule; the stored state is what the Save click reads through
        // isValid.
        fieldState = InputValidation.validateInput(fieldState, text, isTouch) {
            InputValidation.validatePositive(text)
        }
        // The error is a string resource id; when there is none, the error line is switched off.
        fieldState.error?.let {
            requireView().findViewById<TextInputLayout>(R.id.countInputLayout).error = getString(it)
        } ?: run {
            requireView().findViewById<TextInputLayout>(R.id.countInputLayout).isErrorEnabled = false
        }
    }

    override fun onResume() {
        super.onResume()
        // The cast holds because onCreateDialog always builds an AlertDialog; by onResume the
        // dialog is shown and its buttons exist.
        val d = dialog as AlertDialog
        val positiveButton = d.getButton(Dialog.BUTTON_POSITIVE)
        positiveButton.setOnClickListener {
            var save = false
            // Any choice other than fixed saves 0 without looking at the text.
            if (requireView().findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId != R.id.fixed) {
                count = 0
                save = true
            } else {
                val text = requireView().findViewById<TextInputEditText>(R.id.countEditText).text.toString()
                validateCount(text, true)
                if (fieldState.isValid) {
                    // Parsing happens only after validation passed, so the text is a positive
                    // number.
                    count = text.toInt()
                    save = true
                }
            }
            if (save) {
                // Both branches that set save also set count, so it is not null here.
                listener?.onCountDialogPositiveClick(count!!)
                dismiss()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writing the count only when it is set lets the restore tell no choice apart from 0.
        count?.let { outState.putInt(COUNT, it) }
        outState.putInt(TITLE, title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mView = null
    }

    override fun onDetach() {
        super.onDetach()
        // The host is only referenced while attached.
        listener = null
    }

    companion object {

        const val TAG = "CountDialog"
        const val COUNT = "count"
        const val TITLE = "title"

        /**
         * A null count leaves out the COUNT key, so the dialog opens with nothing chosen.
         */
        fun newInstance(count: Int?, title: Int): CountDialog {
            val dialog = CountDialog()
            val args = bundleOf(TITLE to title)
            count?.let { args.putInt(COUNT, it) }
            dialog.arguments = args
            return dialog
        }
    }
}
