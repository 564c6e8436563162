/*
 * Tests the wallpaper grids: the recent, random, popular and category tabs of the main screen,
 * reached through startMainWithLists and tabGrid, plus the category's own list screen. Loading is
 * checked through adapter item counts and the PageNo values the server received. The tests cover
 * paging on scroll, retrying a failed page, refresh, and views rebuilt after detach and attach.
 * They also cover error messages and a late page that must be dropped after a refresh.
 */
package xyz.veldenia.hdw.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.concurrent.CountDownLatch
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.TestApiServer
import xyz.veldenia.hdw.activities.WallpaperFullActivity
import xyz.veldenia.hdw.activities.WallpaperListByCategoryIdActivity
import xyz.veldenia.hdw.activities.startMainWithLists
import xyz.veldenia.hdw.activities.tabGrid
import xyz.veldenia.hdw.activities.timesAsked
import xyz.veldenia.hdw.autowallpaper.settle
import xyz.veldenia.hdw.idleUntil
import xyz.veldenia.hdw.ok
import xyz.veldenia.hdw.wallpapersJson

@RunWith(RobolectricTestRunner::class)
class WallpaperGridsTest {
    /**
     * A new server for each test, since JUnit makes a new instance each time.
     */
    private val api = TestApiServer()

    @After
    fun tearDown() = api.shutdown()

    /**
     * Uses the adapter's count, so rows not yet laid out still count as loaded.
     */
    private fun RecyclerView.count() = adapter!!.itemCount

    @Test
    fun recentShowsPageZeroAppendsNextPagesOnScrollRetriesAFailedOneAndRefreshReloads() {
        val (recent, rv) = api.startMainWithLists().tabGrid<RecentWallpaperFragment>()
        // Each answer of the default body holds 30 wallpapers, so every page adds 30 rows.
        idleUntil { rv.count() == 30 }
        // A scroll far past the end reaches the last row, which asks for the next page.
        rv.scrollBy(0, 100_000)
        idleUntil { rv.count() == 60 }
        // With the body gone, page 2 fails and shows a toast; the body is then put back.
        val page = api.bodies.remove("GetRecentWallpaperList.php")!!
        rv.scrollBy(0, 100_000)
        idleUntil { ShadowToast.shownToastCount() > 0 }
        api.bodies["GetRecentWallpaperList.php"] = page
        // A short scroll up before the long scroll down gives the grid a fresh scroll to the end,
        // which asks for page 2 again.
        rv.scrollBy(0, -1_000)
        rv.scrollBy(0, 100_000)
        idleUntil { rv.count() == 90 }
        recent.onRefresh()
        idleUntil { rv.count() == 30 }
        // Page 2 appears twice, once failed and once retried. The refresh starts again at page 0
        // and replaces the rows instead of adding to them.
        assertEquals(listOf("0", "1", "2", "2", "0"), api.form("GetRecentWallpaperList.php").map { it["PageNo"] })
    }

    @Test
    fun gridsWhoseViewsAreBuiltAgainLoadTheirListsAgain() {
        val main = api.startMainWithLists()
        val tabs = listOf(main.tabGrid<RecentWallpaperFragment>().first, main.tabGrid<RandomWallpaperFragment>().first,
            main.tabGrid<PopularWallpaperFragment>().first)
        // Detaching and then attaching in two transactions destroys and rebuilds each fragment's
        // view, and each grid must then load 30 rows again.
        main.supportFragmentManager.beginTransaction().apply { tabs.forEach { detach(it) } }.commitNow()
        main.supportFragmentManager.beginTransaction().apply { tabs.forEach { attach(it) } }.commitNow()
        for (grid in tabs) idleUntil { grid.requireView().findViewById<RecyclerView>(R.id.rvWallpaperList).count() == 30 }
    }

    /**
     * The two bounds let the generic helper call onRefresh on whichever grid fragment it is given.
     */
    private inline fun <reified F> showsAndRefreshes(path: String) where F : Fragment, F : SwipeRefreshLayout.OnRefreshListener {
        val (fragment, rv) = api.startMainWithLists().tabGrid<F>()
        idleUntil { rv.count() == 30 }
        // A body of four wallpapers, so the row count shows that the refresh replaced the list.
        api.bodies[path] = ok(wallpapersJson(api.root, 50, 4))
        fragment.onRefresh()
        idleUntil { rv.count() == 4 }
        // One page-0 request for the first load and one for the refresh, with none for further
        // pages.
        assertEquals(listOf("0", "0"), api.form(path).map { it["PageNo"] })
    }

    @Test
    fun randomShowsItsListAndRefreshReloads() = showsAndRefreshes<RandomWallpaperFragment>("GetRandomWallpaperList.php")

    @Test
    fun popularShowsItsListAndRefreshReloads() = showsAndRefreshes<PopularWallpaperFragment>("GetPopularWallpaperList.php")

    @Test
    fun non111AndMissingPayloadShowTheirMessages() {
        // Recent gets a 112 answer whose status must be shown as it is. Random gets 111 with no
        // ResponseData and must show the generic error.
        api.bodies["GetRecentWallpaperList.php"] = """{"ResponseCode":"112","ResponseStatus":"No wallpapers"}"""
        api.bodies["GetRandomWallpaperList.php"] = """{"ResponseCode":"111","ResponseStatus":""}"""
        val main = api.startMainWithLists()
        idleUntil { ShadowToast.showedToast("No wallpapers") && ShadowToast.showedToast(main.getString(R.string.msg_something_went_wrong)) }
        val recent = main.tabGrid<RecentWallpaperFragment>().first.requireView()
        // The progress bar is hidden once the failed load ends.
        assertEquals(View.GONE, recent.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun categoryGridOpensItsWallpaperListWithPagingRefreshAndBack() {
        val main = api.startMainWithLists()
        val (_, rv) = main.tabGrid<CategoryFragment>()
        // Waits for both category cells and for the first category's image.
        idleUntil { rv.childCount == 2 && api.timesAsked("c7.png") > 0 }
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        val cell = rv.getChildAt(1)
        assertEquals("Sea", cell.findViewById<TextView>(R.id.tvCategoryName).text.toString())
        assertEquals(Color.parseColor("#445567"), (cell.findViewById<View>(R.id.ivCategory).background as ColorDrawable).color)
        cell.performClick()
        // The intent started by the click is replayed into a real list activity.
        val list = Robolectric.buildActivity(WallpaperListByCategoryIdActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("Sea", list.findViewById<TextView>(R.id.tvTitle).text.toString())
        val grid = list.findViewById<RecyclerView>(R.id.rvWallpaperList)
        idleUntil { grid.count() == 30 }
        grid.scrollBy(0, 100_000)
        idleUntil { grid.count() == 60 }
        // From here on, the category body holds 30 wallpapers with ids starting at 60.
        api.bodies["GetWallpaperListByCategoryId.php"] = ok(wallpapersJson(api.root, 60, 30, 7))
        // Position 59 is the last row of the two pages loaded so far.
        list.onAdapterItemClick(59)
        val viewer = Robolectric.buildActivity(WallpaperFullActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // Moving right past the last loaded wallpaper makes the viewer ask for page 2 and show its
        // first image, m60.png.
        viewer.findViewById<View>(R.id.ivRight).performClick()
        idleUntil { api.timesAsked("m60.png") > 0 }
        viewer.finish()
        list.onRefresh()
        idleUntil { grid.count() == 30 }
        // All four requests carry CategoryId 7: pages 0, 1 and 2, then page 0 again from the
        // refresh.
        assertEquals(listOf("0", "1", "2", "0").map { "7" to it }, api.form("GetWallpaperListByCategoryId.php").map { it["CategoryId"] to it["PageNo"] })
        // A refresh while the next page is still on its way: that page's late answer is dropped.
        val gate = CountDownLatch(1)
        val plain = api.server.dispatcher
        // Holds the answer to any PageNo=1 request until the gate opens. The body is cloned so
        // that reading it leaves the recorded request intact.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                plain.dispatch(request).also { if (request.body.clone().readUtf8().contains("PageNo=1")) gate.await() }
        }
        grid.scrollBy(0, 100_000)
        // A fifth form means the page 1 request has reached the server and is being held.
        idleUntil { api.form("GetWallpaperListByCategoryId.php").size == 5 }
        list.onRefresh()
        idleUntil { grid.count() == 30 }
        gate.countDown()
        settle()
        // After the late page is let through, the grid still shows only the 30 rows from the
        // refresh.
        assertEquals(30, grid.count())
        list.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(list.isFinishing)
    }
}
