/*
 * Tests MainActivity's start-up: the user info it sends, the link between the bottom tabs and the
 * pager, the rate-us prompt counter and the double back press to exit. The helpers here are shared
 * with other screen tests. startMainWithLists fills in any server answer the test has not set and
 * opens the activity, and tabGrid finds a tab's fragment and its grid.
 */
package xyz.veldenia.hdw.activities

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.TestApiServer
import xyz.veldenia.hdw.base.AppController
import xyz.veldenia.hdw.idleUntil
import xyz.veldenia.hdw.ok
import xyz.veldenia.hdw.utils.APIUtils
import xyz.veldenia.hdw.utils.PreferenceUtils
import xyz.veldenia.hdw.wallpapersJson

/**
 * Counts the requests for path so far; toList copies the synchronized list before counting.
 */
internal fun TestApiServer.timesAsked(path: String) = requests.toList().count { it.requestUrl!!.encodedPath == "/$path" }

/** Answers every list MainActivity loads (categories 3 "Sky" and 7 "Sea"), then opens it as the splash would. */
internal fun TestApiServer.startMainWithLists(): MainActivity {
    // EventBus's default bus is process-wide, so sticky events left by an earlier activity are
    // cleared before this one registers.
    EventBus.getDefault().removeAllStickyEvents()
    // putIfAbsent keeps any body the test set first, so a test can change one answer and still get
    // all the others.
    for (tab in listOf("Recent", "Random", "Popular")) bodies.putIfAbsent("Get${tab}WallpaperList.php", ok(wallpapersJson(root, 0, 30)))
    bodies.putIfAbsent("GetWallpaperListByCategoryId.php", ok(wallpapersJson(root, 0, 30, 7)))
    bodies.putIfAbsent("AddUpdateUserInfo.php", ok("null"))
    bodies.putIfAbsent("GetCategoryList.php", ok(listOf(3 to "Sky", 7 to "Sea").joinToString(",", """{"CategoryList":[""", "]}") {
        """{"CategoryId":"${it.first}","CategoryName":"${it.second}","SmallImageUrl":"${root}c${it.first}.png","ImageBackColor":"#44556${it.first}"}"""
    }))
    // The root must be stored before the activity opens, since MainActivity is built directly,
    // without the splash that would store it.
    useAsStoredRoot()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

internal inline fun <reified F : Fragment> MainActivity.tabGrid(): Pair<F, RecyclerView> =
    supportFragmentManager.fragments.filterIsInstance<F>().single().let { it to it.requireView().findViewById(R.id.rvWallpaperList) }

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val api = TestApiServer()

    @After
    fun tearDown() = api.shutdown()

    @Test
    fun sendsUserInfoAndKeepsTabsAndPagerInStep() {
        val main = api.startMainWithLists()
        idleUntil { api.timesAsked("AddUpdateUserInfo.php") > 0 }
        // The form holds strings, so each user info value is compared in its string form.
        assertEquals(APIUtils.getUserInfo(main).mapValues { "${it.value}" }, api.form("AddUpdateUserInfo.php").single())
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val ids = listOf(R.id.navigation_recent, R.id.navigation_random, R.id.navigation_popular, R.id.navigation_category)
        // The order 1, 2, 3, 0 makes each step a change from the item before it; selecting a tab
        // must move the pager, and moving the pager must select the tab.
        for (i in listOf(1, 2, 3, 0)) { nav.selectedItemId = ids[i]; assertEquals(i, pager.currentItem) }
        for (i in listOf(1, 2, 3, 0)) { pager.currentItem = i; assertEquals(ids[i], nav.selectedItemId) }
    }

    @Test
    fun rateUsDialogAtFiveAndFortyFiveWhileTheCountAdvancesAndWraps() {
        // Each triple holds the stored count, whether the dialog shows, and the count stored
        // afterwards: 5 shows the dialog and becomes 6, 45 shows it and wraps to 0, and 6 shows
        // nothing and becomes 7.
        for ((stored, shown, next) in listOf(Triple(5, true, 6), Triple(45, true, 0), Triple(6, false, 7))) {
            AppController.sharedPreferences.edit().putInt("RateUsCount", stored).commit()
            // Resetting clears the dialog from the previous pass, so the check sees only this
            // pass's dialog.
            ShadowDialog.reset()
            api.startMainWithLists()
            // Runs main looper tasks due within two seconds, so a delayed dialog has time to
            // appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(shown, ShadowDialog.getLatestDialog()?.isShowing == true)
            assertEquals(next, PreferenceUtils.getRateUsCountFromPref())
        }
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val main = api.startMainWithLists()
        main.onBackPressed()
        assertEquals(main.getString(R.string.msg_press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        // After 2.1 seconds the first press no longer counts, so the next press only shows the
        // toast again, and the third press, right after it, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
