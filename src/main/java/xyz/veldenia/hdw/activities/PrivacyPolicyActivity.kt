/*
 * Shows the privacy policy page inside a WebView and keeps navigation on that page's host.
 * onCreate inflates the layout, wires the back and open-in-browser icons to onClick, then enables
 * JavaScript and loads the page. MyWebViewClient then decides, link by link, whether a page stays
 * in the view or goes to another app.
 */
package xyz.veldenia.hdw.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.AppCompatImageView
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.base.BaseActivity

class PrivacyPolicyActivity : BaseActivity(), View.OnClickListener {
    /**
     * Used both for the first WebView load and for the open-in-browser action, so both show the
     * same page; its host matches the one MyWebViewClient checks, so links within that site stay
     * in the view.
     */
    private var privacyPolicyUrl = "https://sites.google.com/view/example-page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        initViews()
        loadWebView()
    }

    private fun initViews() {
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivOpenInBrowser).setOnClickListener(this)
    }

    private fun loadWebView() {
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true

        // Links leaving the policy site are handed to another app
        findViewById<WebView>(R.id.webView).webViewClient = MyWebViewClient()
        findViewById<WebView>(R.id.webView).loadUrl(privacyPolicyUrl)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivBack -> onBackPressed()
            R.id.ivOpenInBrowser -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(privacyPolicyUrl)
                startActivity(intent)
            }
        }
    }

    inner class MyWebViewClient : WebViewClient() {
        /**
         * Returning false lets the WebView load the link itself, while returning true after
         * starting an ACTION_VIEW intent cancels the in-view load. The host must equal the string
         * exactly, so a subdomain or any other host counts as outside.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

            // Check if loading url same as we define and load it inside webView
            val uri = Uri.parse(url)
            return if (uri.host == "sites.google.com") {
                false
            } else {
                // Otherwise, the link is not for a page on my site, so launch another Activity that handles URLs
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
                true
            }
        }
    }

    companion object {
        /**
         * Only builds the Intent; the caller has to start it.
         */
        fun launchActivity(context: Context): Intent {
            return Intent(context, PrivacyPolicyActivity::class.java)
        }
    }
}
