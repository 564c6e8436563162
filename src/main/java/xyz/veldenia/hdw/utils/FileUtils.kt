/*
 * Formats byte counts for display and manages Glide's disk cache. One method measures a file or
 * folder tree off the main thread and clears the cache past a threshold. Another shows a toast and
 * then clears the cache unconditionally.
 */
package xyz.veldenia.hdw.utils

import android.content.Context
import com.bumptech.glide.Glide
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import xyz.veldenia.hdw.R
import java.io.File
import java.text.DecimalFormat
import java.util.LinkedList

object FileUtils {

    fun getFileSizeInFormattedUnit(size: Long): String {
        if (size <= 0) return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // This takes the whole part of log base 1024 of the size: 1536 gives 1, so 1536/1024
        // prints as "1.5 KB", and 1023 gives 0 and prints as "1023 B".
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        return DecimalFormat("#.##").format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
    }

    /**
     * Measures the tree on a background thread and clears Glide's disk cache at 50 MB or more.
     */
    fun clearDiskCacheIfTooLarge(context: Context, file: File?) {
        doAsync {
            try {
                var result: Long = 0
                if (file != null && file.exists()) {
                    if (!file.isDirectory) {
                        result = file.length()
                    } else {
                        // Breadth-first walk in which every child's length is summed, including
                        // the reported length of subfolders, and each subfolder is queued for its
                        // own listing.
                        val dirQueue: LinkedList<File> = LinkedList()
                        dirQueue.addLast(file)
                        while (!dirQueue.isEmpty()) {
                            val currentDir = dirQueue.removeFirst()
                            if (currentDir.exists()) {
                                // listFiles returns null for a folder that cannot be listed, and
                                // such folders are skipped.
                                currentDir.listFiles()?.toList()?.let {
                                    if (it.isNotEmpty()) {
                                        for (child in it) {
                                            result += child.length()
                                            if (child.isDirectory) dirQueue.addLast(child)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Clear Glide's disk cache once it reaches 50 MB
                if (result >= (50 * 1024 * 1024))
                    Glide.get(context).clearDiskCache()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * The toast appears on the calling thread before the clear starts; clearDiskCache runs inside
     * doAsync because Glide requires it off the main thread.
     */
    fun clearCache(context: Context) {
        context.toast(context.getString(R.string.label_clear_cache_with_dots))
        doAsync {
            Glide.get(context).clearDiskCache()
        }
    }
}
