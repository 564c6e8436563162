/*
 * Four wallpaper action rows share one click listener that pushes the tapped row's id into a
 * subject. Hosts read the ids through getSelectionClicks and close the sheet with
 * dismissBottomSheet.
 */
package xyz.veldenia.hdw.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import xyz.veldenia.hdw.R

/**
 * Actions for the wallpaper on screen. A tap on a row emits that row's view id; the subscriber
 * dismisses the sheet.
 */
class WallpaperMenuBSFragment : BottomSheetDialogFragment(), View.OnClickListener {

    private val selectionClicksSubject: PublishSubject<Int> = PublishSubject.create()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_wallpaper_menu_bs, container, false)
        // Every id must exist in the inflated layout, or the listener setup fails on a null view.
        val rowIds = intArrayOf(R.id.llDownload, R.id.llSetWallpaper, R.id.llInfo, R.id.llReport)
        for (id in rowIds) {
            rootView.findViewById<View>(id).setOnClickListener(this)
        }
        return rootView
    }

    override fun onClick(v: View?) {
        v?.let { selectionClicksSubject.onNext(it.id) }
    }

    /**
     * Each call wraps the same subject, so every returned observable sees the same taps, but only
     * those made after it subscribes.
     */
    fun getSelectionClicks(): Observable<Int> = selectionClicksSubject.hide()

    fun dismissBottomSheet() {
        dismiss()
    }

}
