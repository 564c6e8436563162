/*
 * Checks the date helpers, the size formatter and the size threshold at which the Glide disk cache
 * is cleared.
 */
package xyz.veldenia.hdw.utils

import com.bumptech.glide.Glide
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import xyz.veldenia.hdw.autowallpaper.settle
import xyz.veldenia.hdw.idleUntil

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun datesFormatAndParse() {
        val server = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        assertEquals("02 Jan, 2020", DateUtils.getDateInDisplayFormat("2020-01-02 03:04:05"))
        // Two hours and one minute ago, so the text is "2 hours ago" even if the check runs a
        // little later.
        val twoHoursAgo = server.format(System.currentTimeMillis() - 2 * 3600_000 - 60_000)
        assertEquals("2 hours ago", DateUtils.getDateInElapsedFormat(twoHoursAgo))
        val now = server.parse(DateUtils.getCurrentDateInServerFormat())!!.time
        // The server format keeps only whole seconds, so a 5-second window allows for that and for
        // run time.
        assertTrue(Math.abs(System.currentTimeMillis() - now) < 5000)
        assertTrue(DateUtils.getCurrentDateInLongFormat().matches(Regex("20\\d{12}")))
        // 5,399,999 ms is just under 1.5 hours and gives 1, while the swapped order gives -1. So
        // the result is truncated toward zero and its sign follows the argument order.
        assertEquals(1, DateUtils.differenceInHours(5_399_999, 0))
        assertEquals(-1, DateUtils.differenceInHours(0, 5_399_999))
    }

    @Test
    fun sizesFormatInUnits() {
        // Units step by 1024: 1536 is 1.5 KB, 2 shl 30 is 2 GB with no decimals, and 5 shl 38 is
        // 1.25 TB. Zero gives "0" with no unit.
        assertEquals(listOf("0", "500 B", "1.5 KB", "1.5 MB", "2 GB", "1.25 TB"),
            listOf(0L, 500L, 1536L, 1_572_864L, 2L shl 30, 5L shl 38).map { FileUtils.getFileSizeInFormattedUnit(it) })
    }

    @Test
    fun glideDiskCacheIsClearedFrom50MegabytesOn() {
        // Drops the Glide instance left over from earlier tests.
        Glide.tearDown()
        val app = RuntimeEnvironment.getApplication()
        val dir = File(app.cacheDir, "image_manager_disk_cache").apply { mkdirs() }
        val file = File(dir, "entry.0")
        // A sparse file one byte short of 50 MiB, made by setting the length without writing.
        RandomAccessFile(file, "rw").use { it.setLength(50L * 1024 * 1024 - 1) }
        FileUtils.clearDiskCacheIfTooLarge(app, dir)
        settle()
        // Below the threshold the file must survive. At exactly 50 MiB it is removed, so the limit
        // is inclusive.
        assertTrue(file.exists())
        RandomAccessFile(file, "rw").use { it.setLength(50L * 1024 * 1024) }
        FileUtils.clearDiskCacheIfTooLarge(app, dir)
        idleUntil { !file.exists() }
    }
}
