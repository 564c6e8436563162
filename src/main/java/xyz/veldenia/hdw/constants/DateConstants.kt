/*
 * Date and time pattern strings for formatting and parsing.
 */
package xyz.veldenia.hdw.constants

object DateConstants {
    const val DisplayDateFormat = "dd MMM, yyyy"
    const val DateDisplayFormat = "dd/MM/yyyy HH:mm:ss"

    const val DateLongFormat = "yyyyMMddHHmmss"

    /**
     * The quoted 'T' and 'Z' are literal text, so no time zone is parsed.
     */
    const val ElapsedDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    const val ServerDateFormat = "yyyy-MM-dd HH:mm:ss"
}
