package com.elvaria.biletam.utils

import com.elvaria.biletam.R

/**
 * State of one input field.
 *
 * @param error string resource id of the error to show, null shows none
 * @param isValid whether the text passed the field's rule; FieldState(null, true) is a valid field
 * @param isTouched whether a strict check (Save) has run, after which errors show while typing too
 */
data class FieldState(
    val error: Int? = null,
    val isValid: Boolean = false,
    val isTouched: Boolean = false
)

object InputValidation {

    /**
     * Error when the text is empty or only spaces.
     */
    fun validateBlank(text: String): Int? =
        if (text.isBlank()) R.string.msg_error_blank else null

    /**
     * Error when the text is blank or no number, such as a lone ".".
     */
    fun validateNumber(text: String): Int? =
        validateBlank(text) ?: if (text.toDoubleOrNull() == null) R.string.msg_error_number else null

    /**
     * Error unless the text is a whole number greater than zero.
     */
    fun validatePositive(text: String): Int? =
        if ((text.toIntOrNull() ?: 0) <= 0) R.string.msg_error_positive else null

    /**
     * Runs rule on text and gives the field's new state. While typing strict is false: the field
     * is valid or not, but its error is shown only once a strict check (Save) has touched it.
     * The rule reads the text itself, as the callers write it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun validateInput(state: FieldState, text: String, strict: Boolean, rule: () -> Int?): FieldState {
        val error = rule()
        val touched = state.isTouched || strict
        return FieldState(if (touched) error else null, error == null, touched)
    }
}
