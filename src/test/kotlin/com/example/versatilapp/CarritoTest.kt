/*
 * Tests the Carrito screen. Each test seeds articles, adds them through Productos with an
 * operation, and opens Carrito. It then checks the rows, editing through the sheet, deleting
 * selected rows after confirmation, and the positive and negative totals. Totals are read from
 * MyPrefs after pressing Enviar and closing the motivo dialog unsent, so each reading reflects the
 * list as it stands and sends nothing.
 */
package com.example.versatilapp

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.example.versatilapp.db.DataBaseHelper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CarritoTest : AppTest() {

    /**
     * The cast fails if another screen is in the container.
     */
    private fun carrito() = pantalla() as Carrito
    private fun lista() = carrito().view!!.findViewById<RecyclerView>(R.id.recyclerView)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The totals that Enviar hands to the motivo dialog, which is then closed. */
    private fun totales(): List<Float> {
        // Pressing Enviar opens the motivo dialog. Closing it without confirming leaves the
        // external database untouched.
        carrito().view!!.findViewById<View>(R.id.btnEnviar).performClick()
        idle()
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        // The -1f defaults show up in a failed assertion if Enviar stored no totals.
        val prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        return listOf(prefs.getFloat("totalAjustePositivo", -1f), prefs.getFloat("totalAjusteNegativo", -1f))
    }

    /** Taps the row, enters the quantity and presses the operation's button in the sheet. */
    private fun editar(i: Int, cantidad: String, boton: Int): View {
        fila(lista(), i).performClick()
        // The sheet opened by tapping a row is taken to be the newest dialog.
        val hoja = ShadowDialog.getLatestDialog().findViewById<View>(R.id.bottomSheetLayout)
        hoja.findViewById<EditText>(R.id.editTextCantidad).setText(cantidad)
        hoja.findViewById<View>(boton).performClick()
        idle()
        return hoja
    }

    private fun eliminarPrimero() {
        // Enters selection mode and ticks the first row's checkbox. btnVer then asks for
        // confirmation, and that dialog is left open for the caller to answer.
        carrito().view!!.findViewById<View>(R.id.btnSeleccionar).performClick()
        fila(lista(), 0).findViewById<CheckBox>(R.id.checkBox).performClick()
        carrito().view!!.findViewById<View>(R.id.btnVer).performClick()
        idle()
    }

    @Test
    fun listsTheLocalArticlesWithTheirTotals() {
        articulo("A1", "ALAMBRE", 10.0, 2.0)
        articulo("A2", "ARANDELA", 10.0, 3.0)
        agregar("A1", "5", R.id.btnSumar)
        agregar("A2", "7", R.id.btnSustituir)

        irACarrito()
        // From stock 10, SUMAR 5 gives 15, while SUSTITUIR 7 sets the new stock to 7 outright.
        assertEquals(listOf("A1 | ALAMBRE | SUMAR 5.0   NUEVA EXISTENCIA: 15.0", "A2 | ARANDELA | SUSTITUIR 7.0   NUEVA EXISTENCIA: 7.0"),
            filas(lista()))
        // +5 at 2 and -3 at 3.
        assertEquals(listOf(10f, 9f), totales())
    }

    @Test
    fun selectedArticlesAreDeletedAfterConfirmation() {
        articulo("B1", "BISAGRA", 10.0, 2.0)
        articulo("B2", "BROCHA", 10.0, 3.0)
        agregar("B1", "1", R.id.btnSumar)
        agregar("B2", "1", R.id.btnSumar)
        irACarrito()

        // With nothing ticked, btnVer only reports that no element is selected.
        carrito().view!!.findViewById<View>(R.id.btnVer).performClick()
        esperarMensaje("NINGÚN ELEMENTO SELECCIONADO")

        eliminarPrimero()
        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("¿DESEAS ELIMINAR?", dialogo.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // The confirmation names the ticked article, the first row B1, followed by a question
        // mark.
        assertEquals("BISAGRA?", dialogo.findViewById<TextView>(android.R.id.message)!!.text)
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming removes B1 from SQLite and from the adapter, leaving only B2.
        assertEquals(listOf("B2"), DataBaseHelper(activity).obtenerArticulosDesdeSQLite().map { it.art_codigo })
        assertEquals(1, lista().adapter!!.itemCount)
    }

    @Test
    fun editingStoresTheNewValuesAndAFreshCarritoShowsThem() {
        articulo("C1", "CANDADO", 10.0, 2.0)
        agregar("C1", "5", R.id.btnSumar)
        irACarrito()

        // Replacing with 0 is refused. The sheet shows 15, the stock after the earlier SUMAR 5
        // from 10.
        val hoja = editar(0, "0", R.id.btnSustituir)
        assertEquals("EXISTENCIA: 15", hoja.findViewById<TextView>(R.id.tvCantidad).text)
        esperarMensaje("LA CANTIDAD INGRESADA DEBE SER MAYOR QUE 0 Y EL ARTÍCULO DEBE SER VÁLIDO")
        // Closes every dialog still shown, including this sheet, so the next editar opens a fresh
        // one.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }

        // RESTAR 5 takes the edited stock from 15 back to the original 10, and the row shows a
        // quantity of 0.0.
        editar(0, "5", R.id.bntRestar)
        assertEquals(listOf("C1 | CANDADO | RESTAR 0.0   NUEVA EXISTENCIA: 10.0"), filas(lista()))
        // SUSTITUIR 4 sets the new stock to 4 regardless of the earlier value, and the row still
        // shows 0.0 as the quantity.
        editar(0, "4", R.id.btnSustituir)
        assertEquals(listOf("C1 | CANDADO | SUSTITUIR 0.0   NUEVA EXISTENCIA: 4.0"), filas(lista()))
        // From 10 to 4 at 2.
        assertEquals(listOf(0f, 12f), totales())
    }

    @Test
    fun totalsFollowTheStockThroughEditsBackAndDeletes() {
        articulo("D1", "DESARMADOR", 10.0, 2.0)
        articulo("D2", "DIABLITO", 10.0, 3.0)
        agregar("D1", "1", R.id.btnSumar)
        agregar("D2", "1", R.id.btnSumar)
        irACarrito()

        // D1's stock was 11 after the SUMAR 1. RESTAR 3 brings it to 8, then SUMAR 5 brings it to
        // 13. The positive total is 3 × 2 + 1 × 3 = 9.
        editar(0, "3", R.id.bntRestar)
        editar(0, "5", R.id.btnSumar)
        // D1 from 10 to 13 at 2, D2 from 10 to 11 at 3.
        assertEquals(listOf(9f, 0f), totales())

        // After a back press the totals are read again and must be unchanged, so the edits are not
        // lost.
        activity.onBackPressed()
        idle()
        assertEquals(listOf(9f, 0f), totales())

        eliminarPrimero()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(DataBaseHelper(activity).obtenerArticulosDesdeSQLite().none { it.art_codigo == "D1" })
        // Without D1 only D2's +1 at cost 3 remains, so the positive total drops from 9 to 3.
        assertEquals(listOf(3f, 0f), totales())
    }
}
