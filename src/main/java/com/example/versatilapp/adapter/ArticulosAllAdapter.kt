/*
 * Shows the local list and keeps a selection of its articles by code. toggleCheckBoxVisibility
 * shows or hides the check boxes of every row, and ticking a box adds or removes its code in
 * seleccionados. getSelectedItems turns those codes back into articles of the current list. The
 * selection survives both hiding the boxes and replacing the list with actualizarArticulos.
 */
package com.example.versatilapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.versatilapp.R
import com.example.versatilapp.data.ArticulosAllData

/** The local list of Carrito, with check boxes to select articles. */
class ArticulosAllAdapter(private var articulos: List<ArticulosAllData>) :
    RecyclerView.Adapter<ArticulosAllAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(articuloAll: ArticulosAllData)
    }

    private var listener: OnItemClickListener? = null
    private var checkBoxVisible = false
    /**
     * Stores codes rather than positions, so a tick stays with its article when rows are recycled
     * or the list is replaced.
     */
    private val seleccionados = mutableSetOf<String>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
        val tvCodigo: TextView = view.findViewById(R.id.tvCodigo)
        val tvNombre: TextView = view.findViewById(R.id.tvNombre)
        val tvDetalle: TextView = view.findViewById(R.id.tvDetalle)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun toggleCheckBoxVisibility() {
        checkBoxVisible = !checkBoxVisible
        notifyDataSetChanged()
    }

    /**
     * Returns items in list order. A selected code that is no longer in the list is left out, and
     * an empty selection gives an empty list.
     */
    fun getSelectedItems() = articulos.filter { it.art_codigo in seleccionados }

    fun actualizarArticulos(nuevosArticulos: List<ArticulosAllData>) {
        articulos = nuevosArticulos
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_articulo_all, parent, false))

    override fun getItemCount() = articulos.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val articulo = articulos[position]
        // Any value other than 1 or 2, including the default 0, is shown as SUSTITUIR.
        val operacion = when (articulo.tipoOperacion) {
            1 -> "SUMAR"
            2 -> "RESTAR"
            else -> "SUSTITUIR"
        }
        holder.tvCodigo.text = articulo.art_codigo
        holder.tvNombre.text = articulo.art_nombre
        holder.tvDetalle.text =
            "$operacion ${articulo.cantidad}   NUEVA EXISTENCIA: ${articulo.exi_nuevaexistencia}"
        holder.checkBox.visibility = if (checkBoxVisible) View.VISIBLE else View.GONE
        // Cleared first so that setting isChecked on a reused holder does not fire the previous
        // article's listener and change that article's code in seleccionados.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = articulo.art_codigo in seleccionados
        holder.checkBox.setOnCheckedChangeListener { _, marcado ->
            if (marcado) seleccionados.add(articulo.art_codigo) else seleccionados.remove(articulo.art_codigo)
        }
        holder.itemView.setOnClickListener { listener?.onItemClick(articulo) }
    }
}
