/*
 * Asks the user for a purchase price in an alert dialog, checks it as a number while typing, and
 * passes the parsed value to the hosting activity. newInstance stores an optional starting price
 * and a currency in the arguments. onCreateDialog inflates the form, and onCreateView returns that
 * same view so onViewCreated can fill the field and hint. onResume takes over the save button so
 * an invalid price keeps the dialog open.
 */
package com.elvaria.biletam.ui.ticket

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.elvaria.biletam.R
import com.elvaria.biletam.utils.FieldState
import com.elvaria.biletam.utils.InputValidation
import com.elvaria.biletam.utils.afterTextChanged

class BuyPriceDialog : DialogFragment() {

    interface BuyPriceDialogListener {
        fun onBuyPriceDialogPositiveClick(price: Double)
    }

    private var listener: BuyPriceDialogListener? = null

    /**
     * Inflated in onCreateDialog and returned by onCreateView, so the dialog's content is also the
     * fragment's view; cleared in onDestroyView.
     */
    private var mView: View? = null
    private var price: Double? = null
    private var currency: String = ""
    private var priceFieldState = FieldState()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            mView = it.layoutInflater.inflate(R.layout.dialog_price_buy, null)

            val builder = AlertDialog.Builder(it, R.style.AppTheme_Dialog)
            builder
                .setTitle(R.string.title_price_buy)
                .setView(mView)
                .setPositiveButton(R.string.action_save, null)
                .setNegativeButton(R.string.action_cancel, null)
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        mView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A saved bundle is preferred over the arguments; it carries the same keys, written in
        // onSaveInstanceState.
        val args = savedInstanceState ?: arguments
        args?.let {
            if (it.containsKey(PRICE)) {
                price = it.getDouble(PRICE)
                view.findViewById<TextInputEditText>(R.id.buyPriceEditText).setText(price.toString())
            }
            currency = it.getString(CURRENCY, "")
        }

        // Typing passes showError false; only the save button passes true.
        view.findViewById<TextInputEditText>(R.id.buyPriceEditText).afterTextChanged { input -> validatePrice(input, false) }
        // A non-empty currency is inserted into the prompt_price_with_currency string, while an
        // empty one falls back to the plain prompt.
        val hint = if(currency.isNotEmpty()) getString(R.string.prompt_price_with_currency, currency) else getString(R.string.prompt_price)
        val layout = view.findViewById<TextInputLayout>(R.id.buyPriceInputLayout)
        // setAutofillHints exists only from API 26 (O), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) layout.setAutofillHints(hint)
        layout.hint = hint
    }

    private fun validatePrice(
        input: String,
        showError: Boolean
    ) {
        // The previous state and the number check go into validateInput, and the result replaces
        // priceFieldState, which the save button reads right after this call.
        priceFieldState = InputValidation.validateInput(priceFieldState, input, showError) { InputValidation.validateNumber(input) }

        // error holds a string resource id; when it is null the error area is switched off rather
        // than just emptied.
        if (priceFieldState.error != null)
            requireView().findViewById<TextInputLayout>(R.id.buyPriceInputLayout).error =
                getString(priceFieldState.error!!)
        else
            requireView().findViewById<TextInputLayout>(R.id.buyPriceInputLayout).isErrorEnabled = false
    }

    override fun onResume() {
        super.onResume()
        val d = dialog as AlertDialog
        val positiveButton = d.getButton(Dialog.BUTTON_POSITIVE)
        // Setting the listener on the button itself, instead of through setPositiveButton, stops
        // AlertDialog from dismissing on every click, so the dialog closes only after a valid
        // price is reported.
        positiveButton.setOnClickListener {
            val priceText = requireView().findViewById<TextInputEditText>(R.id.buyPriceEditText)
            val priceInput = priceText.text.toString()
            validatePrice(priceInput, true)
            if (priceFieldState.isValid) {
                listener?.onBuyPriceDialogPositiveClick(priceInput.toDouble())
                dismiss()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null price leaves the key out, which onViewCreated's containsKey check reads as no
        // starting value.
        price?.let { outState.putDouble(PRICE, it) }
        outState.putString(CURRENCY, currency)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mView = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BuyPriceDialogListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement BuyPriceDialogListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        const val TAG = "BuyPriceDialog"
        const val PRICE = "price"
        const val CURRENCY = "currency"

        fun newInstance(price: Double?, currency: String): BuyPriceDialog {
            return BuyPriceDialog().apply {
                arguments = bundleOf(CURRENCY to currency).apply {
                    price?.let { putDouble(PRICE, it) }
                }
            }
        }
    }
}
