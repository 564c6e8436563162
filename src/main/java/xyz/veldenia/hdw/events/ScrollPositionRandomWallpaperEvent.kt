/*
 * Event carrying mPos, a scroll position for random wallpapers.
 */
package xyz.veldenia.hdw.events

class ScrollPositionRandomWallpaperEvent(val mPos: Int): DataUpdateEvents()
