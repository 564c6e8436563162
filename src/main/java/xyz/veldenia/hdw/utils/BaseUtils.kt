/*
 * Handles wallpaper files. startWallpaperDownload picks a destination folder by action type, and
 * reuses the file when it is already there. Otherwise it downloads the file behind a horizontal
 * progress dialog. A finished download is announced and registered with the media store, while
 * set-as hands the file to a chooser through a FileProvider URI. The context passed in must be an
 * AppCompatActivity, because the callbacks and the chooser cast it. hideKeyboard is a separate
 * helper.
 */
package xyz.veldenia.hdw.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File
import org.jetbrains.anko.toast
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.constants.ActionConstants
import xyz.veldenia.hdw.custom.CustomProgressDialog
import xyz.veldenia.hdw.downloadmanager.DownloadRequest
import xyz.veldenia.hdw.downloadmanager.DownloadStatusListenerV1
import xyz.veldenia.hdw.downloadmanager.ThinDownloadManager
import xyz.veldenia.hdw.models.WallpaperModel

object BaseUtils {

    fun hideKeyboard(activity: AppCompatActivity) {
        try {
            val inputMethodManager =
                activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
            // The window token comes from the focused view, so nothing is hidden when no view has
            // focus.
            var currentFocus = activity.currentFocus
            if (currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.applicationWindowToken, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startWallpaperDownload(context: Context, wallpaperModel: WallpaperModel, actionType: Int) {
        // Any actionType other than download saves into app-private storage, so only a download
        // lands in shared external storage.
        var saveDestinationDirPath = if (actionType == ActionConstants.ActionDownload) {
            //Download into Device
            getWallpaperDownloadDirPath()
        } else {
            //Download into App Files Dir
            getWallpaperFilesDirPath(context)
        }

        var downloadBoxMessage = ""
        if (actionType == ActionConstants.ActionDownload) {
            //Download Into Device
            downloadBoxMessage = context.getString(R.string.label_downloading)
        } else {
            //Download into App Files Dir
            downloadBoxMessage = context.getString(R.string.label_preparing)
        }

        val downloadFromURL = wallpaperModel.largeImageUrl
        // The name is guessed from the URL, so the same URL maps to the same file and the
        // existence check below can catch repeat requests; if guessing yields nothing, the current
        // time in milliseconds plus .jpg is used.
        val destinationFileName =
            URLUtil.guessFileName(downloadFromURL, null, null).let {
                if (it.isNullOrEmpty()) System.currentTimeMillis().toString().plus(".jpg") else it
            }

        val saveDestinationFileWithPath = File(saveDestinationDirPath, destinationFileName).absolutePath

        val checkIfFileAlreadyExists = File(saveDestinationFileWithPath)
        // For an action that is neither download nor set-as, an existing file leads to nothing at
        // all, and a fresh download finishes silently.
        if (checkIfFileAlreadyExists.exists()) {
            if (actionType == ActionConstants.ActionDownload) {
                context.toast(context.getString(R.string.msg_wallpaper_downloaded))
            } else if (actionType == ActionConstants.ActionSetAs) {
                // Set As Wallpaper
                setAsWallpaper(context, saveDestinationFileWithPath)
            }

        } else {

            val progressDialog = CustomProgressDialog.showProgressHorizontal(context, downloadBoxMessage)

            // A new manager is created for each call and released in both the completion and the
            // failure callback.
            val downloadManager = ThinDownloadManager()
            val downloadRequest: DownloadRequest = DownloadRequest(Uri.parse(downloadFromURL))
                .setDestinationURI(Uri.parse(saveDestinationFileWithPath)).setPriority(DownloadRequest.Priority.IMMEDIATE)
                .setStatusListener(object : DownloadStatusListenerV1 {
                    override fun onDownloadComplete(downloadRequest: DownloadRequest?) {
                        downloadManager.release()
                        CustomProgressDialog.hideProgress(progressDialog)

                        (context as AppCompatActivity).runOnUiThread {
                            if (actionType == ActionConstants.ActionDownload) {
                                //Show Toast
                                context.toast(context.getString(R.string.msg_wallpaper_downloaded))
                                // Only files saved to shared storage are added to the gallery;
                                // set-as files stay in app-private storage.
                                addImageGallery(context, File(saveDestinationFileWithPath))
                            } else if (actionType == ActionConstants.ActionSetAs) {
                                setAsWallpaper(context, saveDestinationFileWithPath) // Set As Wallpaper
                            }
                        }

                    }

                    override fun onDownloadFailed(downloadRequest: DownloadRequest?, errorCode: Int, errorMessage: String?) {
                        downloadManager.release()
                        CustomProgressDialog.hideProgress(progressDialog)

                        (context as AppCompatActivity).runOnUiThread {
                            context.toast(context.getString(R.string.msg_downloading_failed))
                        }

                    }

                    // Each progress report is posted to the UI thread to move the horizontal
                    // dialog.
                    override fun onProgress(downloadRequest: DownloadRequest?, totalBytes: Long, downloadedBytes: Long, progress: Int) {
                        (context as AppCompatActivity).runOnUiThread {
                            progressDialog.progress = progress
                        }
                    }
                })


            // Adding the request starts the download, and the method returns at once; results
            // arrive only through the listener above.
            downloadManager.add(downloadRequest)
        }
    }

    /**
     * Registers the file by absolute path with MIME type image/jpeg, whatever its extension;
     * failures are only printed.
     */
    private fun addImageGallery(context: Context, imageFile: File) {
        try {
            val values = ContentValues()

            values.put(MediaStore.Images.Media.DATA, imageFile.absolutePath)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            context.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Wraps the file in a content URI from the provider whose authority is the package name plus
     * .file_provider, and grants read access. It then opens a chooser of apps that accept
     * ACTION_ATTACH_DATA. That provider must be declared and must cover the folder, or
     * getUriForFile throws and the exception is only printed.
     */
    private fun setAsWallpaper(context: Context, wallpaperPath: String) {
        try {
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.file_provider", File(wallpaperPath))
            val setIntent = Intent(Intent.ACTION_ATTACH_DATA)
            setIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setIntent.addCategory(Intent.CATEGORY_DEFAULT)
            setIntent.setDataAndType(uri, "image/*")
            setIntent.putExtra("mimeType", "image/*")
            (context as AppCompatActivity).startActivityForResult(Intent.createChooser(setIntent, "Set As"), 86)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the HDW folder under internal files and creates it on first use; the path is
     * returned even if creation fails.
     */
    private fun getWallpaperFilesDirPath(context: Context): String {
        var filesDir = File(context.filesDir, "HDW")
        try {
            if (!filesDir.exists()) {
                if (filesDir.mkdirs())
                    Log.e("<><>", "HDW Dir Created")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return filesDir.absolutePath
    }

    /**
     * Same as above, but the folder sits at the root of external storage, so that a download is
     * visible outside the app.
     */
    private fun getWallpaperDownloadDirPath(): String {
        var wallpaperDownloadDir: File = File(Environment.getExternalStorageDirectory(), "HDW")
        try {
            if (!wallpaperDownloadDir.exists()) {
                if (wallpaperDownloadDir.mkdirs())
                    Log.e("<><>", "HDW Dir Created")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return wallpaperDownloadDir.absolutePath
    }

}
