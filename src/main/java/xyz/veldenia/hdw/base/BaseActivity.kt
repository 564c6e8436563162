package xyz.veldenia.hdw.base

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the app's activities: subscriptions handed to autoDispose are disposed when the
 * activity is destroyed.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Each activity instance has its own composite, so a recreated activity starts with an empty,
     * undisposed one.
     */
    private val compositeDisposable = CompositeDisposable()

    fun autoDispose(disposable: Disposable) {
        // Once disposed in onDestroy, the composite disposes anything added later straight away.
        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
