package com.elvaria.biletam.utils

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import com.elvaria.biletam.App
import java.util.Calendar

private const val TAG = "Biletam"

fun log(message: String) {
    Log.d(TAG, message)
}

/**
 * Shows the message over whatever screen is on top; App.context must be set (App.onCreate).
 */
fun toast(message: String) {
    Toast.makeText(App.context, message, Toast.LENGTH_LONG).show()
}

/**
 * Sets the time of day to 00:00:00.000 and returns the same calendar.
 */
fun Calendar.clearTime(): Calendar {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
    return this
}

/**
 * Calls action with the whole text after every change, including changes made by setText.
 */
fun TextView.afterTextChanged(action: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            action(s?.toString() ?: "")
        }
    })
}
