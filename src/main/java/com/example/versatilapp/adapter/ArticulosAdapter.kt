/*
 * Shows the articles of one search in a RecyclerView and reports a tapped row to at most one
 * listener. The owner replaces the whole list with updateData after each search and sets the
 * listener with setOnItemClickListener.
 */
package com.example.versatilapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.versatilapp.R
import com.example.versatilapp.data.ArticulosData

/** The search results of Productos. */
class ArticulosAdapter(private var articulos: List<ArticulosData>) :
    RecyclerView.Adapter<ArticulosAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(articulo: ArticulosData)
    }

    private var listener: OnItemClickListener? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCodigo: TextView = view.findViewById(R.id.tvCodigo)
        val tvNombre: TextView = view.findViewById(R.id.tvNombre)
        val tvDetalle: TextView = view.findViewById(R.id.tvDetalle)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun updateData(nuevosArticulos: List<ArticulosData>) {
        articulos = nuevosArticulos
        // Redraws every row, because the new list is not compared with the old one.
        notifyDataSetChanged()
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_articulo, parent, false))

    override fun getItemCount() = articulos.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val articulo = articulos[position]
        holder.tvCodigo.text = articulo.art_codigo
        holder.tvNombre.text = articulo.art_nombre
        // With stock 12.5 and cost 3.0 the line reads "EXISTENCIA: 12.5   COSTO: 3.0".
        holder.tvDetalle.text = "EXISTENCIA: ${articulo.exi_existencia}   COSTO: ${articulo.spre_costounidadm1}"
        // Set on every bind because holders are reused, so the lambda captures this row's article.
        // With no listener set, a tap does nothing.
        holder.itemView.setOnClickListener { listener?.onItemClick(articulo) }
    }
}
