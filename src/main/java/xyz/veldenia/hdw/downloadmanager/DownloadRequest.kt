package xyz.veldenia.hdw.downloadmanager

import android.net.Uri

/**
 * One file to download: the http(s) uri to fetch and the destination, a plain file path wrapped
 * in a Uri (as Uri.parse(file.absolutePath) gives). The setters return the request so they chain.
 */
class DownloadRequest(internal val uri: Uri) {

    enum class Priority { LOW, NORMAL, HIGH, IMMEDIATE }

    /**
     * This is null until setDestinationURI is called. A request added without a destination fails
     * before any connection is made.
     */
    internal var destinationUri: Uri? = null
        private set
    /**
     * The listener is optional. Without one the download still runs, but nothing is reported.
     */
    internal var listener: DownloadStatusListenerV1? = null
        private set

    fun setDestinationURI(destinationURI: Uri): DownloadRequest {
        this.destinationUri = destinationURI
        return this
    }

    /**
     * Kept for the callers' chain; a manager downloads its requests in the order added.
     */
    fun setPriority(@Suppress("UNUSED_PARAMETER") priority: Priority): DownloadRequest = this

    fun setStatusListener(statusListener: DownloadStatusListenerV1): DownloadRequest {
        this.listener = statusListener
        return this
    }
}
