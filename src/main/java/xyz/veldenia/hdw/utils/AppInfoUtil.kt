package xyz.veldenia.hdw.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.constants.BaseConstants

/**
 * Store, mail and purchase actions reached from the splash and the main menu.
 */
object AppInfoUtil {

    /**
     * navigateToPlayStore and rateUs open the same page, this app's own.
     */
    fun navigateToPlayStore(activity: Activity) {
        openStorePage(activity, activity.packageName)
    }

    fun rateUs(activity: Activity) {
        openStorePage(activity, activity.packageName)
    }

    fun showRateUsDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.label_rate_us)
            .setMessage(R.string.msg_rate_us)
            .setPositiveButton(R.string.label_rate_us) { dialog, _ ->
                dialog.dismiss()
                rateUs(activity)
            }
            .setNegativeButton(R.string.label_later) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    fun moreApps(activity: Activity) {
        try {
            // When no app handles the link, the exception is printed and nothing else happens.
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.developer_store_url)))
            )
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Offers the mail apps through a chooser, with the contact address already filled in.
     */
    fun contactUs(activity: Activity) {
        // ACTION_SENDTO with a mailto: uri matches only apps that send mail.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.contact_email)))
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.label_contact_us)))
    }

    /**
     * Premium is sold by a separate app, so buying only opens that app's store page; nothing is
     * ever granted here.
     */
    fun showPurchaseDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.label_buy_premium)
            .setMessage(R.string.msg_buy_premium)
            .setPositiveButton(R.string.label_buy) { dialog, _ ->
                dialog.dismiss()
                // The premium app's package comes from resources and goes through the same
                // store-then-website fallback.
                openStorePage(activity, activity.getString(R.string.premium_package_name))
            }
            .setNegativeButton(R.string.label_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Opens the package's page in the store app, or on the store's website when no app handles
     * market:// links; e.g. "market://details?id=xyz.veldenia.hdw", else
     * "https://play.google.com/store/apps/details?id=xyz.veldenia.hdw".
     */
    private fun openStorePage(activity: Activity, packageName: String) {
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(BaseConstants.PlayStoreMarketUrl + packageName))
            )
        } catch (e: ActivityNotFoundException) {
            try {
                // "=" is added here, so PlayStoreAppUrl ends just before it. PlayStoreMarketUrl is
                // used as it stands.
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(BaseConstants.PlayStoreAppUrl + "=" + packageName))
                )
            } catch (e: ActivityNotFoundException) {
                // Neither a store app nor a browser is installed.
                e.printStackTrace()
            }
        }
    }
}
