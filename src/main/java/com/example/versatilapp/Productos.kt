/*
 * Lets the user find an article by typed search, search button or barcode scan, enter a quantity
 * in a bottom sheet, and then add, subtract or replace stock, saving the result to a local list
 * through DataBaseHelper. Searches and the full article lookup go through dbExterna inside
 * lifecycleScope coroutines. Before a sheet opens, the local list is checked for its 25-article
 * cap and for duplicate codes. showBottomSheet builds the sheet and assigns the shared button
 * fields; its buttons call aceptarTipoOperacion, which locks the sheet, computes the new stock,
 * stores it and unlocks through desbloquearHoja. A receiver registered in onResume and removed in
 * onPause tracks connectivity, and updateUI closes the sheet when the connection changes.
 */
package com.example.versatilapp

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.database.SQLException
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
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.versatilapp.adapter.ArticulosAdapter
import com.example.versatilapp.data.ArticulosAllData
import com.example.versatilapp.data.ArticulosData
import com.example.versatilapp.data.ClaData
import com.example.versatilapp.databinding.FragmentProductosBinding
import com.example.versatilapp.db.DataBaseHelper
import com.example.versatilapp.db.dbExterna
import com.example.versatilapp.fragment.CustomDialogFragment
import com.example.versatilapp.fragment.ExitoDialogFragment
import com.example.versatilapp.fragment.FalloDialogFragment
import com.example.versatilapp.fragment.ProgressDialogFragment
import com.example.versatilapp.fragment.StatusDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Article clicks from the list are handled by the anonymous listener set on the adapter in
 * onCreateView.
 */
class Productos : Fragment(), ArticulosAdapter.OnItemClickListener {

    /**
     * The SearchView's inner text field, found by its AppCompat id and used only to set the query
     * text color.
     */
    private var searchEditText: EditText? = null
    lateinit var binding: FragmentProductosBinding
    lateinit var dbHelper: DataBaseHelper

    lateinit var dbExterna: dbExterna
    lateinit var adapter: ArticulosAdapter

    /**
     * Read from SharedPreferences in onCreateView, with -1 if the key is missing, and passed to
     * every dbExterna lookup.
     */
    var almacenId = -1
    private var almacen = ""
    private var userId = -1
    /**
     * Stays -1 when getStoredSUCData returns null; it is passed to the scan lookup in
     * handleScanResult.
     */
    var idSucursal = -1
    /**
     * Created in onCreateView. The lookup error path in aceptarTipoOperacion dismisses it when it
     * is visible.
     */
    var progressDialog: ProgressDialogFragment? = null
    /**
     * Sections of the sheet that the keyboard listener resizes; they are reassigned each time
     * showBottomSheet builds a sheet.
     */
    private lateinit var padreDetalles: LinearLayout
    private lateinit var padreInputCantidad: LinearLayout

    /**
     * Last lowercased query seen by onQueryTextChange, so results are cleared only when the text
     * really changes.
     */
    private var inputCompare = ""

    private var nombre = ""
    /**
     * Guard for showBottomSheet, which does nothing while this is true. Cancel, dismissal, scans,
     * item clicks, focus changes and query changes reset it so the next request can open a new
     * sheet.
     */
    var bottomSheetShown = false

    /**
     * Assigned from the newest sheet by showBottomSheet. Reading them before the first sheet is
     * built throws UninitializedPropertyAccessException.
     */
    lateinit var bntRestar: LinearLayout
    lateinit var btnCancelar: LinearLayout
    lateinit var btnSumar: LinearLayout
    lateinit var btnSustituir: LinearLayout
    lateinit var progressBar: ProgressBar
    var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Last keyboard state seen by the global layout listener; the layout is changed only when this
     * flips.
     */
    private var isKeyboardVisible = false

    /**
     * Kept so the previous sheet's listener can be removed before a new one is added, and again in
     * onDestroyView.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Memory for the receiver: the restore message needs a disconnect to have been seen first.
     * isNetworkConnected starts false and becomes true only after such a restore.
     */
    private var isNetworkConnected = false
    private var isNetworkPreviouslyDisconnected = false
    /**
     * True between onResume and onPause.
     */
    private var isFragmentVisible = false

    /**
     * On every connectivity broadcast, availability is re-checked with isNetworkAvailable instead
     * of being read from the intent.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val isConnected = isNetworkAvailable()

            // Solo se avisa del restablecimiento si el fragmento es visible
            if (isConnected && !isNetworkConnected && isNetworkPreviouslyDisconnected && isFragmentVisible) {
                val message = "¡LA CONEXIÓN DE RED SE HA RESTABLECIDO!"
                val customDialog = CustomDialogFragment.newInstance(message)
                customDialog.show(childFragmentManager, "custom_dialog_tag")
                // Records the restore so further connected broadcasts do not show the message
                // again.
                isNetworkConnected = true
                isNetworkPreviouslyDisconnected = false
            } else if (!isConnected) {
                // Mostrar el dialogo de fallo
                val falloDialog = FalloDialogFragment().apply {
                    setStatusText("NO HAY CONEXIÓN")
                }
                falloDialog.show(childFragmentManager, "fallo_dialog") // Mostrar el dialogo de fallo
                isNetworkConnected = false
                // Marks the loss so that the next connected broadcast, while visible, shows the
                // restore message.
                isNetworkPreviouslyDisconnected = true
            }

            // Runs after either branch, and also when neither matched, so the sheet is closed or
            // unlocked to match the current state.
            updateUI(isConnected)
        }
    }





    /**
     * Inflates the binding, reads the session values, finds the branch id and wires the search,
     * scan, list and query listeners. lifecycleScope and requireContext are used, so this must run
     * while the fragment is attached.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = FragmentProductosBinding.inflate(inflater, container, false)
        val view = binding.root
        binding.searchView.requestFocus()
        progressDialog = ProgressDialogFragment()


        // Looked up through AppCompat's internal id because SearchView does not expose its text
        // field directly.
        searchEditText=binding.searchView.findViewById(androidx.appcompat.R.id.search_src_text)

        dbHelper = DataBaseHelper(requireContext())
        dbExterna = dbExterna(requireContext())
        searchEditText?.setTextColor(ContextCompat.getColor(requireContext(), R.color.primaryColor))
        // Accede a los datos guardados en SharedPreferences
        val sharedPreferences = requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        almacenId = sharedPreferences.getInt("almacenId", -1)
        // The !! throws NullPointerException if "almacen" was never saved, so the preferences must
        // be written before this screen opens; the same holds for "nombre" below.
        almacen = sharedPreferences.getString("almacen", null)!!
        userId = sharedPreferences.getInt("userId", -1)
        nombre = sharedPreferences.getString("nombre", null)!!

        // Branch data from the local database; its id scopes the scan lookup in handleScanResult.
        val sucursal=dbHelper.getStoredSUCData()
        if (sucursal != null) {
            idSucursal=sucursal.id
        }

        // Accede al SearchView
        val searchView = binding.searchView
        val btnLupa = binding.btnLupa
        // Quita el ícono de búsqueda del SearchView
        val searchIcon = searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_mag_icon)
        // The magnifier icon is blanked; the separate btnLupa button starts the search instead.
        searchIcon.setImageDrawable(null)




        // Configura el listener para el botón de escanear
        binding.btnScanner.setOnClickListener {
            // Cleared before scanning so the scanned article can open a sheet even if a previous
            // flag was left set.
            bottomSheetShown=false
            barcodeLauncher.launch(ScanOptions())
        }

        // Configura el RecyclerView
        val recyclerView: RecyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Starts with no results. Query changes clear the list again through
        // updateData(emptyList()).
        adapter = ArticulosAdapter(emptyList())

        recyclerView.adapter = adapter
        // Listener para el botón de búsqueda
        btnLupa.setOnClickListener {
            val searchTerm = searchView.query.toString()
            // An empty query does nothing. The button is disabled, so a second tap cannot start
            // another search while this one runs, and btnLupa is handed to buscarLupa together
            // with the query.
            if (searchTerm.isNotEmpty()) {

                btnLupa.isEnabled=false
                binding.progressBar3.visibility=View.VISIBLE
                lifecycleScope.launch {
                    buscarLupa(searchTerm,this@Productos, searchView, btnLupa)
                }
            }
            }

        // Configura el listener para manejar la selección de ítems en el RecyclerView
        adapter.setOnItemClickListener(object : ArticulosAdapter.OnItemClickListener {
            // Checks the local list before opening the sheet. With 25 stored articles a status
            // dialog is shown and no sheet opens; a match on art_codigo (exact, case-sensitive) is
            // rejected as a duplicate.
            override fun onItemClick(articulo: ArticulosData) {
                bottomSheetShown=false
                // Verifica la cantidad de artículos en la tabla sqlite_articulos
                val articulos = dbHelper.obtenerArticulosDesdeSQLite()

                if (articulos.size >= 25) {
                    // Mostrar mensaje de que se alcanzó el límite de artículos
                    val statusDialog = StatusDialogFragment().apply {
                        setStatusText("NO SE PUEDEN AGREGAR MAS ARTICULOS, LA LISTA YA TIENE 25 ARTICULOS")
                    }
                    statusDialog.show(childFragmentManager, "status_dialog")
                    return
                }
                if (articulos.any { it.art_codigo == articulo.art_codigo }) {
                    val statusDialog = StatusDialogFragment().apply {
                        setStatusText("EL ARTICULO YA EXISTE EN LA LISTA")
                    }
                    statusDialog.show(childFragmentManager, "status_dialog")
                    return
                }
                showBottomSheet(articulo)
            }
        })

        // Any focus change on the query field clears the guard, whether focus is gained or lost.
        searchView.setOnQueryTextFocusChangeListener { _, _ ->
           bottomSheetShown=false
        }

        // Listener para cuando el usuario escribe en el SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // A non-empty submitted query shows the progress bar and starts buscarTexto.
                // Returning true consumes the submit either way.
                if (!query.isNullOrEmpty()) {
                    binding.progressBar3.visibility=View.VISIBLE
                    lifecycleScope.launch {
                        buscarTexto(query,this@Productos, searchView)
                        }


                    }
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Null text counts as empty. Typing "ab" after "a" differs from inputCompare, so
                // the results are cleared and "ab" is stored; repeating the same text leaves the
                // list alone.
                val searchTerm = newText?.lowercase(Locale.getDefault()) ?: ""
                if (searchTerm.isEmpty() || inputCompare != searchTerm) {
                    adapter.updateData(emptyList()) // Borra los resultados si el texto está vacío o cambió
                    bottomSheetShown=false
                    inputCompare = searchTerm
                }
                return true
            }
        })
        return view
    }
    /**
     * Builds a new sheet on each call unless one is already marked shown. The button fields and
     * bottomSheetDialog are overwritten, so later calls act on the newest sheet.
     */
    private fun showBottomSheet(articulo: ArticulosData?) {

        if (!bottomSheetShown) {
        // Inflated with no parent; its layout params come from the dialog once setContentView
        // runs.
        val bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_layout25, null)
        val tvNombre = bottomSheetView.findViewById<TextView>(R.id.articulo_scan)
        val tvCantidad = bottomSheetView.findViewById<TextView>(R.id.tvCantidad)
        val tvUI = bottomSheetView.findViewById<TextView>(R.id.tvUI)
        val tvUltimoInv = bottomSheetView.findViewById<TextView>(R.id.tvUltimoInv)
        val editTextCantidad = bottomSheetView.findViewById<EditText>(R.id.editTextCantidad)
        val masButton = bottomSheetView.findViewById<ImageView>(R.id.mas)
        val menosButton = bottomSheetView.findViewById<ImageView>(R.id.menos)
        btnCancelar = bottomSheetView.findViewById(R.id.buttonClose)
        btnSumar = bottomSheetView.findViewById(R.id.btnSumar)
        progressBar = bottomSheetView.findViewById(R.id.progressBar33)
        btnSustituir = bottomSheetView.findViewById(R.id.btnSustituir)
        bntRestar = bottomSheetView.findViewById(R.id.bntRestar)
        padreInputCantidad=bottomSheetView.findViewById(R.id.padreInputCantidad)
        padreDetalles=bottomSheetView.findViewById(R.id.padreDetalles)


        // Inicializar y configurar el listener de GlobalLayout, quitando el de la hoja anterior
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        // Measures the keyboard as the gap between the root view height and the visible frame
        // bottom. With a root of 2000 px and a visible bottom of 1300, the gap is 700, above 2000
        // × 0.15 = 300, so the keyboard counts as visible.
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            view?.getWindowVisibleDisplayFrame(r)
            val screenHeight = view?.rootView?.height
            if (screenHeight != null) {
                val keypadHeight = screenHeight - r.bottom

                val keyboardVisible = keypadHeight > screenHeight * 0.15 // Umbral para detectar el teclado

                // Assigning layout params triggers another layout pass; acting only on a flip
                // keeps that pass from redoing the same change.
                if (keyboardVisible != isKeyboardVisible) {
                    isKeyboardVisible = keyboardVisible

                    val layoutParamsDetalles = padreDetalles.layoutParams as LinearLayout.LayoutParams
                    val layoutParamsInputCantidad = padreInputCantidad.layoutParams as LinearLayout.LayoutParams

                    if (isKeyboardVisible) {
                        // Ocultar padreDetalles y expandir padreInputCantidad
                        layoutParamsDetalles.height = 0
                        layoutParamsDetalles.weight = 0f
                        layoutParamsInputCantidad.height = LinearLayout.LayoutParams.MATCH_PARENT
                        layoutParamsInputCantidad.weight = 1f
                    } else {
                        // Restaurar layout original
                        layoutParamsDetalles.height = LinearLayout.LayoutParams.WRAP_CONTENT
                        layoutParamsDetalles.weight = 0f
                        layoutParamsInputCantidad.height = LinearLayout.LayoutParams.WRAP_CONTENT
                        layoutParamsInputCantidad.weight = 0f
                    }

                    // The params are reassigned so that each view requests a new layout with the
                    // changed height and weight.
                    padreDetalles.layoutParams = layoutParamsDetalles
                    padreInputCantidad.layoutParams = layoutParamsInputCantidad
                }
            }
        }

            // Attached to the fragment's own view tree, not the sheet's; it stays there until the
            // next showBottomSheet or onDestroyView removes it.
            view?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)


            // While the quantity field has focus the sheet fills the height; when focus leaves it
            // goes back to wrap content. A starting "0" is cleared on focus, so typing replaces it
            // instead of adding digits after it.
            editTextCantidad.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Cambiar la altura del BottomSheet a match_parent
                val layoutParams = bottomSheetView.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                bottomSheetView.layoutParams = layoutParams
            } else {
                // Restaurar la altura del BottomSheet
                val layoutParams = bottomSheetView.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                bottomSheetView.layoutParams = layoutParams
            }
            if (hasFocus && editTextCantidad.text.toString() == "0") {
                // Limpiar el texto si el EditText tiene el foco y el texto es "0"
                editTextCantidad.text.clear()
            }
             }
        // Any parse error is only logged, and tvUltimoInv keeps the text from the layout.
        try {
            val invFecha = articulo?.inv_fechacaptura
            if (invFecha == null || invFecha.isBlank()) {
                tvUltimoInv.text = ""
            } else {
                // The input must match "yyyy-MM-dd HH:mm:ss.SSS"; any other shape throws
                // ParseException, which is caught below.
                val formatoEntrada =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
                val fechaHoraDate = formatoEntrada.parse(invFecha)
                if (fechaHoraDate != null) {
                    val fechaActual = Date()
                    // Age in whole days. A capture 10 days old gives 10, which is at most 30, so
                    // both labels turn bold in fechaMENOSS30; 31 days goes to the else branch. A
                    // future date gives a negative count and takes the first branch.
                    val diferenciaMillis = fechaActual.time - fechaHoraDate.time
                    val diasDiferencia =
                        TimeUnit.MILLISECONDS.toDays(diferenciaMillis)
                    val formatoSalida =
                        SimpleDateFormat("dd/MM/yyyy h:mm a", Locale("es", "ES"))
                    tvUltimoInv.text = formatoSalida.format(fechaHoraDate)
                    if (diasDiferencia <= 30) {
                        tvUltimoInv.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.fechaMENOSS30
                            )
                        )
                        tvUI.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.fechaMENOSS30
                            )
                        )
                        tvUltimoInv.setTypeface(null, Typeface.BOLD)
                        tvUI.setTypeface(null, Typeface.BOLD)

                    } else {
                        // In this branch only tvUltimoInv changes color; tvUI keeps its layout
                        // color, and both are set back to normal weight.
                        tvUltimoInv.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.fechaMAS30
                            )
                        )
                        tvUltimoInv.setTypeface(null, Typeface.NORMAL)
                        tvUI.setTypeface(null, Typeface.NORMAL)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("error de parseo", e.toString())

        }
        // Names longer than 50 characters are cut. A 60-character name shows its first 50
        // characters followed by "...".
        val textoOriginal = articulo?.art_nombre ?: ""
        val textoModificado = if (textoOriginal.length > 50) {
            textoOriginal.substring(0, 50) + "..."
        } else {
            textoOriginal
        }
        tvNombre.text = textoModificado
        // A null stock shows as "0", because formatFloat drops the decimals of whole values.
        val existencia = articulo?.exi_existencia ?: 0f
        tvCantidad.text = "EXISTENCIA ACTUAL: ${formatFloat(existencia)}"
        editTextCantidad.setText(0.toString())

        btnCancelar.setOnClickListener {
            bottomSheetDialog?.dismiss()
            bottomSheetShown=false
            binding.searchView.setQuery("", false)
            binding.searchView.requestFocus()
        }



        // The operation codes are 1 add, 2 subtract and 3 replace; aceptarTipoOperacion turns them
        // into the new stock.
        btnSumar.setOnClickListener {

            aceptarTipoOperacion(editTextCantidad, articulo, 1)
        }
        bntRestar.setOnClickListener {

            aceptarTipoOperacion(editTextCantidad, articulo, 2)
        }
        btnSustituir.setOnClickListener {
            aceptarTipoOperacion(editTextCantidad, articulo, 3)
        }

        // Parsed as Int, so decimal text such as "2.5" becomes 0 and the plus button then gives 1.
        // The minus button stops at 0 and leaves anything unparseable unchanged.
        masButton.setOnClickListener {
            var cantidadEditText = editTextCantidad.text.toString().toIntOrNull() ?: 0
            cantidadEditText++
            editTextCantidad.setText(cantidadEditText.toString())
        }

        menosButton.setOnClickListener {
            var cantidadEditText = editTextCantidad.text.toString().toIntOrNull() ?: 0
            if (cantidadEditText > 0) {
                cantidadEditText--
                editTextCantidad.setText(cantidadEditText.toString())
            }
        }

        // A new dialog on every call; the previous reference is overwritten.
        bottomSheetDialog = BottomSheetDialog(requireContext())
        bottomSheetDialog?.setContentView(bottomSheetView)

        // The content view's parent is the dialog's sheet container; expanding it shows the whole
        // form at once.
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView.parent as View)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

        val bottomSheetLayout = bottomSheetDialog?.findViewById<CoordinatorLayout>(R.id.bottomSheetLayout)
        // When the layout has a bottomSheetLayout, its minimum height is set to the full display
        // height from the system metrics.
        bottomSheetLayout?.minimumHeight = Resources.getSystem().displayMetrics.heightPixels

            // A cancel by swipe, back or an outside tap resets the guard so the next request can
            // show a sheet.
            bottomSheetDialog?.setOnCancelListener {
                bottomSheetShown=false
            }

            bottomSheetDialog?.let {
                if (!it.isShowing) {
                    it.show()

                }
            }

            // Set after show() so that repeated triggers are ignored until the sheet is closed.
            bottomSheetShown = true // Marca como mostrado

    }}

    /**
     * Validates the entry, then locks the sheet and, in a coroutine, fetches the full article,
     * computes the new stock, fetches its classification and saves everything locally. Each
     * failure path either unlocks the sheet or closes it.
     */
    private fun aceptarTipoOperacion(
        editTextCantidad: EditText,
        articulo: ArticulosData?,
        tipoOperacion: Int
    ) {

        // Validar la conexión a Internet antes de continuar
        if (!isNetworkAvailable()) {
            // No hay conexión, cerrar el dialogo y mostrar el dialogo de fallo
            bottomSheetDialog?.dismiss()
            // Without a connection the sheet is closed and the entered quantity is lost.
            bottomSheetShown = false
            // Mostrar el FalloDialogFragment
            val falloDialog = FalloDialogFragment().apply {
                setStatusText("NO HAY CONEXIÓN")
            }
            falloDialog.show(childFragmentManager, "fallo_dialog")
            return
        }
        val cantidadText = editTextCantidad.text.toString()
        // Rounded to three decimals through Locale.US formatting, so "2.34567" becomes 2.346.
        // Unparseable text becomes 0 and fails the check below.
        val cantidadIngresada = cantidadText.toFloatOrNull()?.let {
            String.format(Locale.US, "%.3f", it).toFloat() // Redondea a tres decimales
        } ?: 0.0f

        // Asegúrate de que cantidadIngresada es mayor a 0
        if (articulo == null || cantidadIngresada <= 0.0f || !isNetworkAvailable()) {

            // Muestra un mensaje de error si la cantidad es 0 o menor
            val statusDialog = StatusDialogFragment().apply {
                setStatusText("LA CANTIDAD INGRESADA DEBE SER MAYOR QUE 0 Y EL ARTÍCULO DEBE SER VÁLIDO")
            }
            statusDialog.show(childFragmentManager, "status_dialog")
            return
        }
        // Checked on the raw text, not on the rounded value: "1.234" passes and "1.2345" is
        // rejected here even though rounding succeeded.
        if (cantidadText.contains(".")) {
            // Extrae la parte decimal después del punto
            val parteDecimal = cantidadText.substringAfter(".")
            if (parteDecimal.length > 3) {
                // Muestra un mensaje al usuario informando sobre el límite de decimales
                val statusDialog = StatusDialogFragment().apply {
                    setStatusText("LA CANTIDAD INGRESADA NO PUEDE TENER MÁS DE TRES DECIMALES.")
                }
                statusDialog.show(childFragmentManager, "status_dialog")
                return
            }
        }

        Log.e("entrando", "esta entrando al life")
        // Locks the sheet while the request runs: outside touches no longer cancel it and all four
        // action buttons are disabled. They are turned back on after the save below, or by
        // updateUI.
        bottomSheetDialog?.setCanceledOnTouchOutside(false)
        progressBar.visibility = View.VISIBLE
        // Desactiva los elementos del ui
        btnSumar.isEnabled = false
        btnCancelar.isEnabled = false
        bntRestar.isEnabled = false
        btnSustituir.isEnabled = false

        // The article is looked up again by art_codigo to get the complete data that is saved.
        val id = articulo.art_codigo
        lifecycleScope.launch{
            val verData: ArticulosAllData
            try {
                // A null result hits the !! and is caught below like any other lookup error. With
                // stock 10 and quantity 2.5, code 1 stores 12.5, code 2 stores 7.5 and code 3
                // stores 2.5.
                verData = dbExterna.getArticulosAll(almacenId, id, requireContext())!!
                verData.tipoOperacion=tipoOperacion
                verData.cantidad=cantidadIngresada
                val suma=verData.exi_existencia + verData.cantidad!!
                val resta=verData.exi_existencia - verData.cantidad!!
                    when(verData.tipoOperacion){
                        1->{
                            verData.exi_nuevaexistencia=suma
                        }
                        2->{
                            verData.exi_nuevaexistencia=resta
                        }
                        else ->{verData.exi_nuevaexistencia=cantidadIngresada}
                    }

            } catch (e: Exception) {
                Log.e("Error22", "Error al obtener datos de la base externa: $e")
                // The lock taken above is undone here, and the sheet stays open with the entered
                // quantity.
                requireActivity().runOnUiThread {
                    falloAlGuardar()
                }
                progressDialog?.let {
                    if (it.isVisible) {
                        it.dismiss()
                    }
                }
                e.printStackTrace()
                return@launch
            }
            val claData: ClaData
            try {
                // The result supplies cla1 and cla2, which are stored with the article.
                val claDataDeferred = async { obtenerClaData(this@Productos, articulo) }
                claData = claDataDeferred.await()
            } catch (e: Exception) {
                // A save cancelled with the screen needs no message.
                if (isActive) falloAlGuardar()
                return@launch
            }

            // A failed local save unlocks the sheet and says so. Any other error here, such as the
            // dialog after the state is saved, is ignored and the UI stays as it is.
            try {
                val cla1 = claData.cla1
                val cla2 = claData.cla2

                Log.e("classProd", "clas1bd=" + cla1 + " cla2bd=" + cla2)
                // On success the steps run in order: success dialog, keyboard hidden, query
                // cleared, sheet dismissed, and then the lock cleared.
                dbHelper.registerArticulo(verData, cla1, cla2)
                val exitoDialog = ExitoDialogFragment().apply {
                    setStatusText("PRODUCTO GUARDADO")
                }
                exitoDialog.show(childFragmentManager, "exito_dialog")

                hideKeyboard()

                binding.searchView.setQuery("", false)
                binding.searchView.requestFocus()

                bottomSheetDialog?.dismiss()
                bottomSheetShown=false

                // The fields still point at the dismissed sheet. Clearing its lock keeps updateUI
                // from treating it as a save in progress.
                desbloquearHoja()
            }catch (e: SQLException){
                falloAlGuardar()
            }catch (e:Exception){
            }
        }
    }

    /** Unlocks the sheet after a failed save, keeping the entered quantity, and says so. */
    private fun falloAlGuardar() {
        // Unlocks before the toast, so the user can retry or cancel straight away.
        desbloquearHoja()
        showToast("NO SE PUDO GUARDAR EL PRODUCTO")
    }

    /** Undoes the lock that aceptarTipoOperacion puts on the sheet while a save runs. */
    private fun desbloquearHoja() {
        // progressBar is the sheet's own spinner, assigned in showBottomSheet.
        progressBar.visibility = View.GONE
        // Activa los botones del ui
        btnSumar.isEnabled = true
        btnCancelar.isEnabled = true
        bntRestar.isEnabled = true
        btnSustituir.isEnabled = true
        // Outside taps can close the sheet again.
        bottomSheetDialog?.setCanceledOnTouchOutside(true)
    }
    /**
     * The view is still available before super.onDestroyView, so the listener can be removed from
     * its tree.
     */
    override fun onDestroyView() {
        // Elimina el listener cuando la vista se destruya
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDestroyView()
    }
    override fun onResume() {
        super.onResume()
        // Set before registering, so broadcasts delivered right away already see the fragment as
        // visible.
        isFragmentVisible = true
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        requireContext().registerReceiver(connectivityReceiver, filter)
        // Applies the current state at once, covering any change that happened while the fragment
        // was paused.
        updateUI(isNetworkAvailable())
    }

    override fun onPause() {
        super.onPause()
        isFragmentVisible = false
        // Pairs with the registration in onResume; since every pause follows a resume, the
        // receiver is registered at this point.
        requireContext().unregisterReceiver(connectivityReceiver)
    }

    /**
     * When connected, only a showing sheet that is locked by a save is closed and unlocked. When
     * disconnected, the keyboard is hidden and the query cleared each time; a showing sheet is
     * closed with a failure dialog only while the fragment is visible.
     */
    private fun updateUI(isConnected: Boolean) {
        // Actualizar la UI según el estado de la conectividad
        if (isConnected) {
            // Verificar si el bottomSheetDialog está abierto y bloqueado por un guardado, y cerrarlo
            if (bottomSheetDialog?.isShowing == true && !btnSumar.isEnabled) {
                bottomSheetDialog?.dismiss()
                bottomSheetShown = false
                desbloquearHoja()
            }
        } else {
            // Cerrar el bottomSheetDialog si está abierto y mostrar el fallo dialog
           hideKeyboard()
            binding.searchView.setQuery("", false)
            binding.searchView.requestFocus()
            if (bottomSheetDialog?.isShowing == true && isFragmentVisible) {
                bottomSheetDialog?.dismiss()
                bottomSheetShown = false

                // Mostrar el dialogo de fallo
                val falloDialog = FalloDialogFragment().apply {
                    setStatusText("NO HAY CONEXIÓN")
                }
                falloDialog.show(childFragmentManager, "fallo_dialog")
            }
        }
    }
    /**
     * On API 23 and later, only Wi-Fi or cellular transport counts as available, so other
     * transports such as Ethernet return false. Older versions use the active network's
     * isConnected.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                    capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
        } else {
            val networkInfo = connectivityManager.activeNetworkInfo
            networkInfo?.isConnected == true
        }
    }

    @SuppressLint("ServiceCast")
    fun hideKeyboard() {
        // Acts only if a view inside the fragment has focus, and uses that view's window token;
        // with no focused view nothing happens.
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocusView = view?.findFocus()
        currentFocusView?.let {
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }


    /**
     * Whole values lose their decimals: 5.0 shows as "5", while 2.5 shows through Float's own text
     * as "2.5".
     */
    private fun formatFloat(value: Float): String {
        return if (value % 1.0f == 0f) {
            String.format("%.0f", value)
        } else {
            String.format("%s", value)
        }
    }

    // Registra el ActivityResultLauncher para iniciar la actividad de escaneo y manejar el resultado.
    private val barcodeLauncher: ActivityResultLauncher<ScanOptions> = registerForActivityResult(
        ScanContract()
    ) { result ->
        // Verifica si el resultado de la actividad de escaneo tiene contenido
        if (result.contents != null) {
            // A null content means the scan was cancelled, and nothing happens.
            val searchTerm = result.contents
            // Here a duplicate matches either art_codigo or art_codigoalterno, ignoring case.
            // handleScanResult then repeats the cap check and an exact art_codigo check.
            val articulos = dbHelper.obtenerArticulosDesdeSQLite()

            // Verifica si hay 25 o más artículos en la lista
            if (articulos.size >= 25) {
                // Muestra un mensaje de error si ya hay 25 artículos en la lista
                val statusDialog = StatusDialogFragment().apply {
                    setStatusText("NO SE PUEDEN AGREGAR MAS ARTICULOS, LA LISTA YA TIENE 25 ARTICULOS")
                }
                statusDialog.show(childFragmentManager, "status_dialog")
                return@registerForActivityResult
            }

            // Verifica si el artículo con el código escaneado ya existe en la base de datos local
            val existeArticulo = articulos.any { it.art_codigo.equals(searchTerm, ignoreCase = true) ||
                    it.art_codigoalterno.equals(searchTerm, ignoreCase = true) }
            if (existeArticulo) {
                // Muestra un mensaje de error si el artículo ya existe en la lista
                val statusDialog = StatusDialogFragment().apply {
                    setStatusText("EL ARTICULO YA EXISTE EN LA LISTA")
                }
                statusDialog.show(childFragmentManager, "status_dialog")
                return@registerForActivityResult
            }

            // Llama a la función handleScanResult para procesar el resultado del escaneo
            handleScanResult(searchTerm)
        }
    }



    /**
     * Re-checks the cap and exact code, then queries dbExterna for the scanned code and opens the
     * sheet for the first match. No match gives "ARTÍCULO NO ENCONTRADO", and a failed query shows
     * a toast.
     */
    fun handleScanResult(scanResult: String) {
        // Verifica la cantidad de artículos en la tabla sqlite_articulos
        val articulos = dbHelper.obtenerArticulosDesdeSQLite()

        if (articulos.size >= 25) {
            // Mostrar mensaje de que se alcanzó el límite de artículos
            val statusDialog = StatusDialogFragment().apply {
                setStatusText("NO SE PUEDEN AGREGAR MAS ARTICULOS, LA LISTA YA TIENE 25 ARTICULOS")
            }
            statusDialog.show(childFragmentManager, "status_dialog")
            return
        }
        if (articulos.any { it.art_codigo == scanResult }) {
            val statusDialog = StatusDialogFragment().apply {
                setStatusText("EL ARTICULO YA EXISTE EN LA LISTA")
            }
            statusDialog.show(childFragmentManager, "status_dialog")
            return
        }

        lifecycleScope.launch {
            try {
                // Realizar la búsqueda en la base externa
                val matchingArticulos = dbExterna.getArticulos(
                    almacenId,
                    scanResult,
                    5,
                    false,
                    requireContext(),
                    idSucursal
                )

                // Only the first returned article is offered, even when several match.
                if (matchingArticulos.isNotEmpty()) {
                    showBottomSheet(matchingArticulos.first())
                } else {
                        val statusDialog = StatusDialogFragment().apply {
                            setStatusText("ARTÍCULO NO ENCONTRADO")
                        }
                        statusDialog.show(childFragmentManager, "status_dialog")
                    }
                } catch (e:Exception){
                    e.printStackTrace()
                    // A lookup cancelled with the screen shows no toast.
                    if (isActive) showToast("NO SE PUDO BUSCAR EL ARTÍCULO")
                }
            }
        }

    fun showPrueba() {

    }

    override fun onItemClick(articulo: ArticulosData) {

    }
    /**
     * Defaults to a short duration; requireContext throws if the fragment is already detached.
     */
    private fun showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(requireContext(), message, duration).show()
    }


    }
