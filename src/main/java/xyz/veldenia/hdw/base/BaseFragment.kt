package xyz.veldenia.hdw.base

import androidx.fragment.app.Fragment

/**
 * Base of the wallpaper grid fragments; it adds nothing to Fragment yet.
 */
open class BaseFragment : Fragment()
