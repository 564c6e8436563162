/*
 * Shows a paged grid of wallpapers for the category passed in the launch intent, adding pages as
 * the user scrolls down and starting over on pull-to-refresh. onCreate runs initViews, then
 * initDefault, then loadDataFromIntent; the last of these makes the first loadWallpaperList call.
 * The scroll listener, pageNo and isLoading work together so that only one page request is in
 * flight at a time. Tapping an item stores the list in AppController and opens the full-screen
 * screen, and a sticky ScrollPositionCategoryWallpaperEvent later brings back that list and a
 * position to scroll to.
 */
package xyz.veldenia.hdw.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_wallpaper_list_by_category_id.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.adapters.WallpaperListAdapter
import xyz.veldenia.hdw.apis.APIHelper
import xyz.veldenia.hdw.apis.MainViewModel
import xyz.veldenia.hdw.apis.NetworkState
import xyz.veldenia.hdw.apis.RetrofitBuilder
import xyz.veldenia.hdw.apis.ViewModelFactory
import xyz.veldenia.hdw.base.AppController
import xyz.veldenia.hdw.base.BaseActivity
import xyz.veldenia.hdw.base.extentions.startActivityWithDefaultAnimations
import xyz.veldenia.hdw.constants.BaseConstants
import xyz.veldenia.hdw.events.EventListener
import xyz.veldenia.hdw.events.ScrollPositionCategoryWallpaperEvent
import xyz.veldenia.hdw.interfaces.AdapterItemCallback
import xyz.veldenia.hdw.models.CategoryModel
import xyz.veldenia.hdw.models.WallpaperModel
import xyz.veldenia.hdw.utils.NetworkUtils
import xyz.veldenia.hdw.utils.PreferenceUtils

class WallpaperListByCategoryIdActivity : BaseActivity(),
    View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener,
    AdapterItemCallback {

    companion object {
        private const val INTENT_EXTRA_CATEGORY_MODEL = "INTENT_EXTRA_CATEGORY_MODEL"

        /**
         * Only builds the Intent, so the caller must start it; loadDataFromIntent reads the model
         * back with getSerializableExtra under the same key.
         */
        fun launchActivity(context: Context, categoryModel: CategoryModel): Intent {
            return Intent(context, WallpaperListByCategoryIdActivity::class.java).apply {
                putExtra(INTENT_EXTRA_CATEGORY_MODEL, categoryModel)
            }
        }
    }

    private val eventBus = EventBus.getDefault()

    private lateinit var viewModel: MainViewModel

    private lateinit var categoryModel: CategoryModel

    /**
     * Blocks new scroll-triggered loads. It is set before each request and cleared only on SUCCESS
     * or ERROR, so it stays true through LOADING.
     */
    private var isLoading = false

    private lateinit var layoutManager: GridLayoutManager

    private lateinit var wallpaperListAdapter: WallpaperListAdapter

    private var wallpaperModelArrayList: ArrayList<WallpaperModel> = ArrayList()

    /**
     * Zero-based page sent to the server. It goes up before each scroll load, comes back down on a
     * failed one, and returns to 0 on refresh.
     */
    private var pageNo: Int = 0

    private var pastVisibleItems: Int = 0

    private var visibleItemCount: Int = 0

    private var totalItemCount: Int = 0

    private var listScroll: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // Only downward scrolls can trigger a load.
            if (dy > 0) {

                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition()

                // For example, 6 children on screen with the first visible at position 18 and 24
                // items in all gives 6 + 18 = 24 >= 24, so the next page is requested.
                if (!isLoading && (visibleItemCount + pastVisibleItems) >= totalItemCount) {

                    if (NetworkUtils.isConnectedToInternet(this@WallpaperListByCategoryIdActivity)) {
                        isLoading = true
                        pageNo++
                        loadWallpaperList(this@WallpaperListByCategoryIdActivity)
                    } else {
                        // pageNo is left as it is, so the next downward scroll asks for the same
                        // page again.
                        Toast.makeText(this@WallpaperListByCategoryIdActivity, getString(R.string.msg_no_internet), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper_list_by_category_id)

        // The order matters: loadDataFromIntent starts a request that needs the viewModel from
        // initViews and the adapter and list from initDefault.
        initViews()
        initDefault()
        loadDataFromIntent()
    }

    private fun initViews() {
        //event bus
        eventBus.register(this)

        //view model api factory..
        viewModel = ViewModelProvider(this, ViewModelFactory(APIHelper(RetrofitBuilder.getApiService(this)))).get(MainViewModel::class.java)

        //init
        layoutManager = GridLayoutManager(this, BaseConstants.WallpaperGridCount, GridLayoutManager.VERTICAL, false)
        rvWallpaperList?.layoutManager = layoutManager
        rvWallpaperList?.addOnScrollListener(listScroll)

        //pull to refresh
        swipeRefreshLayout?.setOnRefreshListener(this)

        //on click
        ivBack?.setOnClickListener(this)
    }

    private fun initDefault(){
        // A fresh list object is created on every call. loadWallpaperList compares against this
        // reference to tell stale responses apart.
        wallpaperModelArrayList = ArrayList()
        pageNo = 0
        isLoading = false
        pastVisibleItems = 0
        visibleItemCount = 0
        totalItemCount = 0

        wallpaperListAdapter = WallpaperListAdapter(this, wallpaperModelArrayList, this)
        rvWallpaperList?.adapter = wallpaperListAdapter
    }

    /**
     * If the intent, the extra or its value is missing, the screen backs out and nothing is
     * loaded, leaving categoryModel unset.
     */
    private fun loadDataFromIntent() {
        intent?.let { it ->
            if (it.hasExtra(INTENT_EXTRA_CATEGORY_MODEL)) {
                it.getSerializableExtra(INTENT_EXTRA_CATEGORY_MODEL)?.let { extra ->
                    categoryModel = extra as CategoryModel
                    tvTitle?.text = categoryModel.categoryName
                    loadWallpaperList(this)
                } ?: kotlin.run {
                    onBackPressed()
                }
            } else {
                onBackPressed()
            }
        } ?: kotlin.run {
            onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    private fun loadWallpaperList(context: Context) {

        isLoading = true

        val parameters = HashMap<String, Any?>()
        parameters["CategoryId"] = categoryModel.categoryId
        // The page number is sent as a string, while the category id and Android id are sent as
        // they are.
        parameters["PageNo"] = pageNo.toString()
        parameters["AndroidId"] = PreferenceUtils.getAndroidIdFromPref(context)

        // A refresh swaps in a new list, so a response to a request made before it is dropped.
        val requestList = wallpaperModelArrayList
        viewModel.getWallpaperListByCategoryId(context, parameters).observe(this, androidx.lifecycle.Observer { result ->
            result?.takeIf { requestList === wallpaperModelArrayList }?.let { resource ->
                when (resource.status) {
                    NetworkState.SUCCESS -> {
                        isLoading = false
                        progressBar?.visibility = View.GONE

                        // An empty page adds nothing but still clears isLoading, so a later
                        // downward scroll at the end will request the next page.
                        resource.data?.let { wallpaperArrayList ->
                            if (wallpaperArrayList.isNotEmpty()) {
                                // The list is empty on the first page and after a refresh. In that
                                // case the response list itself becomes the backing list and gets
                                // a new adapter, so later addAll calls change what that adapter
                                // shows.
                                if (wallpaperModelArrayList.isEmpty()) {
                                    wallpaperModelArrayList = wallpaperArrayList
                                    wallpaperListAdapter = WallpaperListAdapter(context, wallpaperModelArrayList, this)
                                    rvWallpaperList?.adapter = wallpaperListAdapter
                                } else {
                                    // With 20 items and 10 arriving, the size becomes 30 and the
                                    // insert is reported at 30 - 10 = 20 with a count of 10.
                                    wallpaperModelArrayList.addAll(wallpaperArrayList)
                                    // new items start where the list ended before the add
                                    wallpaperListAdapter.notifyItemRangeInserted(wallpaperModelArrayList.size - wallpaperArrayList.size, wallpaperArrayList.size)
                                }
                            }
                        }
                    }

                    NetworkState.ERROR -> {
                        isLoading = false
                        progressBar?.visibility = View.GONE
                        // The failed page is asked for again on the next scroll.
                        if (pageNo > 0) pageNo--
                        Toast.makeText(context, resource.message, Toast.LENGTH_SHORT).show()
                    }

                    // The spinner here is the only loading feedback; the pull-to-refresh indicator
                    // is already hidden.
                    NetworkState.LOADING -> {
                        progressBar?.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * The current list is shared through AppController rather than the intent, along with the
     * tapped position, the current pageNo and the category.
     */
    override fun onAdapterItemClick(mPos: Int) {
        AppController.wallpaperModelArrayList = wallpaperModelArrayList
        this.startActivityWithDefaultAnimations(WallpaperFullActivity.launchActivity(this, "INTENT_EXTRA_IS_FROM_CATEGORY", mPos, pageNo, categoryModel))
    }

    /**
     * The refresh indicator is stopped at once, and the progress bar shows the reload instead.
     * initDefault returns to page 0 with an empty list, and the new request fills it.
     */
    override fun onRefresh() {
        swipeRefreshLayout?.isRefreshing = false

        initDefault()
        loadWallpaperList(this)
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN,
        sticky = true
    )
    /**
     * Delivered on the main thread. Because it is sticky, an event posted while this activity was
     * not registered is still received when it registers.
     */
    fun onEvent(event: EventListener) {
        //scroll position set..
        when(event) {
            is ScrollPositionCategoryWallpaperEvent -> {
                // Its own sticky event is removed on receipt so it is not delivered again the next
                // time a subscriber registers; other screens' events stay for their own.
                eventBus.removeStickyEvent(event)
                // The list is taken back from AppController before the grid is notified and
                // scrolled to the position in the event.
                wallpaperModelArrayList = AppController.wallpaperModelArrayList
                wallpaperListAdapter.notifyDataSetChanged()
                rvWallpaperList?.scrollToPosition(event.mPos)
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        // Pairs with the register call in initViews, so events are no longer delivered after the
        // activity is destroyed.
        eventBus.unregister(this)

        super.onDestroy()
    }
}
