package com.example.versatilapp.data

/** The user's branch, stored on the device. */
data class SucursalData(val id: Int)
