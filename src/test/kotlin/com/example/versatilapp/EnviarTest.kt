/*
 * Tests sending the adjustment from Carrito. Sending while offline is refused. A sent adjustment
 * writes one header and one detail row per article to the external database, updates stock and
 * capture date there, and empties the local list. A blank motivo sends nothing.
 */
package com.example.versatilapp

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.example.versatilapp.db.DataBaseHelper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.math.BigDecimal

class EnviarTest : AppTest() {

    /** Presses Enviar in Carrito, types the motivo and presses ENVIAR. */
    private fun enviar(motivo: String) {
        // The motivo field is taken as the first child of the AlertDialog's custom frame. Pressing
        // the positive button submits what was typed there.
        pantalla().view!!.findViewById<View>(R.id.btnEnviar).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        (dialogo.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(motivo)
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun sendWritesTheAdjustmentAndEmptiesTheList() {
        // A capture date 90 days old makes the refreshed date checked below unmistakable.
        articulo("E1", "ESMERIL", 10.0, 2.0, dias = 90)
        articulo("E2", "ESTOPA", 10.0, 3.0, dias = 90)
        agregar("E1", "5", R.id.btnSumar)
        agregar("E2", "2", R.id.bntRestar)
        irACarrito()

        // Sending with no network only shows a message. Connectivity is restored before the real
        // send.
        enLinea(false)
        pantalla().view!!.findViewById<View>(R.id.btnEnviar).performClick()
        esperarMensaje("NO HAY CONEXIÓN")
        enLinea(true)

        enviar("CONTEO FISICO")
        esperarMensaje("AJUSTE ENVIADO")
        // BigDecimal.equals compares scale as well as value, so the expected numbers carry the
        // columns' decimal places.
        fun n(valor: String) = BigDecimal(valor)
        // Positive total 5 × 2 = 10 and negative total 2 × 3 = 6, under user, warehouse and branch
        // 1 and with a timestamp from the last minute.
        assertEquals(listOf(listOf(1, 1, 1, "CONTEO FISICO", n("10.000"), n("6.000"), true)),
            sql("SELECT usuario_id, alm_id, suc_id, motivo, total_positivo, total_negativo, fecha > now() - interval '1 minute' FROM ajustes"))
        // E1 is operation 1, adding 5 to reach 15. E2 is operation 2, taking 2 off for 8. Each
        // detail row keeps the previous stock, the unit cost and the classifications.
        assertEquals(listOf(listOf("E1", 1, n("5.000"), n("10.000"), n("15.000"), n("2.0000"), "C1", "C2"),
                listOf("E2", 2, n("2.000"), n("10.000"), n("8.000"), n("3.0000"), "C1", "C2")),
            sql("SELECT art_codigo, tipo_operacion, cantidad, exi_existencia, exi_nuevaexistencia, spre_costounidadm1, cla1, cla2 FROM ajustes_detalle ORDER BY art_codigo"))
        // The external stock now holds the new values, and the capture time was reset to now.
        assertEquals(listOf(listOf("E1", n("15.000"), true), listOf("E2", n("8.000"), true)),
            sql("SELECT art_codigo, exi_existencia, inv_fechacaptura > now() - interval '1 minute' FROM existencias ORDER BY art_codigo"))
        assertTrue(DataBaseHelper(activity).obtenerArticulosDesdeSQLite().isEmpty())
        assertEquals(0, pantalla().view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        // Back on Productos, a new search shows the stock that was sent.
        activity.onBackPressed()
        buscar("ESMERIL")
        assertEquals(listOf("E1 | ESMERIL | EXISTENCIA: 15.0   COSTO: 2.0"), filas(productos().binding.recyclerView))
    }

    @Test
    fun emptyMotivoSendsNothing() {
        articulo("F1", "FLEXÓMETRO", 10.0, 2.0)
        agregar("F1", "1", R.id.btnSumar)
        irACarrito()

        // A single space counts as no motivo. Nothing reaches ajustes and the local article
        // remains.
        enviar(" ")
        esperarMensaje("DEBES INGRESAR UN MOTIVO")
        // count(*) comes back from JDBC as a Long, hence 0L.
        assertEquals(listOf(listOf(0L)), sql("SELECT count(*) FROM ajustes"))
        assertEquals(1, DataBaseHelper(activity).obtenerArticulosDesdeSQLite().size)
    }
}
