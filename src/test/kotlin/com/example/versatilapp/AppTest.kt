/*
 * Gives the app's Robolectric tests a shared harness. Before each test it truncates the external
 * tables over JDBC and starts MainActivity. Helpers then seed articles, drive the Productos search
 * and bottom sheet, and read RecyclerView rows as text. Background work is awaited by idling the
 * main looper until a condition holds, so every UI helper returns only after results have been
 * posted back. Dialogs are found through ShadowDialog's latest dialog. Network loss is simulated
 * by swapping the shadow ConnectivityManager's active network and broadcasting the change.
 */
package com.example.versatilapp

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.sql.DriverManager

/**
 * Runs the app from MainActivity against the external database of the settings, which each test
 * empties and fills with the articles it needs (warehouse 1, branch 1, as the settings' session).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var activity: MainActivity

    @Before
    fun abrir() {
        // Truncating before the activity is built means it starts against empty tables. RESTART
        // IDENTITY resets generated ids, so each test's rows are numbered from the start again.
        sql("TRUNCATE ajustes_detalle, ajustes, existencias, sucursal_precios, articulos RESTART IDENTITY")
        // setup() takes the activity through create, start and resume, so the first screen is
        // already in fragment_container when a test body runs.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Runs the statement; a query gives its rows. */
    protected fun sql(sentencia: String, vararg valores: Any?): List<List<Any?>> {
        val app = RuntimeEnvironment.getApplication()
        // Opens a new connection for every statement, with the URL and credentials from string
        // resources. use closes it even when the statement throws.
        DriverManager.getConnection(app.getString(R.string.db_url), app.getString(R.string.db_user), app.getString(R.string.db_password)).use { con ->
            con.prepareStatement(sentencia).use { ps ->
                valores.forEachIndexed { i, valor -> ps.setObject(i + 1, valor) }
                // execute returns false for updates and DDL, which have no result set, so these
                // give an empty list.
                if (!ps.execute()) return emptyList()
                // Each row becomes the list of its column values, read with 1-based getObject
                // indexes. The sequence ends at the first null, once next() reports no more rows.
                ps.resultSet.use { rs ->
                    return generateSequence { if (rs.next()) (1..rs.metaData.columnCount).map { rs.getObject(it) } else null }.toList()
                }
            }
        }
    }

    /** An article with its stock in warehouse 1, captured that many days ago, and its cost at branch 1. */
    protected fun articulo(codigo: String, nombre: String, existencia: Double, costo: Double, alterno: String? = null, dias: Int = 1) {
        // Every article gets classifications C1 and C2, which the tests later expect in the stored
        // and sent details.
        sql("INSERT INTO articulos (art_codigo, art_codigoalterno, art_nombre, cla1, cla2) VALUES (?, ?, ?, 'C1', 'C2')", codigo, alterno, nombre)
        // The positional values are warehouse 1, the code, the stock and a capture time dias days
        // before now. For example, dias = 90 dates the count three months back.
        sql("INSERT INTO existencias VALUES (1, ?, ?, now() - make_interval(days => ?))", codigo, existencia, dias)
        sql("INSERT INTO sucursal_precios VALUES (1, ?, ?)", codigo, costo)
    }

    /**
     * The !! fails the test at once if the container holds no fragment.
     */
    protected fun pantalla(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
    /**
     * The cast throws if another screen, such as Carrito, is showing.
     */
    protected fun productos() = pantalla() as Productos

    /** Runs the main looper until the condition holds, as results come back from Dispatchers.IO. */
    protected fun esperar(que: String, condicion: () -> Boolean) {
        // The ten-second limit is checked only after the condition has failed, so a last pass that
        // succeeds still returns normally.
        val limite = System.currentTimeMillis() + 10_000
        while (true) {
            // idle runs every task already posted to the main looper. This is how results posted
            // from background threads reach the views.
            shadowOf(Looper.getMainLooper()).idle()
            if (condicion()) return
            // Throws IllegalStateException naming what was awaited.
            check(System.currentTimeMillis() < limite) { "no llegó: $que" }
            // Sleeping gives background threads time to progress between polls.
            Thread.sleep(10)
        }
    }

    /** Waits for the dialog with this message, then closes it. */
    protected fun esperarMensaje(texto: String) {
        esperar(texto) {
            val dialogo = ShadowDialog.getLatestDialog()
            // The dialog must be showing and its message must match exactly, so an already
            // dismissed dialog with the same text does not count.
            dialogo?.isShowing == true && dialogo.findViewById<TextView>(android.R.id.message)?.text?.toString() == texto
        }
        // Dismisses the dialog matched above and idles, so the dismissal is processed before the
        // caller's next step.
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun fila(lista: RecyclerView, i: Int): View {
        // Measures the list and lays it out at 1000 by 2000 before each lookup, because child
        // views are created only by layout. getChildAt returns null for a row that was not laid
        // out.
        lista.measure(0, 0)
        lista.layout(0, 0, 1000, 2000)
        return lista.getChildAt(i)
    }

    /**
     * Renders each row as code | name | detail from three TextViews, for example "A1 | ALAMBRE |
     * SUMAR 5.0   NUEVA EXISTENCIA: 15.0". The list is laid out again for every field read.
     */
    protected fun filas(lista: RecyclerView): List<String> = (0 until lista.adapter!!.itemCount).map { i ->
        listOf(R.id.tvCodigo, R.id.tvNombre, R.id.tvDetalle).joinToString(" | ") { fila(lista, i).findViewById<TextView>(it).text }
    }

    protected fun buscar(texto: String) {
        val productos = productos()
        // Passing true as submit fires the query listener, as if the user pressed search.
        productos.binding.searchView.setQuery(texto, true)
        // The search counts as finished once progressBar3 is GONE.
        esperar("búsqueda de $texto") { productos.binding.progressBar3.visibility == View.GONE }
    }

    /** Searches the code and taps the first result, which opens the sheet. */
    protected fun abrirHoja(codigo: String): View {
        buscar(codigo)
        fila(productos().binding.recyclerView, 0).performClick()
        return hoja()
    }

    protected fun hoja(): View {
        // Waits until the Productos property bottomSheetDialog exists and is showing, then returns
        // its bottomSheetLayout view.
        esperar("la hoja") { productos().bottomSheetDialog?.isShowing == true }
        return productos().bottomSheetDialog!!.findViewById(R.id.bottomSheetLayout)!!
    }

    /** Adds the article through Productos with this quantity and the operation's button. */
    protected fun agregar(codigo: String, cantidad: String, boton: Int) {
        val hoja = abrirHoja(codigo)
        hoja.findViewById<EditText>(R.id.editTextCantidad).setText(cantidad)
        hoja.findViewById<View>(boton).performClick()
        // The closing success message must appear before the next step, and it is closed so later
        // steps start with no dialog open.
        esperarMensaje("PRODUCTO GUARDADO")
    }

    protected fun irACarrito() {
        // Idling lets the switch to the cart screen be processed before the caller looks at the
        // container.
        activity.findViewById<View>(R.id.btnCarrito).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Loses or gets back the network, and says so with the system's broadcast. */
    protected fun enLinea(conectado: Boolean) {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Going offline saves the current network info in red, and going online restores it. For
        // this to work, enLinea(true) must come after an enLinea(false); otherwise red is null and
        // no network is set.
        if (!conectado) red = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(if (conectado) red else null)
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The broadcast is delivered when the looper idles here, so its effects are visible on
        // return.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Holds the network info between an enLinea(false) and the following enLinea(true) within one
     * test.
     */
    private var red: NetworkInfo? = null
}
