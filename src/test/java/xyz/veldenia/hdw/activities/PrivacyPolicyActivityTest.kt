/*
 * Checks the privacy policy screen: the page it loads, its two buttons, and which links its
 * WebViewClient keeps. The activity and its WebView are fields, so JUnit's new instance per test
 * gives each test its own pair.
 */
package xyz.veldenia.hdw.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.veldenia.hdw.R

/** Job 13: the privacy policy page. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyActivityTest {
    private val policy = "https://sites.google.com/view/example-page"
    private val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
    private val web = activity.findViewById<WebView>(R.id.webView)

    @Test
    fun loadsPolicyWithJavaScriptOpensItInBrowserAndCloses() {
        assertEquals(policy, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        activity.findViewById<View>(R.id.ivOpenInBrowser).performClick()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse(policy), browser.data)
        activity.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * The String form of shouldOverrideUrlLoading is deprecated, hence the suppression.
     */
    @Suppress("DEPRECATION")
    @Test
    fun onlyLinksToAnotherHostAreHandedToAnotherApp() {
        val client = shadowOf(web).webViewClient
        // A link on the policy's own host returns false, so the WebView loads it itself and no
        // activity starts.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://sites.google.com/view/terms"))
        assertNull(shadowOf(activity).nextStartedActivity)
        // A link to another host returns true and is handed to another app as an ACTION_VIEW
        // intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/terms"))
        val handed = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, handed.action)
        assertEquals(Uri.parse("https://example.com/terms"), handed.data)
    }
}
