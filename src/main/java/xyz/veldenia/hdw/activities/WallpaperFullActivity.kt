/*
 * Shows one wallpaper at a time in full screen, taken from a list shared through AppController.
 * The user can step left and right through that list, and for the recent and category sources more
 * pages are fetched once the end is reached. launchActivity builds the Intent. onCreate sets up
 * the window, view model and click listeners, then loadDataFromIntent reads the extras, takes the
 * shared list and hands the item at mPos to loadWallpaper. Fetched pages arrive through
 * MainViewModel LiveData observers and are appended by updateWallpaperList. The bottom-sheet menu
 * leads to download (after a storage permission check), info, a report dialog or set-as-wallpaper.
 * On finish, the list is written back to AppController and a sticky EventBus event carrying mPos
 * is posted for the source screen.
 */
package xyz.veldenia.hdw.activities

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_wallpaper_full.*
import org.greenrobot.eventbus.EventBus
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.apis.APIHelper
import xyz.veldenia.hdw.apis.MainViewModel
import xyz.veldenia.hdw.apis.NetworkState
import xyz.veldenia.hdw.apis.Resource
import xyz.veldenia.hdw.apis.RetrofitBuilder
import xyz.veldenia.hdw.apis.ViewModelFactory
import xyz.veldenia.hdw.base.AppController
import xyz.veldenia.hdw.base.BaseActivity
import xyz.veldenia.hdw.base.extentions.subscribeAndObserveOnMainThread
import xyz.veldenia.hdw.constants.ActionConstants
import xyz.veldenia.hdw.custom.CustomProgressDialog
import xyz.veldenia.hdw.events.ScrollPositionCategoryWallpaperEvent
import xyz.veldenia.hdw.events.ScrollPositionPopularWallpaperEvent
import xyz.veldenia.hdw.events.ScrollPositionRandomWallpaperEvent
import xyz.veldenia.hdw.events.ScrollPositionRecentWallpaperEvent
import xyz.veldenia.hdw.fragments.WallpaperInfoFragment
import xyz.veldenia.hdw.fragments.WallpaperMenuBSFragment
import xyz.veldenia.hdw.models.CategoryModel
import xyz.veldenia.hdw.models.WallpaperModel
import xyz.veldenia.hdw.utils.BaseUtils
import xyz.veldenia.hdw.utils.PreferenceUtils

/**
 * The activity is its own click listener, and onClick tells the tapped views apart by id.
 */
class WallpaperFullActivity : BaseActivity(), View.OnClickListener {

    /**
     * The list being browsed. It is taken from AppController in loadDataFromIntent, grown by
     * updateWallpaperList, and written back to AppController in finish.
     */
    private var wallpaperModelArrayList: ArrayList<WallpaperModel> = arrayListOf()
    /**
     * Set in initViews, which must run before loadWallpaperList, reportWallpaper or
     * updateWallpaperDownloadCount touch it.
     */
    private lateinit var viewModel: MainViewModel
    /**
     * Index into wallpaperModelArrayList of the item on screen. It is -1 until a valid position is
     * read from the intent, and finish reports it back to the source screen.
     */
    private var mPos = -1
    /**
     * Passed to BaseUtils.startWallpaperDownload. It is reassigned just before each call, so it
     * only reflects the most recent menu action.
     */
    private var actionType: Int = ActionConstants.ActionDownload
    /**
     * One of the INTENT_EXTRA_IS_FROM_* values. It chooses the endpoint in loadWallpaperList and
     * the event type posted in finish; the empty default matches no branch in either.
     */
    private var isFrom: String = ""
    /**
     * Read only for the CategoryId parameter when the source is the category list.
     */
    private var categoryModel: CategoryModel? = null
    /**
     * Tracks whether the option button and footer are visible; hideShowContents flips it.
     */
    private var isShown: Boolean = true
    /**
     * Number of the page last requested. It is raised before each fetch and lowered again if that
     * fetch fails.
     */
    private var pageNo: Int = 0

    /**
     * setContentView has to come before initViews and loadDataFromIntent, because both reach the
     * layout's views through the synthetic properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullSystemUI()

        setContentView(R.layout.activity_wallpaper_full)
        initViews()
        loadDataFromIntent()
    }

    /**
     * Lets the layout extend under the status and navigation bars, and makes the status bar
     * transparent so the image fills the whole screen.
     */
    private fun fullSystemUI() {
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        window.statusBarColor = Color.TRANSPARENT
    }

    private fun initViews() {

        // The API service is wrapped in APIHelper, and the factory builds MainViewModel from it.
        // ViewModelProvider scoped to this activity hands back the same instance across
        // configuration changes.
        val factory = ViewModelFactory(APIHelper(RetrofitBuilder.getApiService(this)))
        viewModel = ViewModelProvider(this, factory).get(MainViewModel::class.java)

        ivWallpaper.setOnClickListener(this)
        ivOption.setOnClickListener(this)
        ivLeft.setOnClickListener(this)
        ivRight.setOnClickListener(this)
    }

    /**
     * Closes the screen through onBackPressed unless a non-empty source and a position other than
     * -1 are both present. The first check only catches the case where both keys are missing; the
     * second catches a null or empty source and a missing position, which getIntExtra reports as
     * -1. For example, a recent source with position 3 shows item 3 of the shared list.
     */
    private fun loadDataFromIntent() {
        if (intent != null) {

            if (!intent.hasExtra(INTENT_EXTRA_IS_FROM) && !intent.hasExtra(
                    INTENT_EXTRA_POSITION
                )
            ) {
                //Finish activity
                onBackPressed()
            } else {
                val _isFrom: String? = intent.getStringExtra(INTENT_EXTRA_IS_FROM)
                val _mPos: Int = intent.getIntExtra(INTENT_EXTRA_POSITION, -1)

                if (_isFrom != null && _isFrom.isNotEmpty() && _mPos != -1) {
                    isFrom = _isFrom
                    mPos = _mPos

                    // A page extra of -1 is ignored, which leaves pageNo at 0.
                    if (intent.hasExtra(INTENT_EXTRA_PAGE_NO)) {
                        val no = intent.getIntExtra(INTENT_EXTRA_PAGE_NO, 0)
                        if (no != -1) {
                            pageNo = no
                        }
                    }

                    // launchActivity always writes this key, even when categoryModel is null, so
                    // hasExtra can be true while the value is null; the null check covers that
                    // case.
                    if (intent.hasExtra(INTENT_EXTRA_CATEGORY_MODEL)) {
                        val obj = intent.getSerializableExtra(INTENT_EXTRA_CATEGORY_MODEL)
                        if (obj != null) {
                            categoryModel = obj as CategoryModel
                        }
                    }

                    // mPos indexes into this list, so it must be the same list the source screen
                    // used when it chose the position.
                    wallpaperModelArrayList = AppController.wallpaperModelArrayList

                    loadWallpaper(this)
                } else {
                    //Finish activity
                    onBackPressed()
                }
            }
        } else {
            //Finish activity
            onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // A null view has no id and matches none of the branches.
        when (v?.id) {
            R.id.ivWallpaper -> hideShowContents()
            R.id.ivBack -> finish()
            R.id.ivOption -> openWallpaperMenu()

            R.id.ivLeft -> {
                // Stops at the first item; tapping left at index 0 does nothing.
                if (mPos != 0) {
                    mPos--
                    loadWallpaper(this)
                }
            }
            R.id.ivRight -> {
                // The position is advanced only while it stays inside the list. At the last item
                // the next page is requested instead, and updateWallpaperList steps onto its first
                // item once it arrives. For example, with 20 items and mPos 19, a tap raises
                // pageNo by one, and item 20 is shown once the new page arrives.
                if (mPos + 1 < wallpaperModelArrayList.size) {
                    mPos++
                    loadWallpaper(this)
                } else {
                    // Only the recent and category sources fetch another page in
                    // loadWallpaperList; for other sources the last item stays shown.
                    pageNo++
                    loadWallpaperList(this)
                }
            }
        }
    }

    /**
     * Picks the image URL from the preview-quality preference, shows the progress overlay and
     * starts a Glide load into ivWallpaper. Because neither the memory cache nor the disk cache is
     * used, every call fetches the full image again.
     */
    private fun loadWallpaper(context: Context) {

        // This read sits outside the try block, so mPos must already be a valid index whenever
        // this method is called.
        val wallpaperModel: WallpaperModel = wallpaperModelArrayList[mPos]

        try {
            var imageUrl = ""
            val quality = PreferenceUtils.getWallpaperPreviewQualityFromPref()
            // "Original" selects largeImageUrl. "HD" and every other value, including an unset
            // preference, select mediumImageUrl.
            when (quality) {
                "Original" -> {
                    imageUrl = wallpaperModel.largeImageUrl
                }
                "HD" -> {
                    imageUrl = wallpaperModel.mediumImageUrl
                }
                else -> {
                    imageUrl = wallpaperModel.mediumImageUrl
                }
            }

            // The Glide listener below hides the overlay again, whether the load fails or
            // succeeds.
            flProgress.visibility = View.VISIBLE

            // SIZE_ORIGINAL on both sides loads the image at full resolution. The nested request
            // for smallImageUrl is shown as a thumbnail while the main image is still loading.
            Glide.with(context).asDrawable().centerCrop()
                .apply(
                    RequestOptions().override(
                        Target.SIZE_ORIGINAL,
                        Target.SIZE_ORIGINAL
                    )
                )
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .thumbnail(
                    Glide.with(context).asDrawable().thumbnail(0.4f)
                        .load(wallpaperModel.smallImageUrl)
                ).load(imageUrl)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        flProgress.visibility = View.GONE
                        // Returning true marks the failure as handled, so Glide does not run the
                        // target's own error handling.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        if (resource !=  null) {
                            ivWallpaper.setImageDrawable(resource)
                        }
                        flProgress.visibility = View.GONE
                        // Returning true stops Glide from putting the resource into ivWallpaper
                        // itself, which is why the drawable is set by hand above.
                        return true
                    }
                })
                .into(ivWallpaper)

            // Sets a background colour behind the image. Color.parseColor throws on a string it
            // cannot parse, and that exception ends up in the catch below.
            ivWallpaper.setBackgroundColor(Color.parseColor(wallpaperModel.imageBackColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the page number as a string together with the stored Android id. Each call observes a
     * new LiveData tied to this activity's lifecycle. For example, if the screen opened with page
     * 2, one tap past the last item requests "3".
     */
    private fun loadWallpaperList(context: Context) {
        val hashMap = HashMap<String, Any>()
        hashMap["PageNo"] = "$pageNo"
        hashMap["AndroidId"] = PreferenceUtils.getAndroidIdFromPref(context)

        // The else branch makes no request and leaves flProgress as it is.
        when (isFrom) {
            INTENT_EXTRA_IS_FROM_RECENT -> {
                viewModel.getRecentWallpaperList(context, hashMap)
                    .observe(this, Observer { resource ->
                        if (resource != null) {
                            // LOADING shows the overlay, SUCCESS hides it and appends the page,
                            // and ERROR hides it and shows the server message.
                            when (resource.status) {
                                NetworkState.SUCCESS -> {
                                    flProgress.visibility = View.GONE
                                    updateWallpaperList(context, resource)
                                }
                                NetworkState.ERROR -> {
                                    flProgress.visibility = View.GONE
                                    // The failed page is asked for again on the next tap.
                                    pageNo--
                                    Toast.makeText(this, resource.message, Toast.LENGTH_SHORT)
                                        .show()
                                }
                                NetworkState.LOADING -> {
                                    flProgress.visibility = View.VISIBLE
                                }
                            }
                        }
                    })
            }
            INTENT_EXTRA_IS_FROM_CATEGORY -> {
                // Falls back to an empty string when no category was passed in.
                hashMap["CategoryId"] = categoryModel?.categoryId ?: ""
                viewModel.getWallpaperListByCategoryId(context, hashMap)
                    .observe(this, Observer { resource ->
                        if (resource != null) {
                            when (resource.status) {
                                NetworkState.SUCCESS -> {
                                    flProgress.visibility = View.GONE
                                    updateWallpaperList(context, resource)
                                }
                                NetworkState.ERROR -> {
                                    flProgress.visibility = View.GONE
                                    // The failed page is asked for again on the next tap.
                                    pageNo--
                                    Toast.makeText(this, resource.message, Toast.LENGTH_SHORT)
                                        .show()
                                }
                                NetworkState.LOADING -> {
                                    flProgress.visibility = View.VISIBLE
                                }
                            }
                        }
                    })
            }
            else -> {
            }
        }
    }

    /**
     * mPos has to be set to the old size before addAll, so that it lands on the first new item.
     * With 20 items and a page of 10 arriving, mPos becomes 20 and the size becomes 30. Done the
     * other way round, mPos would be 30, past the end.
     */
    private fun updateWallpaperList(context: Context, resource: Resource<ArrayList<WallpaperModel>?>) {
        val arrayList = resource.data
        // A response with null data leaves both the list and the position untouched.
        if (arrayList != null) {
            // An empty page adds nothing and shows nothing, so mPos stays on the last item.
            if (!arrayList.isNullOrEmpty()) {
                mPos = wallpaperModelArrayList.size
                wallpaperModelArrayList.addAll(arrayList)
                loadWallpaper(context)
            }
        }
    }

    private fun hideShowContents() {
        // Tapping the image switches between an uncluttered view and one with the controls shown.
        if (isShown) {
            isShown = false
            ivOption.visibility = View.GONE
            llFooter.visibility = View.GONE
        } else {
            isShown = true
            ivOption.visibility = View.VISIBLE
            llFooter.visibility = View.VISIBLE
        }
    }

    /**
     * Subscribes to the sheet's selection clicks before showing it, and hands the subscription to
     * autoDispose. Each opening creates a new sheet and a new subscription.
     */
    private fun openWallpaperMenu() {
        val bsFragment = WallpaperMenuBSFragment()

        bsFragment.getSelectionClicks()
            .subscribeAndObserveOnMainThread { id ->
                bsFragment.dismissBottomSheet()
                // The item is read when the click happens, so it is whichever wallpaper is on
                // screen at that moment.
                val wallpaperModel: WallpaperModel = wallpaperModelArrayList[mPos]

                when (id) {
                    R.id.llDownload -> {
                        checkPermissionDownloadWallpaper(wallpaperModel)
                    }
                    R.id.llInfo -> {
                        val infoFragment = WallpaperInfoFragment(wallpaperModel)
                        infoFragment.show(
                            supportFragmentManager,
                            WallpaperInfoFragment::class.java.name
                        )
                    }
                    R.id.llReport -> {
                        openReportWallpaperDialog(this, wallpaperModel.wallpaperId)
                    }
                    R.id.llSetWallpaper -> {
                        // Set-as-wallpaper needs no storage permission here, unlike download.
                        actionType = ActionConstants.ActionSetAs
                        // The count update is fired without waiting for its result, and the
                        // download starts straight after it.
                        updateWallpaperDownloadCount(this, wallpaperModel)
                        BaseUtils.startWallpaperDownload(this, wallpaperModel, actionType)
                    }
                }
            }
            .let { autoDispose(it) }
        bsFragment.show(supportFragmentManager, WallpaperMenuBSFragment::class.java.name)
    }

    private fun checkPermissionDownloadWallpaper(wallpaperModel: WallpaperModel) {
        // Both storage permissions are requested together, and the single combined result decides
        // the branch. Nothing is downloaded until both are granted.
        val disposable = RxPermissions(this)
            .requestEachCombined(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe { permission ->
                when {
                    // The count update and the download both use the download action.
                    permission.granted -> {
                        // All requested permissions are granted
                        actionType = ActionConstants.ActionDownload
                        updateWallpaperDownloadCount(this, wallpaperModel)
                        BaseUtils.startWallpaperDownload(this, wallpaperModel, actionType)
                    }
                    permission.shouldShowRequestPermissionRationale -> {
                        // At least one permission is denied
                        val message = getString(R.string.msg_please_allow_storage_permission)
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                    }
                    else -> {
                        // At least one permission is denied and disabled "Never ask again". That
                        // needed some settings.
                        val message = getString(R.string.msg_allow_storage_permission_from_settings)
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                    }
                }
            }
        autoDispose(disposable)
    }

    /**
     * Builds a dialog that cannot be cancelled, with title and description fields, and it closes
     * only through Cancel or through a Submit with both fields filled in. Any exception while
     * building or showing the dialog is caught and printed.
     */
    private fun openReportWallpaperDialog(context: Context, wallpaperId: String) {
        try {
            val builder: AlertDialog.Builder =
                AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.label_report))
            builder.setCancelable(false)
            builder.setMessage(context.getString(R.string.msg_let_us_know_report))

            val inflate: View = View.inflate(context, R.layout.dialog_report_wallpaper, null)

            val etTitle: AppCompatEditText = inflate.findViewById(R.id.etTitle)
            val etDescription: AppCompatEditText = inflate.findViewById(R.id.etDescription)

            // The positive button gets no listener here, because AlertDialog would otherwise
            // dismiss the dialog on every tap; its real listener is attached once the dialog is
            // shown.
            builder.setPositiveButton(context.getString(R.string.label_submit), null)
            builder.setNegativeButton(context.getString(R.string.label_cancel),
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })

            val dialog: AlertDialog = builder.create()
            dialog.setView(inflate)
            // Dialog buttons only exist after show, which is why the click handler is attached
            // inside this listener.
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    try {
                        val title: Editable? = etTitle.text
                        val description: Editable? = etDescription.text
                        // isNotEmpty checks only the length, so a title made of a single space
                        // still passes.
                        if (title != null && title.isNotEmpty() && description != null && description.isNotEmpty()) {
                            dialog.dismiss()
                            // The cast requires the context to be an AppCompatActivity; the only
                            // caller passes this activity.
                            BaseUtils.hideKeyboard(context as AppCompatActivity)
                            reportWallpaper(context, title.toString(), description.toString(), wallpaperId)
                        } else {
                            val message = context.getString(R.string.msg_enter_title_description)
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the report with the stored Android id, IsLive set to "0" and a Content-Type entry in
     * the same map. The progress dialog is a local variable captured by the observer: LOADING
     * assigns it, and SUCCESS or ERROR hide it.
     */
    fun reportWallpaper(context: Context, title: String, description: String, wallpaperId: String) {
        val hashMap = HashMap<String, Any>()
        hashMap["AndroidId"] = PreferenceUtils.getAndroidIdFromPref(context)
        hashMap["WallpaperId"] = wallpaperId
        hashMap["Title"] = title
        hashMap["Description"] = description
        hashMap["IsLive"] = "0"
        hashMap["Content-Type"] = "application/json; charset=utf-8"

        var dialog: ProgressDialog? = null

        viewModel.reportWallpaper(context, hashMap).observe(this, Observer { resource ->
            if (resource != null) {
                when (resource.status) {
                    NetworkState.SUCCESS -> {
                        CustomProgressDialog.hideProgress(dialog)
                        val message = context.getString(R.string.msg_report_submitted)
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                    }
                    NetworkState.ERROR -> {
                        CustomProgressDialog.hideProgress(dialog)
                        Toast.makeText(this, resource.message, Toast.LENGTH_SHORT).show()
                    }
                    NetworkState.LOADING -> {
                        val txt = context.getString(R.string.label_reporting)
                        dialog = CustomProgressDialog.showProgressSpinner(context, txt)
                    }
                }
            }
        })
    }

    /**
     * Sends only the wallpaper id. It is called for both the download and the set-as actions, just
     * before the download starts.
     */
    private fun updateWallpaperDownloadCount(context: Context, wallpaperModel: WallpaperModel) {
        val hashMap = HashMap<String, Any>()
        hashMap["WallpaperId"] = wallpaperModel.wallpaperId

        // The result is not used
        viewModel.updateWallpaperDownloadCount(context, hashMap)
            .observe(this, Observer { })
    }

    /**
     * The source constants are public so that calling screens can pass them, while the extra keys
     * stay private to launchActivity and loadDataFromIntent.
     */
    companion object {

        const val INTENT_EXTRA_IS_FROM_RANDOM = "INTENT_EXTRA_IS_FROM_RANDOM"
        const val INTENT_EXTRA_IS_FROM_RECENT = "INTENT_EXTRA_IS_FROM_RECENT"
        const val INTENT_EXTRA_IS_FROM_CATEGORY = "INTENT_EXTRA_IS_FROM_CATEGORY"
        const val INTENT_EXTRA_IS_FROM_POPULAR = "INTENT_EXTRA_IS_FROM_POPULAR"

        private const val INTENT_EXTRA_IS_FROM = "INTENT_EXTRA_IS_FROM"
        private const val INTENT_EXTRA_POSITION = "INTENT_EXTRA_POSITION"
        private const val INTENT_EXTRA_PAGE_NO = "INTENT_EXTRA_PAGE_NO"
        private const val INTENT_EXTRA_CATEGORY_MODEL = "INTENT_EXTRA_CATEGORY_MODEL"

        /**
         * Only builds and returns the Intent; the caller has to start it. Because the page and
         * category extras are always written, pageNo defaults to 0 and the category to null.
         */
        fun launchActivity(
            context: Context, isFrom: String, mPos: Int,
            pageNo: Int = 0, categoryModel: CategoryModel? = null
        ): Intent {
            val intent = Intent(context, WallpaperFullActivity::class.java)
            intent.putExtra(INTENT_EXTRA_IS_FROM, isFrom)
            intent.putExtra(INTENT_EXTRA_POSITION, mPos)
            intent.putExtra(INTENT_EXTRA_PAGE_NO, pageNo)
            intent.putExtra(INTENT_EXTRA_CATEGORY_MODEL, categoryModel)
            return intent
        }
    }

    /**
     * Writes the list back, including any pages appended here, so the source screen can see them.
     * It then posts a sticky event carrying mPos, which a subscriber still receives if it
     * registers after the post. Both steps must happen before super.finish, and a source that
     * matches no branch posts nothing.
     */
    override fun finish() {

        AppController.wallpaperModelArrayList = wallpaperModelArrayList
        when (isFrom) {
            INTENT_EXTRA_IS_FROM_POPULAR -> {
                EventBus.getDefault().postSticky(ScrollPositionPopularWallpaperEvent(mPos))
            }
            INTENT_EXTRA_IS_FROM_CATEGORY -> {
                EventBus.getDefault().postSticky(ScrollPositionCategoryWallpaperEvent(mPos))
            }
            INTENT_EXTRA_IS_FROM_RANDOM -> {
                EventBus.getDefault().postSticky(ScrollPositionRandomWallpaperEvent(mPos))
            }
            INTENT_EXTRA_IS_FROM_RECENT -> {
                EventBus.getDefault().postSticky(ScrollPositionRecentWallpaperEvent(mPos))
            }
            else -> {
            }
        }
        super.finish()
    }
}
