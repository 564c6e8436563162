/*
 * Opens the full screen wallpaper viewer from MainActivity's Recent grid, whose lists the local
 * server answers with 30 items a page. It then checks which image URLs and list pages the viewer
 * asks for as the user steps left and right. openViewerAt does the opening, and tapAndLoad taps
 * and then waits for a request made after the tap.
 */
package xyz.veldenia.hdw.activities

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.TestApiServer
import xyz.veldenia.hdw.fragments.RecentWallpaperFragment
import xyz.veldenia.hdw.idleUntil
import xyz.veldenia.hdw.ok
import xyz.veldenia.hdw.utils.PreferenceUtils
import xyz.veldenia.hdw.wallpapersJson

@RunWith(RobolectricTestRunner::class)
class FullScreenViewerTest {
    private val api = TestApiServer()

    @After
    fun tearDown() = api.shutdown()

    private fun WallpaperFullActivity.tap(id: Int) = findViewById<View>(id).performClick()

    /** Taps [id] and waits until the server is asked for [path] after the tap. */
    private fun WallpaperFullActivity.tapAndLoad(id: Int, path: String) {
        // Only requests made after the tap count, so an earlier fetch of the same path cannot end
        // the wait.
        val from = api.requests.size
        tap(id)
        idleUntil { api.requests.toList().drop(from).any { it.requestUrl!!.encodedPath == "/$path" } }
    }

    /** Opens MainActivity, taps the Recent grid at [pos] and opens the viewer it starts. */
    private fun openViewerAt(pos: Int): Pair<WallpaperFullActivity, RecentWallpaperFragment> {
        val main = api.startMainWithLists()
        val (recent, rv) = main.tabGrid<RecentWallpaperFragment>()
        idleUntil { rv.adapter!!.itemCount == 30 }
        rv.scrollToPosition(pos)
        // Scrolling only requests a layout; the view holder for pos exists once the main looper
        // has run it.
        idleUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        rv.scrollToPosition(0) // back to the top, so the scroll back on closing shows
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(WallpaperFullActivity::class.java, intent).setup().get() to recent
    }

    @Test
    fun showsTappedHdWallpaperStepsIntoNextPageRetriesAFailedOneTogglesAndScrollsGridBack() {
        val (viewer, recent) = openViewerAt(29)
        // The default quality is HD, so the viewer loads the medium image, m29.png, of item 29,
        // the last item of the first page.
        idleUntil { api.timesAsked("m29.png") > 0 }
        viewer.tapAndLoad(R.id.ivLeft, "m28.png")
        viewer.tapAndLoad(R.id.ivRight, "m29.png")
        // With the list body gone the server answers 404, so the step right past item 29 fails and
        // shows a toast.
        api.bodies.remove("GetRecentWallpaperList.php")
        viewer.tapAndLoad(R.id.ivRight, "GetRecentWallpaperList.php")
        idleUntil { ShadowToast.shownToastCount() > 0 }
        // Serves items 30 to 59, so the retried step loads m30.png.
        api.bodies["GetRecentWallpaperList.php"] = ok(wallpapersJson(api.root, 30, 30))
        viewer.tapAndLoad(R.id.ivRight, "m30.png")
        // The pages asked are 0 for the grid, 1 for the failed step and 1 again for the retry, so
        // a failed page is asked again, not skipped.
        assertEquals(listOf("0", "1", "1"), api.form("GetRecentWallpaperList.php").map { it["PageNo"] })
        // The first tap on the image hides the option icon and the footer, and the second tap
        // shows them again.
        for (shown in listOf(View.GONE, View.VISIBLE)) {
            viewer.tap(R.id.ivWallpaper)
            assertEquals(listOf(shown, shown), listOf(R.id.ivOption, R.id.llFooter).map { viewer.findViewById<View>(it).visibility })
        }
        viewer.finish()
        val rv = recent.requireView().findViewById<RecyclerView>(R.id.rvWallpaperList)
        // On closing, the grid holds both pages (60 items) and has scrolled to show item 30 or
        // later, the one last viewed.
        idleUntil { (rv.layoutManager as GridLayoutManager).findLastVisibleItemPosition() >= 30 }
        assertEquals(60, rv.adapter!!.itemCount)
    }

    @Test
    fun originalQualityShowsLargeImageAndLeftStopsAtFirst() {
        // With Original quality the viewer loads the large l images and never the medium ones.
        PreferenceUtils.setWallpaperPreviewQualityToPref("Original")
        val (viewer, _) = openViewerAt(0)
        idleUntil { api.timesAsked("l0.png") > 0 }
        // Item 0 is the first, so the left tap does not move; the following right tap lands on
        // item 1.
        viewer.tap(R.id.ivLeft)
        viewer.tapAndLoad(R.id.ivRight, "l1.png")
        assertEquals(0, api.timesAsked("m0.png") + api.timesAsked("m1.png"))
    }
}
