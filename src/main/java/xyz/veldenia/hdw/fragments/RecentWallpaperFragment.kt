/*
 * Shows recent wallpapers in a grid, one page at a time. Each page is fetched through
 * MainViewModel's LiveData, and the scroll listener asks for the next page when the end of the
 * list is reached. A swipe-to-refresh starts again from page 0 with a new list. Tapping an item
 * puts the list in AppController and opens the full-screen viewer. A sticky EventBus event then
 * brings back the shared list and scrolls to the item's position.
 */
package xyz.veldenia.hdw.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.activities.WallpaperFullActivity
import xyz.veldenia.hdw.adapters.WallpaperListAdapter
import xyz.veldenia.hdw.apis.APIHelper
import xyz.veldenia.hdw.apis.MainViewModel
import xyz.veldenia.hdw.apis.NetworkState
import xyz.veldenia.hdw.apis.RetrofitBuilder
import xyz.veldenia.hdw.apis.ViewModelFactory
import xyz.veldenia.hdw.base.AppController
import xyz.veldenia.hdw.base.BaseFragment
import xyz.veldenia.hdw.base.extentions.startActivityWithDefaultAnimations
import xyz.veldenia.hdw.constants.BaseConstants
import xyz.veldenia.hdw.events.EventListener
import xyz.veldenia.hdw.events.ScrollPositionRecentWallpaperEvent
import xyz.veldenia.hdw.interfaces.AdapterItemCallback
import xyz.veldenia.hdw.models.WallpaperModel
import xyz.veldenia.hdw.utils.NetworkUtils
import xyz.veldenia.hdw.utils.PreferenceUtils

class RecentWallpaperFragment : BaseFragment(), AdapterItemCallback, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var wallpaperListAdapter: WallpaperListAdapter
    private var wallpaperModelArrayList = ArrayList<WallpaperModel>()

    private lateinit var progressBar: ProgressBar
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rvWallpaperList: RecyclerView
    private lateinit var layoutManager: GridLayoutManager
    /**
     * These three hold the layout manager's last readings and are only used by the scroll
     * listener's end-of-list test.
     */
    private var totalItemCount = 0
    private var pastVisibleItems = 0
    private var visibleItemCount = 0
    /**
     * Zero-based number of the last page requested. Scrolling raises it before the request is
     * sent, and an error lowers it again.
     */
    private var pageNo = 0
    /**
     * Set while a page request is in flight, so the scroll listener doesn't start a second request
     * for the same page.
     */
    private var isLoading = false

    private lateinit var viewModel: MainViewModel

    private val eventBus = EventBus.getDefault()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_recent_random_popular, container, false)
        initViews(view)
        initDefault()
        return view
    }

    private fun initViews(view: View) {
        // The fragment registers here and unregisters in onDestroyView, so each registration is
        // matched by exactly one unregister.
        eventBus.register(this)
        // The ViewModel is scoped to this fragment and built by a factory around an API helper
        // that wraps the Retrofit service.
        viewModel = ViewModelProvider(this, ViewModelFactory(APIHelper(RetrofitBuilder.getApiService(view.context)))).get(MainViewModel::class.java)
        progressBar = view.findViewById(R.id.progressBar)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        rvWallpaperList = view.findViewById(R.id.rvWallpaperList)
        layoutManager = GridLayoutManager(view.context, BaseConstants.WallpaperGridCount, GridLayoutManager.VERTICAL, false)
        rvWallpaperList.layoutManager = layoutManager
        rvWallpaperList.addOnScrollListener( listScroll)
        swipeRefreshLayout.setOnRefreshListener(this)
    }

    /**
     * Resets paging to page 0 with a new empty list and adapter, then loads the first page.
     * Nothing loads if the fragment has no context.
     */
    private fun initDefault() {
        wallpaperModelArrayList = ArrayList()
        pageNo = 0
        isLoading = false
        pastVisibleItems = 0
        visibleItemCount = 0
        totalItemCount = 0
        context?.run {
            wallpaperListAdapter = WallpaperListAdapter(this, wallpaperModelArrayList, this@RecentWallpaperFragment)
            rvWallpaperList.adapter = wallpaperListAdapter
            loadWallpaperList(this)
        }
    }

    /**
     * Each call observes a new LiveData with viewLifecycleOwner, so its observer is removed when
     * the view is destroyed.
     */
    private fun loadWallpaperList(context: Context) {
        isLoading = true
        val query = HashMap<String, String>()
        query["PageNo"] = pageNo.toString()
        query["AndroidId"] = PreferenceUtils.getAndroidIdFromPref(context)
        // A refresh swaps in a new list, so a response to a request made before it is dropped.
        val requestList = wallpaperModelArrayList
        viewModel.getRecentWallpaperList(context, query).observe(viewLifecycleOwner, Observer {
            // Null resources are skipped.
            it?.takeIf { requestList === wallpaperModelArrayList }?.let { resource ->
                when (resource.status) {
                    NetworkState.SUCCESS -> {
                        isLoading = false
                        progressBar.visibility = View.GONE
                        resource.data?.let { wallpaperArrayList ->
                            if (wallpaperModelArrayList.isEmpty()) {
                                wallpaperModelArrayList = wallpaperArrayList
                                wallpaperListAdapter = WallpaperListAdapter(context, wallpaperModelArrayList, this)
                                rvWallpaperList.adapter = wallpaperListAdapter
                            } else {
                                val startPosition = wallpaperModelArrayList.size
                                wallpaperModelArrayList.addAll(wallpaperArrayList)
                                wallpaperListAdapter.notifyItemRangeInserted(startPosition, wallpaperArrayList.size)
                            }
                        }
                    }
                    // Only the progress bar changes here. isLoading stays true from the start of
                    // the request.
                    NetworkState.LOADING -> {
                        progressBar.visibility = View.VISIBLE
                    }
                    // For example, if the request for page 3 fails, pageNo drops back to 2, so the
                    // next scroll requests page 3 again. Page 0 is never decremented below zero.
                    NetworkState.ERROR -> {
                        isLoading = false
                        progressBar.visibility = View.GONE
                        // The failed page is asked for again on the next scroll.
                        if (pageNo > 0) pageNo--
                        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    // Loads the next page once the list is scrolled down to its end
    private val listScroll = object : RecyclerView.OnScrollListener() {
        // Only downward scrolls are checked. The end is reached when the visible count plus the
        // first visible position covers the total; for example, 6 visible from position 14 of 20
        // gives 20 >= 20, so the next page loads.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (dy > 0) {
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                if (!isLoading && visibleItemCount + pastVisibleItems >= totalItemCount) {
                    context?.run {
                        // Without a connection, pageNo and isLoading stay unchanged and only a
                        // message is shown, so a later scroll tries again.
                        if (NetworkUtils.isConnectedToInternet(this)) {
                            isLoading = true
                            pageNo++
                            loadWallpaperList(this)
                        } else {
                            Toast.makeText(this, getString(R.string.msg_no_internet), Toast.LENGTH_LONG).show()
                        }
                    }

                }
            }
        }
    }

    /**
     * The list is handed over through AppController rather than the intent. The viewer receives
     * the source tag, the tapped position and the current page number.
     */
    override fun onAdapterItemClick(mPos: Int) {
        context?.run {
            AppController.wallpaperModelArrayList = wallpaperModelArrayList
            startActivityWithDefaultAnimations(WallpaperFullActivity.launchActivity(this, "INTENT_EXTRA_IS_FROM_RECENT", mPos, pageNo))
        }
    }

    override fun onRefresh() {
        // The swipe spinner is cleared at once; the fragment's own progress bar shows the reload
        // instead.
        swipeRefreshLayout.isRefreshing = false
        initDefault()
    }

    override fun onDestroyView() {
        eventBus.unregister(this)
        super.onDestroyView()
    }

    /**
     * Because the event is sticky, one posted while this fragment was not registered is delivered
     * when it registers again. It is delivered on the main thread, so the view can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: EventListener) {
        if (event is ScrollPositionRecentWallpaperEvent) {
            // Its own sticky event is removed on receipt so it isn't delivered again the next time
            // the fragment registers; other tabs' events stay for their own fragments.
            eventBus.removeStickyEvent(event)
            // Takes back the list from AppController, which the viewer may have extended, then
            // redraws and scrolls to the position carried by the event.
            wallpaperModelArrayList = AppController.wallpaperModelArrayList
            wallpaperListAdapter.notifyDataSetChanged()
            rvWallpaperList.scrollToPosition(event.mPos)
        }
    }
}
