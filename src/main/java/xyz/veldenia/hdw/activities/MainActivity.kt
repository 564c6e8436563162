/*
 * Hosts the app's main screen. It shows a four-page ViewPager of wallpaper lists and categories,
 * kept in step with a bottom navigation bar, and a drawer icon that opens a menu bottom sheet. On
 * creation it builds a MainViewModel to send user info, wires the listeners and, two seconds
 * later, may show a rate-us prompt based on a stored count. Page indices 0 to 3 are shared by
 * setUpViewPager, onNavigationItemSelected and onPageSelected, so the fragment order and both
 * when-blocks must change together. Back must be pressed twice within two seconds to leave.
 */
package xyz.veldenia.hdw.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlinx.android.synthetic.main.activity_main.*

import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.adapters.ViewPagerAdapter
import xyz.veldenia.hdw.apis.APIHelper
import xyz.veldenia.hdw.apis.MainViewModel
import xyz.veldenia.hdw.apis.RetrofitBuilder
import xyz.veldenia.hdw.apis.ViewModelFactory
import xyz.veldenia.hdw.base.BaseActivity
import xyz.veldenia.hdw.base.extentions.startActivityWithDefaultAnimations
import xyz.veldenia.hdw.base.extentions.subscribeAndObserveOnMainThread
import xyz.veldenia.hdw.fragments.AboutDialogFragment
import xyz.veldenia.hdw.fragments.CategoryFragment
import xyz.veldenia.hdw.fragments.MainMenuBSFragment
import xyz.veldenia.hdw.fragments.PopularWallpaperFragment
import xyz.veldenia.hdw.fragments.RandomWallpaperFragment
import xyz.veldenia.hdw.fragments.RecentWallpaperFragment
import xyz.veldenia.hdw.utils.APIUtils
import xyz.veldenia.hdw.utils.AppInfoUtil
import xyz.veldenia.hdw.utils.FileUtils
import xyz.veldenia.hdw.utils.PreferenceUtils

class MainActivity : BaseActivity(), View.OnClickListener, ViewPager.OnPageChangeListener,
    BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in initViews before anything reads it; reading it earlier throws because it is
     * lateinit.
     */
    private lateinit var viewModel: MainViewModel
    private lateinit var viewPagerAdapter: ViewPagerAdapter

    /**
     * True only during the two seconds after a first back press; onBackPressed sets it and a
     * delayed task clears it.
     */
    private var doubleTapToExit: Boolean = false

    companion object {
        /**
         * Returns the Intent for the caller to start. CLEAR_TASK together with NEW_TASK removes
         * every activity in the task, so this MainActivity becomes the only screen and back from
         * it leaves the app.
         */
        fun launchActivityWithClear(context: Context): Intent {
            return Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initViews()
        setUpViewPager()
    }

    private fun initViews() {
        viewModel =
            ViewModelProvider(
                this,
                ViewModelFactory(APIHelper(RetrofitBuilder.getApiService(this)))
            ).get(MainViewModel::class.java)
        // The returned LiveData is observed with an empty block, bound to this activity's
        // lifecycle; its values are not used here.
        viewModel.addUpdateUserInfoAPI(this, APIUtils.getUserInfo(this))
            .observe(this, {})
        ivDrawer.setOnClickListener(this)
        bottomNavigationView.setOnNavigationItemSelectedListener(this)
        viewPager.addOnPageChangeListener(this)
        // Waits 2000 ms after creation before the prompt check runs, so the prompt does not open
        // together with the first layout.
        Handler().postDelayed({
            runOnUiThread {
                val rateUsCount = PreferenceUtils.getRateUsCountFromPref()
                // The prompt appears only when the stored count read on this start is exactly 5 or
                // 45.
                if (rateUsCount == 5 || rateUsCount == 45) {
                    AppInfoUtil.showRateUsDialog(this)
                }
                // setRateUsCountToPref stores the count read here plus one (45 wraps to 0), so each
                // start advances it.
                PreferenceUtils.setRateUsCountToPref(PreferenceUtils.getRateUsCountFromPref())
            }
        }, 2000)
    }

    private fun setUpViewPager() {
        // If any step throws, the error is printed and the pager may be left without an adapter.
        try {
            viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
            viewPagerAdapter.addFragment(RecentWallpaperFragment(), "Recent")
            viewPagerAdapter.addFragment(RandomWallpaperFragment(), "Random")
            viewPagerAdapter.addFragment(PopularWallpaperFragment(), "Popular")
            viewPagerAdapter.addFragment(CategoryFragment(), "Category")
            // Set to the page count (4), so every page stays alive and switching tabs does not
            // recreate fragments.
            viewPager.offscreenPageLimit = viewPagerAdapter.count
            viewPager.adapter = viewPagerAdapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Maps menu ids to pages in the same order as addFragment, for example navigation_popular
        // to index 2. Unknown ids fall back to page 0. Returning true lets the bar show the item
        // as selected.
        when (item.itemId) {
            R.id.navigation_recent -> {
                viewPager.currentItem = 0
            }
            R.id.navigation_random -> {
                viewPager.currentItem = 1
            }
            R.id.navigation_popular -> {
                viewPager.currentItem = 2
            }
            R.id.navigation_category -> {
                viewPager.currentItem = 3
            }
            else -> viewPager.currentItem = 0
        }

        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {

        // Reverse of onNavigationItemSelected. It runs after swipes and after currentItem is set
        // from the bar, so the checked item always follows the visible page. Out-of-range
        // positions check Recent.
        when (position) {
            0 -> bottomNavigationView.menu.findItem(R.id.navigation_recent).isChecked = true
            1 -> bottomNavigationView.menu.findItem(R.id.navigation_random).isChecked = true
            2 -> bottomNavigationView.menu.findItem(R.id.navigation_popular).isChecked = true
            3 -> bottomNavigationView.menu.findItem(R.id.navigation_category).isChecked = true
            else -> bottomNavigationView.menu.findItem(R.id.navigation_recent).isChecked = true
        }

    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onClick(v: View?) {
        // Only the drawer icon registers this listener, so other ids are ignored.
        when (v?.id) {
            R.id.ivDrawer -> {
                openMenuBottomSheet()
            }
        }
    }

    private fun openMenuBottomSheet() {
        val mainMenuBSFragment = MainMenuBSFragment()
        // The subscription is handed to autoDispose. Each emitted id first dismisses the sheet and
        // then runs the matching action. Ids with no branch only close the sheet.
        autoDispose(mainMenuBSFragment.selectionClicks
            .subscribeAndObserveOnMainThread { id ->
                mainMenuBSFragment.dismissBottomSheet()
                when (id) {
                    R.id.llBuyPremium -> {
                        AppInfoUtil.showPurchaseDialog(this)
                    }
                    R.id.llClearCache -> {
                        FileUtils.clearCache(this)
                    }
                    R.id.llRateUs -> {
                        AppInfoUtil.rateUs(this)
                    }
                    R.id.llMoreApps -> {
                        AppInfoUtil.moreApps(this)
                    }
                    R.id.llContactUs -> {
                        AppInfoUtil.contactUs(this)
                    }
                    R.id.llAutoWallpaper -> {
                        startActivityWithDefaultAnimations(
                            AutoWallpaperActivity.launchActivity(this)
                        )
                    }
                    R.id.llAboutUs -> {
                        val aboutDialogFragment = AboutDialogFragment()
                        // The About dialog's premium click leads to the same purchase dialog as
                        // the menu's Buy Premium entry.
                        autoDispose(aboutDialogFragment
                            .buyPremiumClick.subscribeAndObserveOnMainThread {
                                AppInfoUtil.showPurchaseDialog(this)
                            })
                        aboutDialogFragment.show(
                            supportFragmentManager, AboutDialogFragment::class.java.name
                        )
                    }
                    R.id.llPrivacyPolicy -> {
                        startActivityWithDefaultAnimations(
                            PrivacyPolicyActivity.launchActivity(this)
                        )
                    }
                    R.id.llWallpaperQuality -> {
                        showWallpaperPreviewQualitySelectionDialog(this)
                    }
                }
            })
        mainMenuBSFragment.show(
            supportFragmentManager, MainMenuBSFragment::class.java.name
        )
    }

    //show wallpaper preview quality selection dialog
    fun showWallpaperPreviewQualitySelectionDialog(context: Context) {
        // Any exception while building or showing the dialog is printed, and no dialog appears.
        try {
            val alertDialog = AlertDialog.Builder(context).create()
            alertDialog.setMessage(getString(R.string.label_select_wallpaper_quality))
            // With cancelling off, only the OK and Cancel buttons close the dialog.
            alertDialog.setCancelable(false)
            val qualityView = View.inflate(context, R.layout.dialog_wallpaper_preview_quality_selection, null)
            alertDialog.setView(qualityView)
            val rgWallpaperQualitySelection = qualityView.findViewById<RadioGroup>(R.id.rgWallpaperQualitySelection)
            val rbHD = rgWallpaperQualitySelection.findViewById<AppCompatRadioButton>(R.id.rbHD)
            val rbOriginal = rgWallpaperQualitySelection.findViewById<AppCompatRadioButton>(R.id.rbOriginal)
            // Seeded from the saved preference, so OK with no new choice writes the old value
            // back. For example, if "HD" is stored, rbHD starts checked; if the user picks
            // Original and presses OK, "Original" is saved.
            var wallpaperPreviewQuality: String = PreferenceUtils.getWallpaperPreviewQualityFromPref()
            // A stored value other than "HD" or "Original" leaves both radio buttons unchecked.
            when (wallpaperPreviewQuality) {
                "HD" -> rbHD.isChecked = true
                "Original" -> rbOriginal.isChecked = true
            }
            alertDialog.setButton(
                DialogInterface.BUTTON_POSITIVE, context.getString(R.string.label_okay)
            ) { _: DialogInterface?, _: Int ->
                alertDialog.dismiss()
                // If no radio button is checked, neither branch matches and the seeded value is
                // saved unchanged.
                when (rgWallpaperQualitySelection.checkedRadioButtonId) {
                    R.id.rbHD -> wallpaperPreviewQuality = "HD"
                    R.id.rbOriginal -> wallpaperPreviewQuality = "Original"
                }
                PreferenceUtils.setWallpaperPreviewQualityToPref(wallpaperPreviewQuality)
            }
            // Cancel only dismisses the dialog, so the stored preference is untouched.
            alertDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.label_cancel)
            ) { _: DialogInterface?, _: Int ->
                alertDialog.dismiss()
            }
            // The dialog buttons exist only once the dialog is shown, so their colour is set in
            // the show listener rather than right after setButton.
            alertDialog.setOnShowListener { dialog: DialogInterface? ->
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(context, R.color.md_black))
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(context, R.color.md_black))
            }
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        try {
            // For example, a first press at 0 s shows the toast and sets the flag. A second press
            // at 1.5 s exits through super. A second press at 2.5 s finds the flag cleared and
            // shows the toast again.
            if (doubleTapToExit) {
                super.onBackPressed()
            } else {
                doubleTapToExit = true
                val message = getString(R.string.msg_press_back_again_to_exit)
                val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
                toast.show()
                // Resets the flag after 2000 ms, which sets how long the second press has to
                // arrive.
                Handler().postDelayed({
                    doubleTapToExit = false
                }, 2000L)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
