// Part of the stand-in for RxPermissions (com.github.tbruyelle:rxpermissions), which can't be had
// here: the headless fragment that asks the framework for permissions and hands each answer back
// to the request that made it.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

class RxPermissionsFragment : Fragment() {

    private class PendingRequest(val permissions: List<String>, val onResult: (refused: List<String>) -> Unit)

    private val pendingRequests = HashMap<Int, PendingRequest>()
    private var lastRequestCode = 0

    /**
     * Asks for the permissions and returns the request's code; onResult later gets the ones
     * refused (empty when all were granted).
     */
    @Suppress("DEPRECATION")
    fun request(permissions: List<String>, onResult: (refused: List<String>) -> Unit): Int {
        // Kept within the lower 16 bits, which fragment hosts require of request codes.
        lastRequestCode = lastRequestCode % 0xFFFF + 1
        val requestCode = lastRequestCode
        pendingRequests[requestCode] = PendingRequest(permissions, onResult)
        requestPermissions(permissions.toTypedArray(), requestCode)
        return requestCode
    }

    fun forget(requestCode: Int) {
        pendingRequests.remove(requestCode)
    }

    /**
     * A permission missing from the answer counts as refused, so a request the system cancelled
     * (no results at all) refuses them all.
     */
    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val pendingRequest = pendingRequests.remove(requestCode) ?: return
        val refused = pendingRequest.permissions.filter { permission ->
            grantResults.getOrNull(permissions.indexOf(permission)) != PackageManager.PERMISSION_GRANTED
        }
        pendingRequest.onResult(refused)
    }
}
