package com.example.versatilapp.fragment

/** A success message. */
class ExitoDialogFragment : StatusDialogFragment()
