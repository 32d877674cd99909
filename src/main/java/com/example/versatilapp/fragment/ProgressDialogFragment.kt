/*
 * Shows an alert dialog whose only content is a default ProgressBar spinner, built from the host
 * context whenever the fragment creates its dialog.
 */
package com.example.versatilapp.fragment

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A wait indicator. */
class ProgressDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setView(ProgressBar(requireContext())).create()
}
