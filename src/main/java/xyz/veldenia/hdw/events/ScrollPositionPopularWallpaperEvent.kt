/*
 * Event carrying mPos, a scroll position for popular wallpapers.
 */
package xyz.veldenia.hdw.events

class ScrollPositionPopularWallpaperEvent(val mPos: Int): DataUpdateEvents()
