/*
 * Lets a fragment refresh after articles were deleted from its local list or sent.
 */
package com.example.versatilapp.fragment

/** Told when articles have left the local list. */
interface OnProductDeletedListener {
    fun onProductDeleted()
}
