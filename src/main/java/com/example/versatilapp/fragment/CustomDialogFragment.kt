/*
 * Builds a status dialog preloaded with the given message through newInstance.
 */
package com.example.versatilapp.fragment

/** A notice, such as the network coming back. */
class CustomDialogFragment : StatusDialogFragment() {
    companion object {
        fun newInstance(message: String) = CustomDialogFragment().apply { setStatusText(message) }
    }
}
