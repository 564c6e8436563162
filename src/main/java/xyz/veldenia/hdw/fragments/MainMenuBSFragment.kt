/*
 * A bottom sheet whose nine rows share one click listener. The listener forwards the tapped view's
 * id through a subject, read through selectionClicks. The host matches the id and calls
 * dismissBottomSheet itself.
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
 * App menu sheet. A tap on a row emits that row's view id; the subscriber dismisses the sheet.
 */
class MainMenuBSFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * A hot subject: taps made before anyone subscribes are lost.
     */
    private val selectionClicksSubject: PublishSubject<Int> = PublishSubject.create()

    /**
     * hide() stops subscribers from casting it back to the subject and pushing ids of their own.
     */
    val selectionClicks: Observable<Int> = selectionClicksSubject.hide()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_main_menu_bs, container, false)
        val rowIds = intArrayOf(
            R.id.llWallpaperQuality, R.id.llAutoWallpaper, R.id.llClearCache,
            R.id.llRateUs, R.id.llMoreApps, R.id.llContactUs,
            R.id.llAboutUs, R.id.llPrivacyPolicy, R.id.llBuyPremium
        )
        // Every id must exist in the layout; a missing row makes findViewById return null and the
        // call fails.
        for (id in rowIds) {
            rootView.findViewById<View>(id).setOnClickListener(this)
        }
        return rootView
    }

    override fun onClick(v: View?) {
        v?.let { selectionClicksSubject.onNext(it.id) }
    }

    fun dismissBottomSheet() {
        dismiss()
    }

}
