package com.example.versatilapp.data

/** An article found in the external database, with its stock in the user's warehouse. */
data class ArticulosData(
    val art_codigo: String,
    val art_nombre: String,
    val exi_existencia: Float,
    val inv_fechacaptura: String?,
    // Unit cost at the user's branch.
    val spre_costounidadm1: Double
)
