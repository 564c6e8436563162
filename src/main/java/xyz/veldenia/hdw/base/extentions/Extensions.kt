package xyz.veldenia.hdw.base.extentions

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Full screen: status and navigation bars hidden, coming back only briefly on a swipe from the
 * edge.
 */
@Suppress("DEPRECATION")
fun Window.hideSystemUI() {
    setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    // The LAYOUT flags lay content out as if the bars were hidden, so the content does not resize
    // when a swipe brings them back.
    decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN)
}

/**
 * Starts the intent with a fade between the two screens instead of the system's default slide.
 */
@Suppress("DEPRECATION")
fun Activity.startActivityWithDefaultAnimations(intent: Intent) {
    startActivity(intent)
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
}

/**
 * Same as the Activity version. The fade is set on the host activity and is skipped when the
 * fragment has none.
 */
@Suppress("DEPRECATION")
fun Fragment.startActivityWithDefaultAnimations(intent: Intent) {
    startActivity(intent)
    activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
}

/**
 * Items are delivered on the main thread, whatever thread the source emits on.
 */
fun <T> Observable<T>.subscribeAndObserveOnMainThread(onNext: (t: T) -> Unit): Disposable =
    observeOn(AndroidSchedulers.mainThread()).subscribe { onNext(it) }
