/*
 * Settings screen for the automatic wallpaper feature. initViews copies the stored preferences
 * into the switch and checkboxes and only then attaches the listeners. After that, each user
 * change goes through onClick or onCheckedChanged. The master switch, the three condition
 * checkboxes and the interval dialog's OK button call MyAutoWallpaperWorker.startWork so the
 * schedule follows the new settings. The switch also asks the quick-settings tile to refresh. The
 * interval and screen dialogs pre-check the stored choice and write the picked value back when OK
 * is pressed.
 */
package xyz.veldenia.hdw.activities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.service.quicksettings.TileService
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_auto_wallpaper.*
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.autowallpaper.CustomTileService
import xyz.veldenia.hdw.autowallpaper.MyAutoWallpaperWorker
import xyz.veldenia.hdw.base.BaseActivity
import xyz.veldenia.hdw.utils.PreferenceUtils

/**
 * Settings screen for automatic wallpaper changes. Every control writes straight to
 * PreferenceUtils; the master switch, the condition checkboxes and the interval reschedule the
 * worker.
 */
class AutoWallpaperActivity : BaseActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    companion object {
        /**
         * Only builds the Intent; the caller has to pass it to startActivity for the screen to
         * open.
         */
        fun launchActivity(context: Context): Intent {
            return Intent(context, AutoWallpaperActivity::class.java)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_wallpaper)
        // Must run after setContentView, because the synthetic view properties used in initViews
        // resolve against the inflated layout.
        initViews()
    }

    /**
     * Init basic view of activity
     */
    private fun initViews() {
        // This on/off branch repeats the switch branch of onCheckedChanged. Status text, overlay
        // visibility and the change-now button have to be kept in step in both places.
        if (PreferenceUtils.getIsAutoWallpaperEnableFromPref()) {
            switchAutoWallPaper.isChecked = true
            tvAutoWallpaperStatus.text = getString(R.string.label_on)
            viewOverlay.visibility = View.GONE
            fabChangeWallpaper.show()
        } else {
            switchAutoWallPaper.isChecked = false
            tvAutoWallpaperStatus.text = getString(R.string.label_off)
            viewOverlay.visibility = View.VISIBLE
            fabChangeWallpaper.hide()
        }

        // These values are set before any listener is attached below. Restoring them therefore
        // fires no onCheckedChanged, so opening the screen neither rewrites preferences nor
        // reschedules the worker.
        chkIsOnWifi.isChecked = PreferenceUtils.getIsOnWiFiFromPref()
        chkIsOnCharging.isChecked = PreferenceUtils.getIsOnChargingFromPref()
        chkIsIdle.isChecked = PreferenceUtils.getIsDeviceIdleFromPref()
        chkChangeNotification.isChecked = PreferenceUtils.getIsChangeWallpaperNotificationEnableFromPref()
        chkSkipDuplicate.isChecked = PreferenceUtils.getIsSkipDuplicateFromPref()

        ivBack.setOnClickListener(this)
        fabChangeWallpaper.setOnClickListener(this)
        switchAutoWallPaper.setOnCheckedChangeListener(this)
        chkIsOnWifi.setOnCheckedChangeListener(this)
        chkIsOnCharging.setOnCheckedChangeListener(this)
        chkIsIdle.setOnCheckedChangeListener(this)
        chkChangeNotification.setOnCheckedChangeListener(this)
        chkSkipDuplicate.setOnCheckedChangeListener(this)
        rlInterval.setOnClickListener(this)
        rlScreenOption.setOnClickListener(this)
        tvNotWorking.setOnClickListener(this)
    }

    /**
     * Click listeners
     */
    override fun onClick(v: View?) {
        // A null view or an id not listed here falls through and does nothing.
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.fabChangeWallpaper -> {
                Snackbar.make(
                    rlMain,
                    getString(R.string.msg_changing_wallpaper),
                    Snackbar.LENGTH_LONG
                ).show()
                // Reachable only while the feature is on, since the button is hidden whenever the
                // switch is off. The snackbar appears before the change is requested.
                MyAutoWallpaperWorker.changeWallpaper(context = this@AutoWallpaperActivity)
            }
            R.id.rlInterval -> showWallpaperChangeIntervalDialog(context = this@AutoWallpaperActivity)
            R.id.rlScreenOption -> showScreenSelectionDialog(context = this@AutoWallpaperActivity)
            R.id.tvNotWorking -> showNotWorkingDialog(context = this@AutoWallpaperActivity)
        }
    }

    /**
     * Check listeners
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // A null button or an unlisted id does nothing.
        when (buttonView?.id) {
            R.id.switchAutoWallPaper -> {
                if (isChecked) {
                    tvAutoWallpaperStatus.text = getString(R.string.label_on)
                    viewOverlay.visibility = View.GONE
                    fabChangeWallpaper.show()
                } else {
                    tvAutoWallpaperStatus.text = getString(R.string.label_off)
                    viewOverlay.visibility = View.VISIBLE
                    fabChangeWallpaper.hide()
                }
                // The flag is stored before updateWallpaperWorkerConstraints runs, so the saved
                // state already matches the switch when startWork is called.
                PreferenceUtils.setIsAutoWallpaperEnableToPref(isChecked)
                updateWallpaperWorkerConstraints(context = this@AutoWallpaperActivity)
            }
            // The condition checkboxes store their values and reschedule the worker, so a running
            // schedule takes the new conditions at once.
            R.id.chkIsOnWifi -> {
                PreferenceUtils.setIsOnWiFiToPref(isChecked)
                MyAutoWallpaperWorker.startWork(this@AutoWallpaperActivity)
            }
            R.id.chkIsOnCharging -> {
                PreferenceUtils.setIsOnChargingToPref(isChecked)
                MyAutoWallpaperWorker.startWork(this@AutoWallpaperActivity)
            }
            R.id.chkIsIdle -> {
                PreferenceUtils.setIsDeviceIdleToPref(isChecked)
                MyAutoWallpaperWorker.startWork(this@AutoWallpaperActivity)
            }
            // Unlike the condition checkboxes, the notification and skip-duplicate options are
            // only stored and do not reschedule the worker.
            R.id.chkChangeNotification -> PreferenceUtils.setIsChangeWallpaperNotificationEnableToPref(
                isChecked
            )
            R.id.chkSkipDuplicate -> PreferenceUtils.setIsSkipDuplicateToPref(isChecked)
        }
    }

    /**
     * Update constraints for auto wallpaper
     */
    private fun updateWallpaperWorkerConstraints(context: Context) {
        // startWork is called whether the switch was turned on or off.
        MyAutoWallpaperWorker.startWork(context)

        // Update status of tile
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TileService.requestListeningState(
                context,
                ComponentName(context, CustomTileService::class.java)
            )
        }
    }

    /**
     * Show dialog to select interval
     */
    private fun showWallpaperChangeIntervalDialog(context: Context) {
        try {
            // create() returns the dialog straight away, so the message, view and buttons are set
            // on the AlertDialog itself rather than on the builder.
            val alertDialog = AlertDialog.Builder(context).create()
            alertDialog.setMessage(getString(R.string.label_select_interval))
            // Back and outside taps do not close the dialog, so it ends only through OK or Cancel.
            alertDialog.setCancelable(false)
            val dialogView = View.inflate(context, R.layout.dialog_interval_selection, null)
            alertDialog.setView(dialogView)

            val rgIntervalSelection: RadioGroup =
                dialogView.findViewById(R.id.rgIntervalSelection) as RadioGroup
            val rbInterval1 = rgIntervalSelection.findViewById(R.id.rbInterval1) as AppCompatRadioButton
            val rbInterval2 = rgIntervalSelection.findViewById(R.id.rbInterval2) as AppCompatRadioButton
            val rbInterval3 = rgIntervalSelection.findViewById(R.id.rbInterval3) as AppCompatRadioButton
            val rbInterval4 = rgIntervalSelection.findViewById(R.id.rbInterval4) as AppCompatRadioButton
            val rbInterval5 = rgIntervalSelection.findViewById(R.id.rbInterval5) as AppCompatRadioButton
            val rbInterval6 = rgIntervalSelection.findViewById(R.id.rbInterval6) as AppCompatRadioButton
            val rbInterval7 = rgIntervalSelection.findViewById(R.id.rbInterval7) as AppCompatRadioButton

            // The stored interval is compared with each interval_value resource parsed as a Long.
            // For example, a stored value equal to interval_value_3 checks rbInterval3. A value
            // matching none leaves every button unchecked. A resource that does not parse as a
            // number throws, is caught below, and the dialog is not shown.
            var selectedInterval = PreferenceUtils.getWallpaperChangeIntervalFromPref()
            when (selectedInterval) {
                getString(R.string.interval_value_1).toLong() -> rbInterval1.isChecked = true
                getString(R.string.interval_value_2).toLong() -> rbInterval2.isChecked = true
                getString(R.string.interval_value_3).toLong() -> rbInterval3.isChecked = true
                getString(R.string.interval_value_4).toLong() -> rbInterval4.isChecked = true
                getString(R.string.interval_value_5).toLong() -> rbInterval5.isChecked = true
                getString(R.string.interval_value_6).toLong() -> rbInterval6.isChecked = true
                getString(R.string.interval_value_7).toLong() -> rbInterval7.isChecked = true
            }

            alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE, context.getString(R.string.label_okay)
            ) { _, _ ->
                alertDialog.dismiss()
                try {
                    // With no button checked the id is -1, so no branch matches. selectedInterval
                    // then keeps the value read from preferences, and that value is what gets
                    // saved.
                    when (rgIntervalSelection.checkedRadioButtonId) {
                        R.id.rbInterval1 -> selectedInterval =
                            getString(R.string.interval_value_1).toLong()
                        R.id.rbInterval2 -> selectedInterval =
                            getString(R.string.interval_value_2).toLong()
                        R.id.rbInterval3 -> selectedInterval =
                            getString(R.string.interval_value_3).toLong()
                        R.id.rbInterval4 -> selectedInterval =
                            getString(R.string.interval_value_4).toLong()
                        R.id.rbInterval5 -> selectedInterval =
                            getString(R.string.interval_value_5).toLong()
                        R.id.rbInterval6 -> selectedInterval =
                            getString(R.string.interval_value_6).toLong()
                        R.id.rbInterval7 -> selectedInterval =
                            getString(R.string.interval_value_7).toLong()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The save runs outside the inner try, so OK always writes a value, even if it is
                // the unchanged one, and the worker is rescheduled with it.
                PreferenceUtils.setWallpaperChangeIntervalToPref(selectedInterval)
                // The context is the activity passed in by onClick, which is the same context the
                // other startWork calls use.
                MyAutoWallpaperWorker.startWork(context)
            }

            // Cancel only closes the dialog, so the stored interval and the schedule stay as they
            // were.
            alertDialog.setButton(
                AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.label_cancel)
            ) { _, _ ->
                alertDialog.dismiss()
            }

            // The colours are set in the show listener because getButton returns the button views
            // only once the dialog has been shown.
            alertDialog.setOnShowListener {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(context, R.color.md_black))
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(context, R.color.md_black))
            }
            alertDialog.show()
        } catch (e: Exception) {
            // Any failure while building or showing the dialog is printed, and no dialog appears.
            e.printStackTrace()
        }
    }

    /**
     * Show dialog to select screen
     */
    private fun showScreenSelectionDialog(context: Context) {
        try {
            val alertDialog = AlertDialog.Builder(context).create()
            alertDialog.setMessage(getString(R.string.label_select_screen))
            alertDialog.setCancelable(false)
            val dialogView = View.inflate(context, R.layout.dialog_screen_selection, null)
            alertDialog.setView(dialogView)

            val rgScreenSelection: RadioGroup =
                dialogView.findViewById(R.id.rgScreenSelection) as RadioGroup
            val rbBoth = rgScreenSelection.findViewById(R.id.rbBoth) as AppCompatRadioButton
            val rbHome = rgScreenSelection.findViewById(R.id.rbHome) as AppCompatRadioButton
            val rbLock = rgScreenSelection.findViewById(R.id.rbLock) as AppCompatRadioButton

            // The stored screen is matched against the same three literals that the OK handler
            // writes. Readers of this preference must use the same spellings. An unrecognised
            // value leaves nothing checked, and OK with nothing checked writes that stored value
            // back unchanged.
            var selectedScreen = PreferenceUtils.getSelectedScreenFromPref()
            when (selectedScreen) {
                "BothScreen" -> rbBoth.isChecked = true
                "HomeScreen" -> rbHome.isChecked = true
                "LockScreen" -> rbLock.isChecked = true
            }

            alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE, context.getString(R.string.label_okay)
            ) { _, _ ->
                alertDialog.dismiss()
                try {
                    when (rgScreenSelection.checkedRadioButtonId) {
                        // These strings must match the literals in the pre-check above character
                        // for character. Otherwise the dialog will not show the saved choice the
                        // next time it opens.
                        R.id.rbBoth -> selectedScreen = "BothScreen"
                        R.id.rbHome -> selectedScreen = "HomeScreen"
                        R.id.rbLock -> selectedScreen = "LockScreen"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Only the preference is updated. Unlike the interval, a new screen choice does
                // not call startWork.
                PreferenceUtils.setSelectedScreenToPref(selectedScreen)
            }

            alertDialog.setButton(
                AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.label_cancel)
            ) { _, _ ->
                alertDialog.dismiss()
            }

            alertDialog.setOnShowListener {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(context, R.color.md_black))
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(context, R.color.md_black))
            }
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Show not working dialog
     */
    private fun showNotWorkingDialog(context: Context) {
        try {
            // This dialog is built straight from the Builder and keeps the default cancelable
            // behaviour, so back or an outside tap closes it. It has only one button.
            val alertDialog = AlertDialog.Builder(context)
            alertDialog.setTitle(getString(R.string.label_not_working))
            alertDialog.setMessage(getString(R.string.msg_not_working))
            alertDialog.setPositiveButton(
                getString(R.string.label_still_not_working)
            ) { dialog, _ ->
                dialog.dismiss()
                // The page is opened through an ACTION_VIEW intent, so an installed browser or
                // other viewer that handles it takes over. The dialog has already been dismissed
                // by this point.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com/")))
            }
            alertDialog.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
