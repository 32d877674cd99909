package com.example.versatilapp.data

/** An article's classification. */
data class ClaData(val cla1: String?, val cla2: String?)
