/*
 * Each added request becomes a task on the single worker thread. The task opens the connection,
 * checks the status and streams the body into the destination file, posting progress along the
 * way, then ends with one posted completion or failure. The released flag is shared by the worker
 * loop and by every main-thread post: release sets it, and both check it, so nothing reaches a
 * listener once it is set. release must be the last call, because adding a request to the
 * shut-down executor throws RejectedExecutionException.
 */
package xyz.veldenia.hdw.downloadmanager

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Downloads requests one at a time, in the order added, over HttpURLConnection on its own
 * background thread, and reports to each request's listener on the main thread. A failed download
 * deletes its partial file.
 */
class ThinDownloadManager {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Volatile because the worker thread reads it in the read loop while release sets it from the
     * caller's thread.
     */
    @Volatile
    private var released = false

    /**
     * A single thread gives the one-at-a-time, in-order processing. As a daemon, it does not keep
     * the JVM alive at exit.
     */
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "ThinDownloadManager").apply { isDaemon = true }
    }

    fun add(request: DownloadRequest) {
        executor.execute(DownloadTask(request))
    }

    /**
     * Stops the manager: queued requests never start, a running one is abandoned (its partial
     * file deleted) and no listener is called afterwards.
     */
    fun release() {
        released = true
        // shutdownNow drops the queued tasks and interrupts the running one; the read loop checks
        // both the interrupt and the flag.
        executor.shutdownNow()
    }

    private inner class DownloadTask(private val request: DownloadRequest) : Runnable {

        override fun run() {
            val destinationPath = request.destinationUri?.path
            // A missing or empty destination path fails at once with the local code, before any
            // connection is opened.
            if (destinationPath.isNullOrEmpty()) {
                postFailed(ERROR_BAD_DESTINATION, "No destination path for ${request.uri}")
                return
            }
            val destinationFile = File(destinationPath)
            var connection: HttpURLConnection? = null
            try {
                connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.readTimeout = TIMEOUT_MILLIS
                val responseCode = connection.responseCode
                // Any status outside 2xx fails with the status itself as the error code; e.g. 404
                // reports code 404 and the message "HTTP 404" plus the server's reason text.
                if (responseCode !in 200..299) {
                    postFailed(responseCode, "HTTP $responseCode ${connection.responseMessage ?: ""}".trim())
                    return
                }
                // -1 when the server does not send Content-Length; progress is then not reported.
                val totalBytes = connection.getHeaderField("Content-Length")?.toLongOrNull() ?: -1L
                // Missing parent folders are created, and the output stream overwrites any file
                // already at the path.
                destinationFile.parentFile?.mkdirs()
                var downloadedBytes = 0L
                var lastProgress = -1
                connection.inputStream.use { input ->
                    FileOutputStream(destinationFile).use { output ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        while (true) {
                            // Checked before every read, so a release stops the copy within one
                            // buffer of data.
                            if (released || Thread.currentThread().isInterrupted) {
                                throw InterruptedIOException("Download released")
                            }
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            downloadedBytes += read
                            if (totalBytes > 0) {
                                // Whole percent, rounded down: 4096 of 10000 bytes gives 40.
                                val progress = (downloadedBytes * 100 / totalBytes).toInt()
                                // Only changes are posted, so a body matching its length gives at
                                // most 101 progress calls rather than one per buffer.
                                if (progress != lastProgress) {
                                    lastProgress = progress
                                    postProgress(totalBytes, downloadedBytes, progress)
                                }
                            }
                        }
                    }
                }
                // A body shorter or longer than the stated length counts as a failure; it lands in
                // the general catch, which deletes the file.
                if (totalBytes > 0 && downloadedBytes != totalBytes) {
                    throw IOException("Downloaded $downloadedBytes of $totalBytes bytes")
                }
                postComplete()
            } catch (e: InterruptedIOException) {
                // Released (or timed out): a timeout is a failure, a release reports nothing.
                destinationFile.delete()
                if (!released) postFailed(ERROR_IO, e.message ?: e.toString())
            } catch (e: Exception) {
                destinationFile.delete()
                postFailed(ERROR_IO, e.message ?: e.toString())
            } finally {
                // Runs on every exit path, including the early return for a bad status.
                connection?.disconnect()
            }
        }

        private fun postComplete() = post { it.onDownloadComplete(request) }

        private fun postFailed(errorCode: Int, errorMessage: String) =
            post { it.onDownloadFailed(request, errorCode, errorMessage) }

        private fun postProgress(totalBytes: Long, downloadedBytes: Long, progress: Int) =
            post { it.onProgress(request, totalBytes, downloadedBytes, progress) }

        /**
         * A request with no listener posts nothing. The flag is read again when the post runs on
         * the main thread, so a post queued just before release is dropped.
         */
        private fun post(call: (DownloadStatusListenerV1) -> Unit) {
            val listener = request.listener ?: return
            mainHandler.post {
                if (!released) call(listener)
            }
        }
    }

    companion object {
        /**
         * Failure codes other than the HTTP status of a refused response.
         */
        private const val ERROR_BAD_DESTINATION = 1001
        private const val ERROR_IO = 1002

        /**
         * Applies separately to connecting and to each read. A timeout raises
         * SocketTimeoutException, a subclass of InterruptedIOException, and is reported as an I/O
         * failure.
         */
        private const val TIMEOUT_MILLIS = 30000
        private const val BUFFER_SIZE = 8192
    }
}
