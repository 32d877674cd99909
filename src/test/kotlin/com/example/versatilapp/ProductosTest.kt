/*
 * Exercises the Productos screen against seeded articles. It covers text search and its failure,
 * scanning through a faked activity result, and the sheet's name, stock, date colour and stepper.
 * It also covers storing each operation in SQLite, network loss, and refusal of duplicates, of a
 * full list and of bad quantities. Database failures are provoked by renaming existencias, and a
 * finally block always renames it back so that later steps and tests find the table.
 */
package com.example.versatilapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.example.versatilapp.db.DataBaseHelper
import com.google.zxing.client.android.Intents

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ProductosTest : AppTest() {

    private fun sqlite() = DataBaseHelper(activity).obtenerArticulosDesdeSQLite()

    private fun escanear(codigo: String) {
        // Takes the intent the scanner button started for a result and answers it with RESULT_OK
        // and the code in the ZXing result extra, as a scanner would.
        productos().binding.btnScanner.performClick()
        val pedido = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, codigo))
    }

    @Test
    fun searchByTextListsMatchesAndClearsOnChange() {
        articulo("A1", "MARTILLO DE UÑA", 10.0, 2.5)
        articulo("A2", "CLAVO", 4.0, 0.5, alterno = "MART-ALT")
        articulo("A3", "SERRUCHO", 1.0, 9.0)

        // "mart" finds A1 by name and A2 through its alternate code MART-ALT, regardless of letter
        // case. A3 is left out.
        buscar("mart")
        assertFalse(productos().binding.progressBar3.isShown)
        assertEquals(listOf("A2 | CLAVO | EXISTENCIA: 4.0   COSTO: 0.5", "A1 | MARTILLO DE UÑA | EXISTENCIA: 10.0   COSTO: 2.5"),
            filas(productos().binding.recyclerView))

        // Changing the text without submitting empties the results.
        productos().binding.searchView.setQuery("mar", false)
        assertEquals(0, productos().adapter.itemCount)

        buscar("nada")
        esperarMensaje("ARTÍCULO NO ENCONTRADO")
    }

    @Test
    fun searchThatCannotReachTheDatabaseHidesTheProgressBar() {
        articulo("A1", "MARTILLO", 10.0, 2.5)
        // Renaming existencias makes the search query fail. buscar still returns, because it waits
        // only for the progress bar to hide.
        sql("ALTER TABLE existencias RENAME TO existencias_fuera")
        try {
            buscar("mart")
        } finally {
            sql("ALTER TABLE existencias_fuera RENAME TO existencias")
        }
        assertEquals(0, productos().adapter.itemCount)
    }

    @Test
    fun saveThatCannotReachTheDatabaseUnlocksTheSheetAndSaysSo() {
        articulo("G1", "GUANTE", 5.0, 1.0)
        val hoja = abrirHoja("G1")
        hoja.findViewById<EditText>(R.id.editTextCantidad).setText("2")
        // The table is renamed only after the sheet opened, so only the save fails.
        sql("ALTER TABLE existencias RENAME TO existencias_fuera")
        try {
            hoja.findViewById<View>(R.id.btnSumar).performClick()
            esperar("el aviso") { ShadowToast.getTextOfLatestToast() == "NO SE PUDO GUARDAR EL PRODUCTO" }
        } finally {
            sql("ALTER TABLE existencias_fuera RENAME TO existencias")
        }
        // After the failure the sheet's progress bar is hidden and the same button saves once the
        // table is back.
        assertFalse(hoja.findViewById<View>(R.id.progressBar33).isShown)
        hoja.findViewById<View>(R.id.btnSumar).performClick()
        esperarMensaje("PRODUCTO GUARDADO")
    }

    @Test
    fun searchWithMagnifierEnablesTheButtonAgain() {
        articulo("A1", "MARTILLO", 10.0, 2.5)
        val productos = productos()
        productos.binding.searchView.setQuery("martillo", false)
        productos.binding.btnLupa.performClick()
        // The magnifier is disabled while the search runs and enabled again when results arrive.
        assertFalse(productos.binding.btnLupa.isEnabled)
        esperar("resultados") { productos.adapter.itemCount == 1 && productos.binding.btnLupa.isEnabled }
    }

    @Test
    fun scanOpensTheSheetForTheAlternateCodeOrSaysNotFound() {
        articulo("750100", "TORNILLO", 3.0, 1.0, alterno = "ALT1")
        articulo("750101", "TORNILLO LARGO", 3.0, 1.0)

        // ALT1 is 750100's alternate code, so the sheet opens for TORNILLO.
        escanear("ALT1")
        assertEquals("TORNILLO", hoja().findViewById<TextView>(R.id.articulo_scan).text)

        productos().bottomSheetDialog!!.cancel()
        // 7501 is only a prefix of both codes, and a scan with it finds no article.
        escanear("7501")
        esperarMensaje("ARTÍCULO NO ENCONTRADO")
    }

    @Test
    fun pickedResultOpensTheSheetWithNameStockDateAndStepper() {
        val nombre = "TALADRO PERCUTOR INALÁMBRICO CON DOS BATERÍAS Y MALETÍN"
        articulo("B1", nombre, 12.5, 100.0, dias = 3)
        articulo("B2", "BROCA", 7.0, 1.0, dias = 40)

        val hoja = abrirHoja("B1")
        // A name longer than 50 characters is cut to its first 50, followed by "...".
        assertEquals(nombre.substring(0, 50) + "...", hoja.findViewById<TextView>(R.id.articulo_scan).text)
        assertEquals("EXISTENCIA ACTUAL: 12.5", hoja.findViewById<TextView>(R.id.tvCantidad).text)
        val fecha = hoja.findViewById<TextView>(R.id.tvUltimoInv)
        assertTrue(fecha.text.isNotEmpty())
        // A capture 3 days old takes the fechaMENOSS30 colour, while B2's 40-day-old capture takes
        // fechaMAS30.
        assertEquals(ContextCompat.getColor(activity, R.color.fechaMENOSS30), fecha.currentTextColor)
        val cantidad = hoja.findViewById<EditText>(R.id.editTextCantidad)
        // Two taps on mas and one on menos leave the quantity at 1.
        hoja.findViewById<View>(R.id.mas).performClick()
        hoja.findViewById<View>(R.id.mas).performClick()
        hoja.findViewById<View>(R.id.menos).performClick()
        assertEquals("1", cantidad.text.toString())

        hoja.findViewById<View>(R.id.buttonClose).performClick()
        val vieja = abrirHoja("B2").findViewById<TextView>(R.id.tvUltimoInv)
        assertEquals(ContextCompat.getColor(activity, R.color.fechaMAS30), vieja.currentTextColor)
    }

    @Test
    fun addWithEachOperationStoresTheNewStockAndClassification() {
        articulo("C1", "CABLE", 10.0, 2.0)
        articulo("C2", "CINTA", 10.0, 3.0)
        articulo("C3", "CODO", 10.0, 4.0)

        agregar("C1", "3", R.id.btnSumar)
        agregar("C2", "3", R.id.bntRestar)
        agregar("C3", "3", R.id.btnSustituir)

        // Operation types 1, 2 and 3 are SUMAR, RESTAR and SUSTITUIR: 10 + 3 = 13, 10 − 3 = 7, and
        // 3 replaces 10.
        assertEquals(listOf("C1 1 3.0 13.0 2.0 C1 C2", "C2 2 3.0 7.0 3.0 C1 C2", "C3 3 3.0 3.0 4.0 C1 C2"),
            sqlite().map { "${it.art_codigo} ${it.tipoOperacion} ${it.cantidad} ${it.exi_nuevaexistencia} ${it.spre_costounidadm1} ${it.cla1} ${it.cla2}" })
    }

    @Test
    fun losingTheNetworkClosesTheSheetAndGettingItBackSaysSo() {
        articulo("D1", "DADO", 1.0, 1.0)
        abrirHoja("D1")

        // Losing the network closes the open sheet and reports it. Getting it back shows a
        // separate message.
        enLinea(false)
        assertFalse(productos().bottomSheetDialog!!.isShowing)
        esperarMensaje("NO HAY CONEXIÓN")

        enLinea(true)
        esperarMensaje("¡LA CONEXIÓN DE RED SE HA RESTABLECIDO!")
    }

    @Test
    fun listCapAndDuplicatesByCodeOrAlternateCodeAreRefused() {
        articulo("E1", "ESCUADRA", 5.0, 1.0, alterno = "ALT-E1")
        articulo("E2", "ESPÁTULA", 5.0, 1.0)
        agregar("E1", "1", R.id.btnSumar)

        buscar("E1")
        // A second add of E1 is refused from a search result. It is also refused from a scan of
        // its alternate code in lower case.
        fila(productos().binding.recyclerView, 0).performClick()
        esperarMensaje("EL ARTICULO YA EXISTE EN LA LISTA")
        escanear("alt-e1")
        esperarMensaje("EL ARTICULO YA EXISTE EN LA LISTA")

        val dbHelper = DataBaseHelper(activity)
        val lleno = sqlite().first()
        (2..25).forEach { dbHelper.registerArticulo(lleno.copy(art_codigo = "X$it"), null, null) }
        buscar("E2")
        fila(productos().binding.recyclerView, 0).performClick()
        esperarMensaje("NO SE PUEDEN AGREGAR MAS ARTICULOS, LA LISTA YA TIENE 25 ARTICULOS")
        escanear("E2")
        esperarMensaje("NO SE PUEDEN AGREGAR MAS ARTICULOS, LA LISTA YA TIENE 25 ARTICULOS")
    }

    @Test
    fun zeroOrMoreThanThreeDecimalsStoresNothing() {
        articulo("F1", "FOCO", 5.0, 1.0)
        val hoja = abrirHoja("F1")
        val cantidad = hoja.findViewById<EditText>(R.id.editTextCantidad)

        // Pressing SUMAR with the quantity as the sheet opened it is refused as not greater than
        // 0.
        hoja.findViewById<View>(R.id.btnSumar).performClick()
        esperarMensaje("LA CANTIDAD INGRESADA DEBE SER MAYOR QUE 0 Y EL ARTÍCULO DEBE SER VÁLIDO")
        // 1.2345 has four decimals, one over the allowed three.
        cantidad.setText("1.2345")
        hoja.findViewById<View>(R.id.btnSumar).performClick()
        esperarMensaje("LA CANTIDAD INGRESADA NO PUEDE TENER MÁS DE TRES DECIMALES.")
        // Neither refused attempt stored anything in SQLite.
        assertEquals(0, sqlite().size)
    }
}
