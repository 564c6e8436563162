/*
 * Event carrying mPos, a scroll position for recent wallpapers.
 */
package xyz.veldenia.hdw.events

class ScrollPositionRecentWallpaperEvent(val mPos: Int): DataUpdateEvents()
