/*
 * Shows a stored message in an alert dialog whose single ACEPTAR button has no listener, so
 * pressing it just dismisses the dialog.
 */
package com.example.versatilapp.fragment

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A message with an ACEPTAR button; the text is set before the dialog is shown. */
open class StatusDialogFragment : DialogFragment() {

    private var statusText = ""

    /**
     * The text is read only in onCreateDialog, so calling this after the dialog exists does not
     * change what it shows.
     */
    fun setStatusText(text: String) {
        statusText = text
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(statusText)
            .setPositiveButton("ACEPTAR", null)
            .create()
}
