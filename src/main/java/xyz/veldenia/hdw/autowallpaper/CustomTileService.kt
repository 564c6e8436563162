/*
 * Quick Settings tile that mirrors the auto-wallpaper preference. Each time the tile starts
 * listening, its state is set to active or inactive from that preference. Tapping an active tile
 * changes the wallpaper at once through MyAutoWallpaperWorker.changeWallpaper. A tap changes
 * neither the tile state nor the preference.
 */
package xyz.veldenia.hdw.autowallpaper

import android.service.quicksettings.Tile
import android.service.quicksettings.TileService

import xyz.veldenia.hdw.utils.PreferenceUtils

class CustomTileService : TileService() {


    override fun onClick() {
        super.onClick()
        qsTile.let {
            if (it.state == Tile.STATE_ACTIVE) {
                //tile is active, our intended action
                MyAutoWallpaperWorker.changeWallpaper(applicationContext)
            }
        }
    }

    override fun onTileAdded() {
        super.onTileAdded()
        // A new tile starts inactive until onStartListening sets it from the preference.
        this.qsTile.state = Tile.STATE_INACTIVE
        this.qsTile.updateTile()
    }

    override fun onTileRemoved() {
        super.onTileRemoved()
    }

    override fun onStartListening() {
        super.onStartListening()
        if (PreferenceUtils.getIsAutoWallpaperEnableFromPref()) {
            this.qsTile.state = Tile.STATE_ACTIVE
        } else {
            this.qsTile.state = Tile.STATE_INACTIVE
        }
        this.qsTile.updateTile()
    }

    override fun onStopListening() {
        super.onStopListening()
    }
}
