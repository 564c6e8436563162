package xyz.veldenia.hdw.downloadmanager

/**
 * Called on the main thread. Exactly one of onDownloadComplete and onDownloadFailed ends each
 * request, unless the manager is released first.
 */
interface DownloadStatusListenerV1 {

    fun onDownloadComplete(downloadRequest: DownloadRequest?)

    /**
     * errorCode is the HTTP status when the server refuses, and otherwise one of the manager's own
     * codes. This manager always passes a non-null errorMessage.
     */
    fun onDownloadFailed(downloadRequest: DownloadRequest?, errorCode: Int, errorMessage: String?)

    /**
     * progress is 0 to 100; it is reported only when the server gives the length, and only as it
     * changes.
     */
    fun onProgress(downloadRequest: DownloadRequest?, totalBytes: Long, downloadedBytes: Long, progress: Int)
}
