/*
 * Shared app-wide values: log tag, config key, grid column counts, folder name, store link
 * prefixes and tab titles.
 */
package xyz.veldenia.hdw.constants

object BaseConstants {
    const val LogTag = "<><>"

    const val KeyAppConfig = "AppConfig"

    const val CategoryGridCount = 2
    const val WallpaperGridCount = 3

    const val DirHDW = "HDW"

    const val PlayStoreAppUrl = "https://play.google.com/store/apps/details?id"
    /**
     * Ends with '=', so an id is appended straight after it.
     */
    const val PlayStoreMarketUrl = "market://details?id="

    const val TabRecent = "Recent"
    const val TabPopular = "Popular"
    const val TabRandom = "Random"
    const val TabCategory = "Category"
}
