// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions), which can't be had here: it is
// published only on JitPack, which this build can't reach. Asks through the framework's runtime
// permission API: permissions already granted answer at once, the others are requested by a
// headless fragment added to the activity, and one combined Permission is emitted.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {

    /**
     * Emits one Permission for all of them, then completes: granted only if every one is granted;
     * shouldShowRequestPermissionRationale if a refused one may still be asked again. Must be
     * subscribed on the main thread, and the answer also arrives there.
     */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> {
        // No permissions at all emit one granted Permission here; RxPermissions throws for an
        // empty list.
        val requested = permissions.toList()
        return Observable.create<Permission> { emitter ->
            val missing = requested.filter {
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
            }
            if (missing.isEmpty()) {
                emitter.onNext(Permission(requested.joinToString(), granted = true, shouldShowRequestPermissionRationale = false))
                emitter.onComplete()
            } else {
                val fragment = permissionsFragment()
                val requestCode = fragment.request(missing) { refused ->
                    val shouldShowRationale = refused.any {
                        ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
                    }
                    emitter.onNext(Permission(requested.joinToString(), refused.isEmpty(), shouldShowRationale))
                    emitter.onComplete()
                }
                emitter.setCancellable { fragment.forget(requestCode) }
            }
        }
    }

    /**
     * One headless fragment per activity, found again by its tag when it is already there.
     */
    private fun permissionsFragment(): RxPermissionsFragment {
        val fragmentManager = activity.supportFragmentManager
        val existing = fragmentManager.findFragmentByTag(FRAGMENT_TAG) as RxPermissionsFragment?
        if (existing != null) {
            return existing
        }
        val fragment = RxPermissionsFragment()
        // Added synchronously, since the fragment must be attached before it can ask.
        fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow()
        return fragment
    }

    companion object {
        private const val FRAGMENT_TAG = "RxPermissions"
    }
}

class Permission(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean
)
