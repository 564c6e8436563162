package xyz.veldenia.hdw.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatTextView

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import xyz.veldenia.hdw.R

/**
 * Shows the app name and installed version, with a premium button whose taps the caller handles.
 */
class AboutDialogFragment : AppCompatDialogFragment() {

    /**
     * A new subject is made with each fragment instance, so subscribe per instance. PublishSubject
     * does not replay, so taps before subscribing are lost.
     */
    private val buyPremiumClickSubject: PublishSubject<Unit> = PublishSubject.create()

    /**
     * Emits once per tap on the premium button; the dialog stays open.
     */
    val buyPremiumClick: Observable<Unit> = buyPremiumClickSubject.hide()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_about_dialog, container, false)
        val context = rootView.context
        // versionName can be null, and then the label shows an empty version.
        val versionName: String = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        rootView.findViewById<AppCompatTextView>(R.id.tvVersion).text =
            getString(R.string.label_version_with_colon, versionName)
        rootView.findViewById<View>(R.id.btnBuyPremium).setOnClickListener {
            buyPremiumClickSubject.onNext(Unit)
        }
        return rootView
    }

}
