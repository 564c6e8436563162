/*
 * Converts server timestamps of the form yyyy-MM-dd HH:mm:ss into a relative phrase or a short
 * display date. It also produces the current time in the server form and in a compact digits-only
 * form.
 */
package xyz.veldenia.hdw.utils

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    fun getDateInElapsedFormat(serverDate: String): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
        // Swaps the space for T and appends a zero millisecond part and Z to fit the pattern
        // above; Z is a quoted literal, so the time is read in the default time zone.
        val rawDate = serverDate.replace(" ", "T") + ".000Z"
        val date = dateFormat.parse(rawDate)
        // The relative text is measured against now, with a resolution of one minute.
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS).toString().apply {
            Log.e("<><>", this)
        }
    }

    fun getDateInDisplayFormat(serverDate: String): String {
        val serverDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        val displayDateFormat = SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH)
        return displayDateFormat.format(serverDateFormat.parse(serverDate))
    }

    fun getCurrentDateInServerFormat(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        return dateFormat.format(Date())
    }

    fun getCurrentDateInLongFormat(): String {
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
        return dateFormat.format(Date())
    }

    /**
     * Integer division truncates: 5,400,000 ms gives 1 hour, and a file time later than now gives
     * zero or a negative count.
     */
    fun differenceInHours(currentTimeMillis: Long, fileTimeMillis: Long): Int {
        val diff = currentTimeMillis - fileTimeMillis
        val hours = diff / (1000 * 60 * 60)
        return hours.toInt()
    }
}
