/*
 * Shows the inventory articles stored in SQLite as a list, lets the user adjust each article's new
 * stock from a bottom sheet, and keeps running cost totals for stock increases and decreases.
 * onCreateView reads session values from MyPrefs, loads the articles through DataBaseHelper,
 * computes the totals with totales and binds the list. Tapping a row opens showBottomSheet, whose
 * add, subtract and replace buttons go through aceptarTipoOperacion. That method writes the new
 * values to SQLite and then swaps in a fresh Carrito, which reloads everything from the database.
 * Sending first checks connectivity, then shows the motivo dialog and stores both totals in
 * MyPrefs.
 */
package com.example.versatilapp

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.example.versatilapp.adapter.ArticulosAllAdapter
import com.example.versatilapp.data.ArticulosAllData
import com.example.versatilapp.databinding.FragmentCarritoBinding
import com.example.versatilapp.db.DataBaseHelper
import com.example.versatilapp.db.dbExterna
import com.example.versatilapp.fragment.CustomDialogFragmentEliminar
import com.example.versatilapp.fragment.FalloDialogFragment
import com.example.versatilapp.fragment.MotivoDialogFragment
import com.example.versatilapp.fragment.OnProductDeletedListener
import com.example.versatilapp.fragment.ProgressDialogFragment
import com.example.versatilapp.fragment.StatusDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class Carrito : Fragment(), ArticulosAllAdapter.OnItemClickListener, OnProductDeletedListener {

    private lateinit var binding: FragmentCarritoBinding
    private lateinit var articuloAdapter: ArticulosAllAdapter
    private lateinit var dbHelper: DataBaseHelper
    /**
     * Cost total of all decreases. totales resets it to zero and rebuilds it on every load, and
     * btnEnviar copies it into MyPrefs.
     */
    private var totalAjusteNegativo: Double = 0.0
    private var totalAjustePositivo: Double = 0.0
    /**
     * Session values are read once in onCreateView. The Int ones default to -1 when their key is
     * missing.
     */
    private var userId: Int = -1
    private var nombre: String = ""
    private var almacenId: Int = -1
    private var almacen: String = ""
    private var idSucu: String = ""
    private var nombreSucursal: String = ""
    /**
     * A single dialog instance lives as long as the fragment and is shown on each send.
     */
    private val motivoDialog = MotivoDialogFragment()

    /**
     * Holds the sheet opened most recently by showBottomSheet, so the cancel button and
     * aceptarTipoOperacion can dismiss it. Each new sheet replaces it.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Reassigned for every sheet. The layout listener reads these fields when it fires, so it
     * always resizes the current sheet's containers.
     */
    private lateinit var padreInputCantidad: LinearLayout
    private lateinit var padreDetalles: LinearLayout
    /**
     * Last keyboard state seen by the layout listener. Layout params are touched only when this
     * value flips.
     */
    private var isKeyboardVisible = false
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private lateinit var dbExterna: dbExterna
    private var bandera: Int = 0
    private var instruccion: String = ""

    @SuppressLint("RestrictedApi")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCarritoBinding.inflate(inflater, container, false)
        val root: View = binding.root

        dbHelper = DataBaseHelper(requireContext())
        dbExterna = dbExterna(requireContext())

        val sharedPreferences = requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        userId = sharedPreferences.getInt("userId", -1)
        // getString followed by !! throws if nombre, almacen or idSucu was never saved, so the
        // session must be stored before this screen opens.
        nombre = sharedPreferences.getString("nombre", null)!!
        almacenId = sharedPreferences.getInt("almacenId", -1)
        almacen = sharedPreferences.getString("almacen", null)!!
        idSucu = sharedPreferences.getString("idSucu", null)!!

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The totals are computed from the same list the adapter shows, and they are computed
        // before the adapter is built.
        val articulosAll = dbHelper.obtenerArticulosDesdeSQLite()
        totales(articulosAll)

        Log.d("instruccion", instruccion)
        articuloAdapter = ArticulosAllAdapter(articulosAll)
        articuloAdapter.setOnItemClickListener(this)
        binding.recyclerView.adapter = articuloAdapter

        binding.btnSeleccionar.setOnClickListener {
            // Shows or hides the row checkboxes. btnVer reads the resulting selection from the
            // adapter.
            articuloAdapter.toggleCheckBoxVisibility()
        }

        binding.btnVer.setOnClickListener {
            val selectedItems = articuloAdapter.getSelectedItems()
            if (selectedItems.isNotEmpty()) {
                // Article codes go to the delete dialog. The names appear only in its message,
                // joined by commas: two selected items give "A, B?".
                val selectedIds = selectedItems.map { it.art_codigo }
                val nombres = selectedItems.map { it.art_nombre }
                val title = "¿DESEAS ELIMINAR?"
                val message = "${nombres.joinToString(", ")}?"

                val dialog = CustomDialogFragmentEliminar.newInstance(ArrayList(selectedIds), title, message)
                dialog.show(childFragmentManager, "custom_dialog")
            } else {
                // Mostrar un mensaje de que no hay elementos seleccionados
                val dialog = StatusDialogFragment()
                dialog.setStatusText("NINGÚN ELEMENTO SELECCIONADO")
                dialog.show(childFragmentManager, "status_dialog")
            }
        }

        binding.btnEnviar.setOnClickListener {
            // When there is no connection, only the failure dialog appears and nothing is saved.
            if (!isNetworkAvailable()) {
                val dialog = FalloDialogFragment()
                dialog.setStatusText("NO HAY CONEXIÓN")
                dialog.show(childFragmentManager, "fallo_dialog")
            } else {
                motivoDialog.show(childFragmentManager, "motivo_dialog")

                // Guardar datos en SharedPreferences
                val sharedPreferences = requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()

                // SharedPreferences has no Double setter, so each total is narrowed to Float
                // before it is stored.
                editor.putFloat("totalAjusteNegativo", totalAjusteNegativo.toFloat())
                editor.putFloat("totalAjustePositivo", totalAjustePositivo.toFloat())
                editor.apply()
            }
        }

        // Tapping a row opens the adjustment sheet for that article.
        articuloAdapter.setOnItemClickListener(object : ArticulosAllAdapter.OnItemClickListener {
            override fun onItemClick(articuloAll: ArticulosAllData) {
                showBottomSheet(articuloAll)
            }
        })

        return root
    }

    private fun showProgressDialog() {
        val progressDialog = ProgressDialogFragment()
        progressDialog.show(childFragmentManager, "progress_dialog")
    }

    private fun hideProgressDialog() {
        // The dialog is found by tag with a safe cast, so calling this when no progress dialog is
        // showing does nothing.
        val progressDialog = childFragmentManager.findFragmentByTag("progress_dialog") as? ProgressDialogFragment
        progressDialog?.dismiss()
    }

    /**
     * The list and the totals are reloaded after a delete.
     */
    override fun onProductDeleted() {
        val updatedArticulos = dbHelper.obtenerArticulosDesdeSQLite()
        totales(updatedArticulos)
        // The adapter gets the whole new list and a full refresh, because the code does not track
        // which rows changed.
        articuloAdapter.actualizarArticulos(updatedArticulos)
        articuloAdapter.notifyDataSetChanged()
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On API 23 and newer, a network counts as available only if its transport is Wi-Fi or
        // cellular. Other transports return false, and the code does not check whether the network
        // actually reaches the internet.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return false
            when {
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                else -> false
            }
        } else {
            // Before API 23, the deprecated NetworkInfo connection flag decides availability. A
            // missing active network returns false.
            @Suppress("DEPRECATION")
            val networkInfo = connectivityManager.activeNetworkInfo ?: return false
            @Suppress("DEPRECATION")
            networkInfo.isConnected
        }
    }

    /**
     * Works out each article's new stock from its existencia, cantidad and tipoOperacion, then
     * writes it back. Types 1 and 2 need a non-null cantidad, or !! throws.
     */
    private fun actualizarExistencias(articulos: List<ArticulosAllData>) {
        articulos.forEach { articulo ->
            when (articulo.tipoOperacion) {
                1 -> {
                    articulo.exi_nuevaexistencia = articulo.exi_existencia + articulo.cantidad!!
                }
                2 -> {
                    // Type 2 always lowers the stock by the size of cantidad. With existencia 10,
                    // both cantidad 4 and cantidad -4 give 6.
                    if (articulo.cantidad!! < 0) {
                        articulo.exi_nuevaexistencia = articulo.exi_existencia + articulo.cantidad!!
                    } else {
                        // Restar
                        articulo.exi_nuevaexistencia = articulo.exi_existencia - articulo.cantidad!!
                    }
                }
                3 -> {
                    // Replace makes the new stock equal to cantidad, whatever the old stock was.
                    articulo.exi_nuevaexistencia = articulo.cantidad!!
                }
            }
            // Runs for every article. An article with a type other than 1, 2 or 3 has its current
            // new stock written back unchanged.
            dbHelper.updateExistencia(articulo.art_codigo, articulo.exi_nuevaexistencia, articulo.cantidad)
        }
    }

    /**
     * Example: existencia 10, new stock 7 and unit cost 2.5 give ajuste 3, which adds 7.5 to the
     * negative total. Existencia 4 with new stock 6 adds 5.0 to the positive total.
     */
    private fun totales(articulos: List<ArticulosAllData>) {
        totalAjustePositivo = 0.0
        totalAjusteNegativo = 0.0
        articulos.forEach { articulo ->
            val existencia = articulo.exi_existencia
            val nuevaExistencia = articulo.exi_nuevaexistencia
            // Writes ajuste onto each article as a side effect, so the article objects change even
            // though only the totals are kept as fields.
            articulo.ajuste = abs(nuevaExistencia - existencia)

            // When the stock is unchanged, the else branch runs with ajuste 0 and adds nothing.
            if (nuevaExistencia > existencia) {
                // Totals are built from ajuste, the size of the change, times unit cost.
                totalAjustePositivo += round(articulo.ajuste * articulo.spre_costounidadm1.toFloat(), 3)
                Log.e("datosTota", "Existencia ${existencia} , nuevaExis ${nuevaExistencia} totalAjustePosi ${totalAjustePositivo} canti ${articulo.cantidad} costo ${articulo.spre_costounidadm1}")
            } else {
                totalAjusteNegativo += round(articulo.ajuste * articulo.spre_costounidadm1.toFloat(), 3)
                Log.e("datosTota", "Existencia ${existencia} , nuevaExis ${nuevaExistencia} totalAjusteNega ${totalAjusteNegativo} canti ${articulo.cantidad} costo ${articulo.spre_costounidadm1}")
            }
        }
    }

    /**
     * Builds 10^decimals by repeated multiplication, scales, rounds and scales back. With decimals
     * 3, 2.34567 becomes 2345.67, then 2346, then 2.346. kotlin.math.round sends ties to the even
     * integer.
     */
    private fun round(value: Float, decimals: Int): Double {
        var multiplier = 1.0
        repeat(decimals) { multiplier *= 10 }
        return kotlin.math.round(value * multiplier) / multiplier
    }

    @SuppressLint("MissingInflatedId")
    private fun showBottomSheet(articulo: ArticulosAllData?) {
        // The sheet is inflated with no parent, so it has no layout params until setContentView
        // attaches it to the dialog.
        val bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_layout25, null)

        val tvNombre: TextView = bottomSheetView.findViewById(R.id.articulo_scan)
        val tvCantidad: TextView = bottomSheetView.findViewById(R.id.tvCantidad)
        val tvUI: TextView = bottomSheetView.findViewById(R.id.tvUI)
        val tvUltimoInv: TextView = bottomSheetView.findViewById(R.id.tvUltimoInv)
        val editTextCantidad: EditText = bottomSheetView.findViewById(R.id.editTextCantidad)
        val masButton: ImageView = bottomSheetView.findViewById(R.id.mas)
        val menosButton: ImageView = bottomSheetView.findViewById(R.id.menos)
        val btnCancelar: LinearLayout = bottomSheetView.findViewById(R.id.buttonClose)
        val btnSumar: LinearLayout = bottomSheetView.findViewById(R.id.btnSumar)
        val btnSustituir: LinearLayout = bottomSheetView.findViewById(R.id.btnSustituir)
        val bntRestar: LinearLayout = bottomSheetView.findViewById(R.id.bntRestar)

        try {
            val fechaHora = articulo?.inv_fechacaptura
            if (!fechaHora.isNullOrBlank()) {
                // The capture date must match this exact pattern, including milliseconds. Any
                // other shape throws and is caught below.
                val formatoEntrada = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
                val fechaHoraDate = formatoEntrada.parse(fechaHora)

                if (fechaHoraDate != null) {
                    // Obtener la fecha actual
                    val fechaActual = Date()

                    // Calcular la diferencia en días entre la fecha de captura y la fecha actual
                    val diferenciaMillis = fechaActual.time - fechaHoraDate.time
                    // toDays truncates, so 30 days and 23 hours still counts as 30. A capture date
                    // in the future gives a negative value and falls in the 30-days-or-less
                    // branch.
                    val diasDiferencia = TimeUnit.MILLISECONDS.toDays(diferenciaMillis)

                    // Formatear la fecha y hora en el nuevo formato
                    val formatoSalida = SimpleDateFormat("dd/MM/yyyy h:mm a", Locale("es", "ES"))

                    // Actualizar el TextView con la nueva fecha formateada
                    tvUltimoInv.text = formatoSalida.format(fechaHoraDate)

                    // Cambiar color si la fecha de captura es de 30 días o menos
                    if (diasDiferencia <= 30) {
                        tvUltimoInv.setTextColor(ContextCompat.getColor(requireContext(), R.color.fechaMENOSS30))
                        tvUI.setTextColor(ContextCompat.getColor(requireContext(), R.color.fechaMENOSS30))
                        tvUltimoInv.setTypeface(null, Typeface.BOLD)
                        tvUI.setTypeface(null, Typeface.BOLD)
                    } else {
                        // Only tvUltimoInv gets the older-date color. tvUI keeps whatever color it
                        // already has.
                        tvUltimoInv.setTextColor(ContextCompat.getColor(requireContext(), R.color.fechaMAS30))
                        tvUltimoInv.setTypeface(null, Typeface.NORMAL)
                        tvUI.setTypeface(null, Typeface.NORMAL)
                    }
                }
            } else {
                tvUltimoInv.text = ""
            }
        } catch (e: Exception) {
            // On a parse failure the date text keeps its layout default, and the sheet still
            // opens.
            Log.e("error de parseo", e.toString())
        }

        padreInputCantidad = bottomSheetView.findViewById(R.id.padreInputCantidad)
        padreDetalles = bottomSheetView.findViewById(R.id.padreDetalles)

        // Detectar cambios en el layout para detectar la visibilidad del teclado
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            view?.getWindowVisibleDisplayFrame(r)
            val screenHeight = view?.rootView?.height
            // The keyboard height is the root view height minus the bottom of the visible frame.
            // With a root of 2000 px and a visible bottom of 1100, the keyboard is 900 px, which
            // is above the 15% threshold of 300, so it counts as visible.
            val keypadHeight = screenHeight?.let { it - r.bottom }

            if (keypadHeight != null) {
                val keyboardVisible = keypadHeight > screenHeight!! * 0.15

                if (keyboardVisible != isKeyboardVisible) {
                    isKeyboardVisible = keyboardVisible

                    // Obtener los parámetros de layout existentes
                    val paramsDetalles = padreDetalles.layoutParams as LinearLayout.LayoutParams
                    val paramsInputCantidad = padreInputCantidad.layoutParams as LinearLayout.LayoutParams

                    if (isKeyboardVisible) {
                        // Ajustar el tamaño cuando el teclado está visible
                        paramsDetalles.height = 0
                        paramsDetalles.weight = 0f

                        paramsInputCantidad.height = ViewGroup.LayoutParams.MATCH_PARENT
                        paramsInputCantidad.weight = 1.0f
                    } else {
                        // Restaurar el tamaño original cuando el teclado se oculta
                        paramsDetalles.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        paramsDetalles.weight = 0f

                        paramsInputCantidad.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        paramsInputCantidad.weight = 0f
                    }

                    // Aplicar los cambios de layout
                    padreDetalles.layoutParams = paramsDetalles
                    padreInputCantidad.layoutParams = paramsInputCantidad
                }
            }
        }
        // The listener watches the fragment's own view tree, not the bottom sheet. The previous
        // sheet's listener is removed above, and the last one in onDestroyView.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)

        // The focus listener only fires after the sheet is shown, when the view already has layout
        // params from the dialog's container.
        editTextCantidad.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Ajustar la altura del BottomSheet cuando el EditText está enfocado
                val params = bottomSheetView.layoutParams
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                bottomSheetView.layoutParams = params
            }
            // Clearing the placeholder 0 lets typed digits replace it instead of being appended to
            // it.
            if (hasFocus && editTextCantidad.text.toString() == "0") {
                editTextCantidad.text.clear()
            }
        }

        val textoOriginal = articulo?.art_nombre ?: ""
        // Names longer than 50 characters are cut to their first 50 plus "...", so the shown text
        // is at most 53 characters.
        val textoModificado = if (textoOriginal.length > 50) {
            textoOriginal.substring(0, 50) + "..."
        } else {
            textoOriginal
        }
        tvNombre.text = textoModificado
        // Shows the pending new stock, not the original existencia. A null article shows 0.
        val nuevaExistencia = articulo?.exi_nuevaexistencia ?: 0f
        tvCantidad.text = "EXISTENCIA: " + formatFloat(nuevaExistencia)
        editTextCantidad.setText(0.toString())

        btnCancelar.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }

        masButton.setOnClickListener {
            // The stepper parses the text as an integer, so text like "2.5" counts as 0 and a
            // press turns it into 1.
            var cantidadEditText = editTextCantidad.text.toString().toIntOrNull() ?: 0
            cantidadEditText++
            editTextCantidad.setText(cantidadEditText.toString())
        }

        menosButton.setOnClickListener {
            var cantidadEditText = editTextCantidad.text.toString().toIntOrNull() ?: 0
            // Never goes below 0. A negative value or non-integer text is left as it is.
            if (cantidadEditText > 0) {
                cantidadEditText--
                editTextCantidad.setText(cantidadEditText.toString())
            }
        }

        btnSumar.setOnClickListener {
            aceptarTipoOperacion(editTextCantidad, articulo, 1)
        }

        bntRestar.setOnClickListener {
            aceptarTipoOperacion(editTextCantidad, articulo, 2)
        }

        btnSustituir.setOnClickListener {
            aceptarTipoOperacion(editTextCantidad, articulo, 3)
        }

        // Each call builds a new dialog and overwrites the field, so later dismiss calls act only
        // on this sheet.
        bottomSheetDialog = BottomSheetDialog(requireContext())
        bottomSheetDialog!!.setContentView(bottomSheetView)
        // The sheet opens fully expanded rather than at its peek height. Its minimum height is
        // then set to the whole display height from the system resources.
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheetView.parent as View)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        val bottomSheetLayout: CoordinatorLayout? = bottomSheetDialog!!.findViewById(R.id.bottomSheetLayout)
        if (bottomSheetLayout != null) {
            val screenHeight = Resources.getSystem().displayMetrics.heightPixels
            bottomSheetLayout.minimumHeight = screenHeight
        }

        if (bottomSheetDialog != null && !bottomSheetDialog!!.isShowing) {
            bottomSheetDialog!!.show()
        }
    }

    /**
     * Applies one operation (1 add, 2 subtract, 3 replace) to the article's pending stock and
     * cantidad, saves both to SQLite, and reloads the screen. The entered text is parsed as a
     * Float and rounded to three decimals.
     */
    private fun aceptarTipoOperacion(editTextCantidad: EditText, articulo: ArticulosAllData?, tipoOperacion: Int) {
        val cantidadText = editTextCantidad.text.toString()
        // Redondear a tres decimales con punto decimal fijo para que toFloat() pueda leerlo
        val cantidadIngresada = cantidadText.toFloatOrNull()?.let { String.format(Locale.US, "%.3f", it).toFloat() } ?: 0f

        // The greater-than-zero check runs first. "0.0004" rounds to 0 and gets the "greater than
        // 0" message rather than the decimals one, and "3,5" does not parse, so it is treated as
        // 0.
        if (articulo != null && cantidadIngresada > 0) {
            // The decimal limit is checked on the raw text. "1.2345" is rejected, while "1.234"
            // passes.
            if (cantidadText.contains(".") && cantidadText.substringAfter(".").length > 3) {
                val dialog = StatusDialogFragment()
                dialog.setStatusText("LA CANTIDAD INGRESADA NO PUEDE TENER MÁS DE TRES DECIMALES.")
                dialog.show(childFragmentManager, "status_dialog")
                return
            }

            val cantidadActual = articulo.cantidad
            val nuevaExistenciaActual = articulo.exi_nuevaexistencia

            val nuevaCantidad: Float
            val nuevaExis: Float

            when (tipoOperacion) {
                1 -> { // Sumar
                    nuevaExis = nuevaExistenciaActual + cantidadIngresada
                    // Example: pending stock 10, cantidad 2, entered 3 gives 13 and 5. A null
                    // cantidad makes !! throw.
                    nuevaCantidad = cantidadActual!! + cantidadIngresada
                    articulo.exi_nuevaexistencia = nuevaExis
                }
                2 -> { // Restar
                    nuevaExis = nuevaExistenciaActual - cantidadIngresada
                    // Restar takes the entered amount from cantidad, so adding and then
                    // subtracting the same amount leaves it as it was. For example, nueva 10 and
                    // cantidad 2, then restar 3, gives nueva 7 and cantidad -1.
                    nuevaCantidad = cantidadActual!! - cantidadIngresada
                    articulo.exi_nuevaexistencia = nuevaExis
                }
                3 -> { // Sustituir
                    // Replace sets the pending stock to the entered amount and resets the
                    // accumulated cantidad to 0.
                    nuevaExis = cantidadIngresada
                    nuevaCantidad = 0f
                    articulo.exi_nuevaexistencia = nuevaExis
                }
                else -> {
                    // Keeps the current values. The sheet's buttons only ever pass 1, 2 or 3.
                    nuevaExis = nuevaExistenciaActual
                    nuevaCantidad = 0f
                }
            }

            // Actualizar la base de datos y la interfaz de usuario
            dbHelper.updateExistencia(articulo.art_codigo, nuevaExis, nuevaCantidad)
            // Both writes finish before the new fragment is created, so its onCreateView reads the
            // updated rows.
            dbHelper.updateProduct(articulo.art_codigo, tipoOperacion)

            // A new Carrito replaces this one and rebuilds the list and totals from SQLite. The
            // back stack entry means Back returns to the previous instance.
            val fragment = Carrito()
            val fragmentManager = requireActivity().supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, fragment)
            transaction.addToBackStack(null)
            transaction.commit()

            bottomSheetDialog?.dismiss()
            articulo.cantidad = cantidadIngresada
            articulo.tipoOperacion = tipoOperacion
        } else {
            val dialog = StatusDialogFragment()
            dialog.setStatusText("LA CANTIDAD INGRESADA DEBE SER MAYOR QUE 0 Y EL ARTÍCULO DEBE SER VÁLIDO")
            dialog.show(childFragmentManager, "status_dialog")
        }
    }

    private fun formatFloat(value: Float): String {
        // Whole values print with no decimals, so 12.0 shows as "12". Others use Float's own text
        // form, so 12.5 shows as "12.5".
        return if (value % 1 == 0f) String.format("%.0f", value) else String.format("%s", value)
    }

    override fun onDestroyView() {
        // Removes the listener from the same fragment view tree it was added to, so it stops
        // running once this view is torn down.
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDestroyView()
    }

    private fun openFragment(fragment: Fragment) {
        // Unlike aceptarTipoOperacion, this replacement adds no back stack entry.
        val fragmentTransaction = requireFragmentManager().beginTransaction()
        fragmentTransaction.replace(R.id.fragment_container, fragment)
        fragmentTransaction.commit()
    }

    private fun showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        // Uses the short duration unless a length is passed.
        Toast.makeText(requireContext(), message, duration).show()
    }

    /**
     * Only logs the tapped article's art_id. It changes no state.
     */
    override fun onItemClick(articulo: ArticulosAllData) {
        val articuloID = articulo.art_id
        Log.d("ArticulosAllAdapter", "onItemClick: ID del artículo seleccionado: $articuloID")
    }
}
