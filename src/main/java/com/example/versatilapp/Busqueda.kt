/*
 * Runs the article search of Productos as suspend functions, so a caller must launch them from a
 * coroutine. The query itself moves off the main thread inside dbExterna, but the view updates
 * that follow it need the caller's coroutine to resume on the main thread. buscarLupa wraps
 * buscarTexto, and obtenerClaData reads one article's classification by its code.
 */
package com.example.versatilapp

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.widget.SearchView

import com.example.versatilapp.data.ArticulosData
import com.example.versatilapp.data.ClaData
import com.example.versatilapp.fragment.StatusDialogFragment

/**
 * Lists in Productos the articles of the user's warehouse whose code, alternate code or name
 * contains the text, then hides progressBar3. A failure to reach the database leaves the list as
 * it is and says so.
 */
suspend fun buscarTexto(query: String, productos: Productos, searchView: SearchView) {
    try {
        // A partial search (true) that matches code, alternate code or name, is capped at 50 rows
        // and is priced at the fragment's branch.
        val articulos = productos.dbExterna.getArticulos(
            productos.almacenId, query, 50, true, productos.requireContext(), productos.idSucursal
        )
        // Updated before the empty check, so an empty result also clears the previous rows before
        // the notice appears.
        productos.adapter.updateData(articulos)
        if (articulos.isEmpty()) {
            val statusDialog = StatusDialogFragment().apply {
                setStatusText("ARTÍCULO NO ENCONTRADO")
            }
            statusDialog.show(productos.childFragmentManager, "status_dialog")
        }
    } catch (e: Exception) {
        Log.e("buscarTexto", "Error al buscar en la base externa: $e")
        Toast.makeText(searchView.context, "NO SE PUDO BUSCAR EL ARTÍCULO", Toast.LENGTH_SHORT).show()
    }
    // Reached on success and on failure alike, because the catch does not return.
    productos.binding.progressBar3.visibility = View.GONE
    searchView.clearFocus()
}

/** The magnifier button's search: the same as [buscarTexto], then the button is enabled again. */
suspend fun buscarLupa(term: String, productos: Productos, searchView: SearchView, btnLupa: Button) {
    buscarTexto(term, productos, searchView)
    // Re-enabled once buscarTexto returns, which it also does when the query fails, since
    // buscarTexto catches the error itself.
    btnLupa.isEnabled = true
}

/** The article's classification, read from the external database. */
suspend fun obtenerClaData(productos: Productos, articulo: ArticulosData?): ClaData =
    productos.dbExterna.getClaData(requireNotNull(articulo).art_codigo)
