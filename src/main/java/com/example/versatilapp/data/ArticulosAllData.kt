package com.example.versatilapp.data

/**
 * An article of the local list: reloaded from the external database, then stored in SQLite with
 * the operation (1 adds, 2 subtracts, 3 replaces), the quantity and the new stock.
 */
data class ArticulosAllData(
    val art_id: Int,
    val art_codigo: String,
    val art_codigoalterno: String?,
    val art_nombre: String,
    val exi_existencia: Float,
    val inv_fechacaptura: String?,
    val spre_costounidadm1: Double,
    var tipoOperacion: Int = 0,
    var cantidad: Float? = null,
    var exi_nuevaexistencia: Float = 0f,
    var ajuste: Float = 0f,
    var cla1: String? = null,
    var cla2: String? = null
)
