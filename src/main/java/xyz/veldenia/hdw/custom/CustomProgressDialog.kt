package xyz.veldenia.hdw.custom

import android.app.ProgressDialog
import android.content.Context

/**
 * Progress dialogs for downloads (a 0 to 100 bar) and for short requests (a spinner).
 */
@Suppress("DEPRECATION")
object CustomProgressDialog {

    /**
     * Not cancelable, so only hideProgress closes it; callers set progress as 0 to 100.
     */
    fun showProgressHorizontal(context: Context, message: CharSequence): ProgressDialog {
        val progressDialog = ProgressDialog(context)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setMessage(message)
        // With max 100, setProgress takes a percentage directly.
        progressDialog.max = 100
        progressDialog.setCancelable(false)
        progressDialog.show()
        return progressDialog
    }

    /**
     * Unlike the horizontal dialog, this one stays cancelable, so back can close it. A later
     * hideProgress on it then does nothing.
     */
    fun showProgressSpinner(context: Context, message: CharSequence): ProgressDialog {
        val progressDialog = ProgressDialog(context)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog.setMessage(message)
        progressDialog.show()
        return progressDialog
    }

    /**
     * Null or an already closed dialog does nothing; a dialog whose window is gone is ignored.
     */
    fun hideProgress(dialog: ProgressDialog?) {
        try {
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
