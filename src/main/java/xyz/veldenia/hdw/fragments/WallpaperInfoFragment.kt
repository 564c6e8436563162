package xyz.veldenia.hdw.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatTextView

import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.models.WallpaperModel
import xyz.veldenia.hdw.utils.FileUtils

/**
 * Shows the category, resolution and file size of a wallpaper's large image. The model is kept in
 * the arguments, so the dialog survives being recreated by the system through the no-argument
 * constructor.
 */
class WallpaperInfoFragment() : AppCompatDialogFragment() {

    /**
     * The model goes into the arguments, so it must be Serializable.
     */
    constructor(wallpaperModel: WallpaperModel) : this() {
        arguments = Bundle().apply { putSerializable(ARG_WALLPAPER_MODEL, wallpaperModel) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_wallpaper_info, container, false)
        // requireArguments throws when the dialog was made through the no-argument constructor
        // without being restored, since no arguments exist then.
        val wallpaperModel = requireArguments().getSerializable(ARG_WALLPAPER_MODEL) as WallpaperModel
        rootView.findViewById<AppCompatTextView>(R.id.tvCategoryName).text = wallpaperModel.categoryName
        rootView.findViewById<AppCompatTextView>(R.id.tvResolution).text =
            "${wallpaperModel.largeImageWidth} x ${wallpaperModel.largeImageHeight}"
        rootView.findViewById<AppCompatTextView>(R.id.tvSize).text =
            FileUtils.getFileSizeInFormattedUnit(wallpaperModel.largeImageSize)
        return rootView
    }

    companion object {
        private const val ARG_WALLPAPER_MODEL = "ARG_WALLPAPER_MODEL"
    }

}
