/*
 * Drives the wallpaper viewer's option sheet in Robolectric, with one test for each outcome,
 * against a TestApiServer that serves canned bodies and records every request. Each test goes
 * through viewerTap. That helper seeds the shared wallpaper list with one wallpaper of id 7,
 * builds the viewer, opens the sheet and taps one row. The test then looks at toasts, dialogs,
 * files, the content resolver, started intents or the forms the server received. setUp and
 * tearDown run around every test, so each test gets a server of its own.
 */
package xyz.veldenia.hdw.activities

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import xyz.veldenia.hdw.ANDROID_ID
import xyz.veldenia.hdw.TestApiServer
import xyz.veldenia.hdw.base.AppController
import xyz.veldenia.hdw.fragments.WallpaperInfoFragment
import xyz.veldenia.hdw.fragments.WallpaperMenuBSFragment
import xyz.veldenia.hdw.idleUntil
import xyz.veldenia.hdw.models.WallpaperModel
import xyz.veldenia.hdw.ok

/** Jobs 8 to 11: the viewer's option menu (download, set as wallpaper, info, report). */
@RunWith(RobolectricTestRunner::class)
class WallpaperMenuTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The bodies map is mutable, so a test can drop an entry, as the failed-download test removes
     * l7.png. The body "PNG" is the text that the saved file is compared with.
     */
    private val api = TestApiServer(
        mutableMapOf("l7.png" to "PNG", "UpdateWallpaperDownloadCount.php" to ok("null"), "ReportWallpaper.php" to ok("null"))
    )
    /**
     * Because this is a getter, the path is resolved against external storage on every read rather
     * than once at construction. The name l7.png is the last segment of the large image URL set up
     * in viewerTap.
     */
    private val downloaded get() = File(Environment.getExternalStorageDirectory(), "HDW/l7.png")

    @Before
    fun setUp() = api.useAsStoredRoot()

    @After
    fun tearDown() = api.shutdown()

    /**
     * The check is handed to idleUntil, so a test goes on only once a toast with that string's
     * text has been shown at any point, not only as the latest toast.
     */
    private fun toastShown(id: Int) = idleUntil { ShadowToast.showedToast(app.getString(id)) }
    /**
     * A plain read with no waiting, used for checks that the image was never requested.
     */
    private fun imageFetched() = api.requests.any { it.path == "/l7.png" }
    /**
     * Comparing with a one-element list means a second count post, or any extra field in the form,
     * keeps the wait from succeeding.
     */
    private fun countedFor7() = idleUntil { api.form("UpdateWallpaperDownloadCount.php") == listOf(mapOf("WallpaperId" to "7")) }

    /** Opens the viewer as a grid does and taps one row of its option menu. */
    private fun viewerTap(row: Int): WallpaperFullActivity {
        // The large image URL points at this server's l7.png, so downloads fetch it from here. The
        // size 1572864 is 1.5 × 1024 × 1024 bytes, which the info test expects as "1.5 MB", and
        // the 1080 × 1920 pair comes back as the resolution.
        AppController.wallpaperModelArrayList = arrayListOf(
            WallpaperModel(
                categoryName = "Nature", wallpaperId = "7", mediumImageUrl = "${api.root}m7.png", largeImageUrl = "${api.root}l7.png",
                largeImageWidth = 1080, largeImageHeight = 1920, largeImageSize = 1572864
            )
        )
        val intent = WallpaperFullActivity.launchActivity(app, WallpaperFullActivity.INTENT_EXTRA_IS_FROM_RECENT, 0, 0)
        // setup() takes the viewer through create, start and resume, so its views exist for the
        // click below.
        val viewer = Robolectric.buildActivity(WallpaperFullActivity::class.java, intent).setup().get()
        viewer.findViewById<View>(R.id.ivOption).performClick()
        // The sheet is looked up by its class name as tag and is not there right after the click,
        // so the test waits for it.
        idleUntil { viewer.supportFragmentManager.findFragmentByTag(WallpaperMenuBSFragment::class.java.name) != null }
        val sheet = viewer.supportFragmentManager.findFragmentByTag(WallpaperMenuBSFragment::class.java.name) as DialogFragment
        // The rows are views inside the sheet's dialog, so they are found there and not in the
        // activity.
        sheet.requireDialog().findViewById<View>(row).performClick()
        // Waiting until the sheet is gone lets the row's action start before the caller inspects
        // dialogs, permission requests or started activities.
        idleUntil { !sheet.isAdded }
        return viewer
    }

    @Test
    fun downloadSavesIntoHdwFolderAddsToGalleryAndCounts() {
        // Both permissions are granted up front, so the tap goes straight to the download instead
        // of asking for permission.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        viewerTap(R.id.llDownload)
        // This is checked right after the tap, before the toast wait, so the progress dialog must
        // be up while the download is still under way.
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
        toastShown(R.string.msg_wallpaper_downloaded)
        assertEquals("PNG", downloaded.readText())
        // The app's MediaStore insert as made; Robolectric's FakeMediaProvider then refuses its _data column.
        val insert = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        // Besides the single insert into the external images table, the row must carry the
        // absolute path of the saved file in its DATA column.
        assertEquals(downloaded.absolutePath, insert.contentValues.getAsString(MediaStore.Images.Media.DATA))
        countedFor7()
    }

    @Test
    fun fileAlreadyThereIsNotFetchedAgain() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        downloaded.parentFile!!.mkdirs()
        // A file already holds "old" at the target path. The flow still reports success, the text
        // stays "old", and no request for /l7.png is made.
        downloaded.writeText("old")
        viewerTap(R.id.llDownload)
        toastShown(R.string.msg_wallpaper_downloaded)
        assertEquals("old", downloaded.readText())
        assertFalse(imageFetched())
    }

    @Test
    fun failedDownloadSaysSoAndLeavesNoFile() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // Without a body for l7.png the image fetch does not succeed, so the failure toast must
        // appear and no partial file may be left behind.
        api.bodies.remove("l7.png")
        viewerTap(R.id.llDownload)
        toastShown(R.string.msg_downloading_failed)
        assertFalse(downloaded.exists())
    }

    @Test
    fun refusedPermissionAsksAgainOrPointsToSettings() {
        // Runs the same flow twice without granted permissions. With a rationale the app asks
        // again; without one it points to the settings screen.
        for ((rationale, message) in listOf(
            true to R.string.msg_please_allow_storage_permission,
            false to R.string.msg_allow_storage_permission_from_settings
        )) {
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, rationale)
            val viewer = viewerTap(R.id.llDownload)
            val request = shadowOf(viewer).lastRequestedPermission
            assertEquals(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
            // Robolectric does not answer permission requests by itself, so the test feeds back
            // two denials, in the order the permissions were requested.
            viewer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
            // The latest toast is compared, because the first round's toast has also been shown by
            // now.
            idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(message) }
        }
        assertFalse(imageFetched())
    }

    @Test
    fun setAsDownloadsIntoFilesDirAndOpensChooserOnFileProviderUri() {
        // No storage permission is granted here. The image ends up in the app's own files
        // directory, as checked below.
        val viewer = viewerTap(R.id.llSetWallpaper)
        idleUntil { shadowOf(viewer).peekNextStartedActivityForResult() != null }
        val chooser = shadowOf(viewer).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra(String) is deprecated from API 33 on.
        @Suppress("DEPRECATION")
        val attach = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.action)
        // The chooser wraps an ATTACH_DATA intent whose data is a content URI under the
        // file_provider authority, not a file path.
        assertEquals("content://xyz.veldenia.hdw.file_provider/hdw/l7.png", attach.data.toString())
        assertEquals("PNG", File(viewer.filesDir, "HDW/l7.png").readText())
        countedFor7()
    }

    @Test
    fun infoShowsCategoryResolutionAndSize() {
        val viewer = viewerTap(R.id.llInfo)
        idleUntil { viewer.supportFragmentManager.findFragmentByTag(WallpaperInfoFragment::class.java.name)?.view != null }
        val info = viewer.supportFragmentManager.findFragmentByTag(WallpaperInfoFragment::class.java.name)!!.requireView()
        val text = { id: Int -> info.findViewById<TextView>(id).text.toString() }
        // 1572864 bytes shows as "1.5 MB", and width and height are joined as "1080 x 1920".
        assertEquals(listOf("Nature", "1080 x 1920", "1.5 MB"), listOf(text(R.id.tvCategoryName), text(R.id.tvResolution), text(R.id.tvSize)))
    }

    @Test
    fun reportNeedsBothFieldsThenSendsThem() {
        viewerTap(R.id.llReport)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.etTitle)!!.setText("Broken")
        // With only the title filled in, the positive button shows the warning toast and the
        // dialog stays open, so the button does not dismiss the dialog by itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        toastShown(R.string.msg_enter_title_description)
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.etDescription)!!.setText("Blurry image")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Once both fields are filled, the same button closes the dialog at once. The submitted
        // toast follows the request.
        assertFalse(dialog.isShowing)
        toastShown(R.string.msg_report_submitted)
        // single() also shows that the first, incomplete attempt sent nothing.
        val sent = api.form("ReportWallpaper.php").single()
        // A Content-Type entry in the form map is dropped before comparing. IsLive is "0" for this
        // viewer.
        assertEquals(
            mapOf("WallpaperId" to "7", "Title" to "Broken", "Description" to "Blurry image", "AndroidId" to ANDROID_ID, "IsLive" to "0"),
            sent.filterKeys { it != "Content-Type" }
        )
    }
}
