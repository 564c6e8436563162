/*
 * Integer codes that tell the download and set-as actions apart; the values must stay distinct.
 */
package xyz.veldenia.hdw.constants

object ActionConstants {
    const val ActionDownload = 101
    const val ActionSetAs = 102
}
