/*
 * Checks each row of the main menu sheet that MainActivity's drawer icon opens. setUp stores the
 * local server as the API root and opens MainActivity once per test. tap opens the sheet, waits
 * until its fragment is added under its class name, clicks the row in the sheet's dialog and waits
 * until the sheet is gone, so every tap starts with the sheet closed. next then pops the started
 * intents one at a time, in the order the rows were tapped.
 */
package xyz.veldenia.hdw.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.TestApiServer
import xyz.veldenia.hdw.fragments.AboutDialogFragment
import xyz.veldenia.hdw.fragments.MainMenuBSFragment
import xyz.veldenia.hdw.idleUntil
import xyz.veldenia.hdw.utils.PreferenceUtils

/** Job 12: MainActivity's drawer icon opens the main menu sheet, and each row does its action. */
@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    private val app = RuntimeEnvironment.getApplication()
    private val api = TestApiServer()
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        api.useAsStoredRoot()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = api.shutdown()

    private fun tap(row: Int) {
        main.findViewById<View>(R.id.ivDrawer).performClick()
        // The sheet is shown through the fragment manager, which adds it after the click, so the
        // test waits rather than looking the sheet up at once.
        idleUntil { main.supportFragmentManager.findFragmentByTag(MainMenuBSFragment::class.java.name) != null }
        val sheet = main.supportFragmentManager.findFragmentByTag(MainMenuBSFragment::class.java.name) as DialogFragment
        sheet.requireDialog().findViewById<View>(row).performClick()
        // Waiting for removal keeps the next tap from finding the old sheet.
        idleUntil { !sheet.isAdded }
    }

    private fun next(): Intent = shadowOf(main).nextStartedActivity

    private fun purchaseDialog(): AlertDialog {
        // The wait requires an AlertDialog that is actually showing, and its message must be the
        // buy-premium text.
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.msg_buy_premium), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        return dialog
    }

    @Test
    fun drawerMenuRowsOpenTheirScreensAndPages() {
        tap(R.id.llRateUs)
        assertEquals(Uri.parse("market://details?id=xyz.veldenia.hdw"), next().data)
        tap(R.id.llMoreApps)
        assertEquals(Uri.parse(app.getString(R.string.developer_store_url)), next().data)
        tap(R.id.llContactUs)
        // Contact Us starts an intent that carries the mail intent in EXTRA_INTENT; the inner
        // intent is ACTION_SENDTO with a mailto address.
        @Suppress("DEPRECATION")
        val mail = next().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(Uri.parse("mailto:support@veldenia.xyz"), mail.data)
        tap(R.id.llAutoWallpaper)
        assertEquals(AutoWallpaperActivity::class.java.name, next().component?.className)
        tap(R.id.llPrivacyPolicy)
        assertEquals(PrivacyPolicyActivity::class.java.name, next().component?.className)
    }

    @Test
    fun qualityDialogStoresOriginalOrHd() {
        // Original is chosen first and HD second, so each pass must overwrite what the pass before
        // it stored.
        for ((button, quality) in listOf(R.id.rbOriginal to "Original", R.id.rbHD to "HD")) {
            tap(R.id.llWallpaperQuality)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<RadioButton>(button)!!.performClick()
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The preference is read only once the dialog has closed after OK.
            idleUntil { !dialog.isShowing }
            assertEquals(quality, PreferenceUtils.getWallpaperPreviewQualityFromPref())
        }
    }

    @Test
    fun clearCacheEmptiesGlideDiskCache() {
        Glide.tearDown() // Glide is a static that may still hold an earlier test's cache dir
        // image_manager_disk_cache is Glide's default internal disk cache folder, so a file placed
        // there stands for a cached image.
        val cached = File(app.cacheDir, "image_manager_disk_cache/entry.0")
        cached.parentFile!!.mkdirs()
        cached.writeText("x")
        tap(R.id.llClearCache)
        // The toast is shown at once, while the deletion finishes later, so the test waits on the
        // file.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.label_clear_cache_with_dots)))
        idleUntil { !cached.exists() }
    }

    @Test
    fun buyPremiumAndAboutsPremiumButtonOpenPurchaseDialog() {
        tap(R.id.llBuyPremium)
        val fromMenu = purchaseDialog()
        // Dismissing the first dialog makes purchaseDialog wait for a new one, rather than return
        // the old one that would still be showing.
        fromMenu.dismiss()
        tap(R.id.llAboutUs)
        // The about dialog's view exists only once its fragment has been created, so the wait is
        // on the view, not only on the fragment.
        idleUntil { main.supportFragmentManager.findFragmentByTag(AboutDialogFragment::class.java.name)?.view != null }
        main.supportFragmentManager.findFragmentByTag(AboutDialogFragment::class.java.name)!!
            .requireView().findViewById<View>(R.id.btnBuyPremium).performClick()
        // assertNotSame proves the About button opened its own dialog, not the menu's.
        assertNotSame(fromMenu, purchaseDialog())
    }
}
