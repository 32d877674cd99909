package com.example.versatilapp.fragment

/** A failure message. */
class FalloDialogFragment : StatusDialogFragment()
