/*
 * Lets the user pick one app from a list in an alert dialog and reports the pick to the hosting
 * activity. The apps are stored in the arguments as two parallel lists, one of intents and one of
 * resolve infos. Each time the list is read, the two are joined back into ChooserApp values. A tap
 * calls the listener set in onAttach and then dismisses the dialog.
 */
package com.elvaria.biletam.ui.ticket

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvaria.biletam.R
import com.elvaria.biletam.data.ChooserApp

class AppChooserDialog() : DialogFragment() {

    // The apps travel in the arguments, so the fragment can be rebuilt after a recreation.
    constructor(list: ArrayList<ChooserApp>) : this() {
        arguments = Bundle().apply {
            putParcelableArrayList(INTENTS, ArrayList(list.map { it.intent }))
            putParcelableArrayList(INFOS, ArrayList(list.map { it.resolveInfo }))
        }
    }

    /**
     * Zip pairs intents and infos by index, so both lists must be stored in the same order, and if
     * their lengths differ the extra entries are dropped. The !! throws if either key is absent,
     * as when the no-argument constructor is used without setting arguments.
     */
    private val list
        get() = requireArguments().run {
            ArrayList(getParcelableArrayList<Intent>(INTENTS)!!.zip(getParcelableArrayList<ResolveInfo>(INFOS)!!, ::ChooserApp))
        }

    interface AppChooserDialogListener {
        fun onAppChooserItemClick(chooserApp: ChooserApp)
    }

    private var listener: AppChooserDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val view = it.layoutInflater.inflate(R.layout.dialog_app_chooser, null)

            val recycler = view.findViewById<RecyclerView>(R.id.recycler)
            recycler.layoutManager = LinearLayoutManager(context)
            val adapter = AppChooserAdapter(list) {
                listener?.onAppChooserItemClick(it)
                dismiss()
            }
            recycler.adapter = adapter

            val builder = AlertDialog.Builder(it)
            builder
                .setTitle(R.string.title_photo_source)
                .setView(view)
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement the listener interface, and any other context throws
        // here. This means onCreateDialog's click handler can count on a listener until onDetach
        // clears it.
        if (context is AppChooserDialogListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement AppChooserDialogListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        const val TAG = "AppChooserDialog"
        private const val INTENTS = "intents"
        private const val INFOS = "infos"
    }
}
