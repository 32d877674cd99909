/*
 * Collects a non-empty reason and sends the local list as one adjustment. enviar needs the parent
 * fragment and shows its messages through that fragment's childFragmentManager. The send is
 * launched in the parent's lifecycleScope because this dialog is dismissed as soon as a button is
 * pressed. On failure the local list is left untouched, so the user can send it again.
 */
package com.example.versatilapp.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.example.versatilapp.db.DataBaseHelper
import com.example.versatilapp.db.dbExterna

import kotlinx.coroutines.launch

/**
 * Asks for the adjustment's motivo, then sends the local list to the external database with the
 * session and the totals that Carrito stored in MyPrefs, empties the list and tells Carrito, the
 * parent fragment.
 */
class MotivoDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val editTextMotivo = EditText(requireContext()).apply { hint = "MOTIVO" }
        return AlertDialog.Builder(requireContext())
            .setTitle("MOTIVO DEL AJUSTE")
            .setView(editTextMotivo)
            .setPositiveButton("ENVIAR") { _, _ -> enviar(editTextMotivo.text.toString().trim()) }
            .setNegativeButton("CANCELAR", null)
            .create()
    }

    private fun enviar(motivo: String) {
        val carrito = requireParentFragment()
        // Checked after trimming, so a reason made only of spaces is refused and nothing is sent.
        if (motivo.isEmpty()) {
            val statusDialog = StatusDialogFragment().apply { setStatusText("DEBES INGRESAR UN MOTIVO") }
            statusDialog.show(carrito.childFragmentManager, "status_dialog")
            return
        }
        // The application context outlives this dialog, which is gone before the coroutine runs.
        val context = requireContext().applicationContext
        val prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val dbHelper = DataBaseHelper(context)
        carrito.lifecycleScope.launch {
            try {
                // Missing keys fall back to -1 or 0. idSucu has no fallback and throws if absent,
                // and the catch below turns that into the failure dialog.
                dbExterna(context).enviarAjuste(
                    prefs.getInt("userId", -1), prefs.getInt("almacenId", -1), prefs.getString("idSucu", null)!!,
                    motivo, prefs.getFloat("totalAjustePositivo", 0f), prefs.getFloat("totalAjusteNegativo", 0f),
                    dbHelper.obtenerArticulosDesdeSQLite()
                )
            } catch (e: Exception) {
                Log.e("MotivoDialogFragment", "Error al enviar el ajuste: $e")
                val falloDialog = FalloDialogFragment().apply { setStatusText("NO SE PUDO ENVIAR EL AJUSTE") }
                falloDialog.show(carrito.childFragmentManager, "fallo_dialog")
                return@launch
            }
            // The list is emptied only after enviarAjuste returns, which happens after its commit,
            // so it is cleared only when the external transaction went through.
            dbHelper.eliminarTodos()
            val exitoDialog = ExitoDialogFragment().apply { setStatusText("AJUSTE ENVIADO") }
            exitoDialog.show(carrito.childFragmentManager, "exito_dialog")
            (carrito as OnProductDeletedListener).onProductDeleted()
        }
    }
}
