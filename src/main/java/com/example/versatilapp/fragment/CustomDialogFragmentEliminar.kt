/*
 * Confirms and then performs the removal of chosen articles from the local list. The codes, title
 * and message travel in the arguments Bundle, which the fragment manager restores if the dialog is
 * recreated. The SQLite delete runs before the parent is told, so the parent's refresh already
 * sees the shorter list.
 */
package com.example.versatilapp.fragment

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.example.versatilapp.db.DataBaseHelper

/**
 * Asks whether to delete the articles with the given codes from the local list; on ELIMINAR it
 * deletes them and tells the parent fragment, an OnProductDeletedListener.
 */
class CustomDialogFragmentEliminar : DialogFragment() {

    companion object {
        fun newInstance(ids: ArrayList<String>, title: String, message: String) =
            CustomDialogFragmentEliminar().apply {
                arguments = Bundle().apply {
                    putStringArrayList("ids", ids)
                    putString("title", title)
                    putString("message", message)
                }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws IllegalStateException when the dialog was made without newInstance, because it
        // then has no arguments.
        val args = requireArguments()
        // The parent cast succeeds only if the dialog was shown through a fragment's
        // childFragmentManager and that fragment implements OnProductDeletedListener.
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setMessage(args.getString("message"))
            .setPositiveButton("ELIMINAR") { _, _ ->
                DataBaseHelper(requireContext()).eliminarArticulos(args.getStringArrayList("ids")!!)
                (parentFragment as OnProductDeletedListener).onProductDeleted()
            }
            .setNegativeButton("CANCELAR", null)
            .create()
    }
}
