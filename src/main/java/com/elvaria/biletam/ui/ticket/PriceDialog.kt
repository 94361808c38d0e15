/*
 * Lets the user pick a sell price (swap, free or a custom number) plus a bargain flag, and reports
 * the choice to the host activity. Prices travel as doubles: -1.0 means swap, 0.0 means free, and
 * any other value is a custom price. priceDoubleToString turns these back into text. The factory
 * puts currency, price and bargain into arguments. onCreateDialog builds an AlertDialog around an
 * inflated view that onCreateView hands back, and onViewCreated restores the fields and selects
 * the matching radio button. The save click is wired in onResume, calls the listener and dismisses
 * only when validation passes.
 */
package com.elvaria.biletam.ui.ticket

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.elvaria.biletam.App
import com.elvaria.biletam.R
import com.elvaria.biletam.utils.afterTextChanged
import com.elvaria.biletam.utils.FieldState
import com.elvaria.biletam.utils.InputValidation

/**
 * Use the [PriceDialog.newInstance] factory method to create dialogs of this type.
 */
class PriceDialog : DialogFragment() {
    /**
     * Interface implemented by the parent Activity
     */
    private var listener: PriceDialogListener? = null

    /**
     * View
     */
    private var mView: View? = null

    /**
     * Price
     */
    private var price: Double? = null
    private var currency = ""
    private var bargain = false

    /**
     * Input state
     */
    private var fieldState = FieldState()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The context the dialog attaches to must implement the listener; otherwise attaching
        // throws, before any price can be chosen.
        listener = when (context) {
            is PriceDialogListener -> context
            else -> throw RuntimeException("$context must implement PriceDialogListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Get the Activity or throw an illegal state exception
        val activity = activity ?: throw IllegalStateException("Activity cannot be null")

        // Inflate view
        mView = activity.layoutInflater.inflate(R.layout.dialog_price, null)

        // Set Dialog content
        val dialogBuilder = AlertDialog.Builder(activity, R.style.AppTheme_Dialog).apply {
            setTitle(R.string.title_price_sell)
            setView(mView)
            // Null handlers here, because the default handler dismisses on every click. onResume
            // replaces the positive button's listener so a failed validation keeps the dialog
            // open.
            setPositiveButton(R.string.action_save, null)
            setNegativeButton(R.string.action_cancel, null)
        }
        return dialogBuilder.create()
    }

    override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
    ): View? {
        // Returning the view inflated in onCreateDialog lets onViewCreated and requireView reach
        // the same widgets the AlertDialog shows.
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set content
        val bundle = (savedInstanceState ?: arguments)
        bundle?.let {
            // Price is set only when the key exists, because getDouble gives 0.0, which means
            // free, for a missing key; an absent price stays null.
            if (it.containsKey(PRICE)) price = it.getDouble(PRICE)
            currency = it.getString(CURRENCY, "")
            bargain = it.getBoolean(BARGAIN, false)
        }

        // Set listeners
        val priceEditText = requireView().findViewById<TextInputEditText>(R.id.priceEditText)
        // Validates while typing without the final check; the save button runs it again with
        // strict true.
        priceEditText.afterTextChanged { text ->
            // Validate: not blank, a number
            validatePrice(text, false)
        }

        val priceRadioGroup = requireView().findViewById<RadioGroup>(R.id.radioGroup)
        // The custom price field is shown only while the custom button is checked.
        priceRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId != R.id.custom) {
                val customPriceLayout = requireView().findViewById<LinearLayout>(R.id.customPriceLayout)
                customPriceLayout.visibility = View.GONE
            } else {
                val customPriceLayout = requireView().findViewById<LinearLayout>(R.id.customPriceLayout)
                customPriceLayout.visibility = View.VISIBLE
            }
        }

        // Set price input layout
        val priceHint = when {
            // When a currency was given, it is formatted into the hint text.
            currency.isNotEmpty() -> getString(R.string.prompt_price_with_currency, currency)
            else -> getString(R.string.prompt_price)
        }
        val input = requireView().findViewById<TextInputLayout>(R.id.priceInputLayout)
        input.apply {
            // setAutofillHints needs API 26 (O).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setAutofillHints(priceHint)
            }
            hint = priceHint
        }

        // Select checked radio button
        val checkedId = when (price) {
            -1.0 -> R.id.swap
            // Example: -1.0 selects swap, 0.0 selects free, and 12.5 writes "12.5" into the field
            // and selects custom. A null price also selects custom, with an empty field.
            0.0 -> R.id.free
            else -> {
                price?.let { p ->
                    priceEditText.setText(p.toString())
                }
                R.id.custom
            }
        }
        val checkBox = requireView().findViewById<CheckBox>(R.id.bargainCheckBox)
        checkBox.isChecked = bargain
        // Checking after the listener is registered lets it show or hide the custom price layout
        // for the restored choice.
        priceRadioGroup.check(checkedId)
    }

    /**
     * Validate the price input and show its error
     */
    private fun validatePrice(text: String, strict: Boolean) {
        // Validate price text
        val result = InputValidation.validateInput(fieldState, text, strict) {
            // The number check is passed as a lambda to validateInput. Strict mode is used only by
            // the save click.
            InputValidation.validateNumber(text)
        }
        // Kept in fieldState so the save click can read isValid after its strict run.
        fieldState = result

        // Show error
        if (result.error != null) {
            val input = requireView().findViewById<TextInputLayout>(R.id.priceInputLayout)
            // result.error is a string resource id.
            input.error = getString(result.error)
        } else {
            val input = requireView().findViewById<TextInputLayout>(R.id.priceInputLayout)
            // Turning error display off clears both the message and the space it takes.
            input.isErrorEnabled = false
        }
    }

    override fun onResume() {
        super.onResume()

        // Dialog positive button
        val dialog = this.dialog as AlertDialog
        // getButton returns the button only once the dialog has been shown, which has happened by
        // onResume. Each resume replaces the click listener rather than adding one.
        val postButton = dialog.getButton(Dialog.BUTTON_POSITIVE)
        postButton.setOnClickListener {
            val priceRadioGroup = requireView().findViewById<RadioGroup>(R.id.radioGroup)

            // Validate
            val checkedId = priceRadioGroup.checkedRadioButtonId
            var allValidated = true
            // Any selection other than custom or free, swap included, is stored as -1.0.
            when (checkedId) {
                R.id.custom -> {
                    val priceEditText = requireView().findViewById<TextInputEditText>(R.id.priceEditText)
                    val editTextValue = priceEditText.text.toString()

                    // Validate price
                    validatePrice(editTextValue, true)
                    allValidated = fieldState.isValid
                    if (allValidated) {
                        // Parsing happens only after strict validation marks the field valid.
                        price = editTextValue.toDouble()
                    }
                }
                R.id.free -> {
                    price = 0.0
                }
                else -> {
                    price = -1.0
                }
            }

            // If all fields are valid, send the price
            if (allValidated) {
                // Send positive response to the host activity
                listener?.let { listener ->
                    val b = if (price!! <= 0.0) {
                        null
                    } else {
                        val checkBox = requireView().findViewById<CheckBox>(R.id.bargainCheckBox)
                        checkBox.isChecked
                    }
                    // Bargain is sent as null for swap or free, or any price at or below 0.0. For
                    // a positive custom price it is the checkbox state: 15.0 with the box ticked
                    // sends true.
                    listener.onPriceDialogPositiveClick(price!!, b)
                }
                // The dialog is dismissed only when valid; otherwise it stays open with the field
                // error shown.
                dismiss()
            }
        }
    }

    /**
     * Save instance state
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.run {
            // Price is written only when non-null, which matches the containsKey check when state
            // is restored.
            price?.let { p ->
                putDouble(PRICE, p)
            }
            putString(CURRENCY, currency)
            putBoolean(BARGAIN, bargain)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the inflated view once the view is destroyed.
        mView = null
    }

    override fun onDetach() {
        super.onDetach()
        // Releases the activity reference after detach.
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain
     * this fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that activity.
     */
    interface PriceDialogListener {
        // Response method
        fun onPriceDialogPositiveClick(price: Double, bargain: Boolean?)
    }

    companion object {
        const val TAG = "PriceDialog"

        // Extra response keys
        const val PRICE = "price"
        const val CURRENCY = "currency"
        const val BARGAIN = "bargain"

        /**
         * Price double to string representation
         */
        fun priceDoubleToString(price: Double?): String = when (price) {
            -1.0 -> App.context.getString(R.string.prompt_price_swap)
            // Any other value is formatted with two decimals in the default locale: 12.5 becomes
            // "12.50" in an English locale.
            0.0 -> App.context.getString(R.string.prompt_price_free)
            else -> String.format("%.2f", price)
        }

        /**
         * Use this factory method to create a new instance
         * of this fragment using the provided parameters.
         */
        fun newInstance(price: Double?, currency: String, bargain: Boolean?): PriceDialog {
            return PriceDialog().apply {
                // Set arguments
                arguments = bundleOf(Pair(CURRENCY, currency)).apply {
                    // Price and bargain are added only when non-null, so a missing price stays
                    // distinct from free and bargain falls back to false.
                    price?.let { this.putDouble(PRICE, it) }
                    bargain?.let { this.putBoolean(BARGAIN, it) }
                }
            }
        }
    }
}
