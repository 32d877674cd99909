/*
 * Checks the start-up screen and its navigation. The app starts on Productos with the search view
 * shown. The session in MyPrefs and the SQLite branch data belong to user 1, warehouse 1 and
 * branch 1. Carrito can be opened and left with back.
 */
package com.example.versatilapp

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.example.versatilapp.db.DataBaseHelper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {

    @Test
    fun startShowsProductosThenCarritoAndBack() {
        assertTrue(pantalla() is Productos)
        assertTrue(productos().binding.searchView.isShown)
        mostrar()
        val prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        assertEquals(listOf(1, "USUARIO", 1, "ALMACEN GENERAL", "1"),
            listOf(prefs.getInt("userId", -1), prefs.getString("nombre", null), prefs.getInt("almacenId", -1),
                prefs.getString("almacen", null), prefs.getString("idSucu", null)))
        assertEquals(1, DataBaseHelper(activity).getStoredSUCData()!!.id)

        irACarrito()
        mostrar()
        // Back from Carrito must return to Productos.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(pantalla() is Productos)
    }

    /** Prints the screen and the words on its buttons: what README's start command shows. */
    private fun mostrar() {
        // Walks the view tree depth first, in child order, collecting the text of every Button.
        fun botones(vista: View): List<String> = when (vista) {
            is Button -> listOf(vista.text.toString())
            is ViewGroup -> (0 until vista.childCount).flatMap { botones(vista.getChildAt(it)) }
            else -> emptyList()
        }
        // Prints one line: the screen's class name, then its button texts separated by commas.
        println("${pantalla().javaClass.simpleName}: ${botones(activity.window.decorView).joinToString()}")
    }
}
