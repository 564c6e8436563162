// Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its methods, so on SDK 35
// WallpaperManager cannot even load under Robolectric. This empty class only lets the shadow load.
package android.app.wallpaper

/**
 * No members: only the class name has to resolve for the shadow to load.
 */
class WallpaperDescription
