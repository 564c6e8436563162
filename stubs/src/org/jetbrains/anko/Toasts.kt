// Stand-in for Anko's toast helper (org.jetbrains.anko:anko-commons), which can't be had here:
// Anko is not published where this build fetches from. Shows a short Toast, as Anko does.
package org.jetbrains.anko

import android.content.Context
import android.widget.Toast

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
