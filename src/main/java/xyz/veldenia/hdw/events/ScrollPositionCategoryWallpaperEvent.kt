/*
 * Event carrying mPos, a scroll position for category wallpapers.
 */
package xyz.veldenia.hdw.events

class ScrollPositionCategoryWallpaperEvent(val mPos: Int): DataUpdateEvents()
