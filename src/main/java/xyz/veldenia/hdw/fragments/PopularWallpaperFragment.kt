/*
 * Shows a grid of popular wallpapers fetched through a view model, and lets the user open one full
 * screen. onCreateView inflates the layout, initViews registers on the default event bus and wires
 * up the views, and initDefault installs an empty adapter and starts the request. The request's
 * observer swaps in a new adapter when it succeeds. A click hands the current list to
 * AppController before launching the full-screen activity, and a sticky scroll event later reads
 * that shared list back and scrolls to its position.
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
import xyz.veldenia.hdw.events.ScrollPositionPopularWallpaperEvent
import xyz.veldenia.hdw.interfaces.AdapterItemCallback
import xyz.veldenia.hdw.models.WallpaperModel
import xyz.veldenia.hdw.utils.PreferenceUtils

class PopularWallpaperFragment : BaseFragment(), AdapterItemCallback, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var wallpaperListAdapter: WallpaperListAdapter
    private lateinit var rvWallpaperList: RecyclerView
    private lateinit var viewModel: MainViewModel
    private lateinit var progressBar: ProgressBar
    /**
     * Reassigned rather than filled in place on each load, so each path that replaces it also
     * builds a new adapter or notifies the existing one.
     */
    private var wallpaperModelArrayList: ArrayList<WallpaperModel> = ArrayList()
    private val eventBus: EventBus = EventBus.getDefault()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_recent_random_popular, container, false)
        initViews(rootView)
        initDefault()
        return rootView
    }

    private fun initViews(view: View) {
        // Paired with the unregister in onDestroyView, so each view creation registers once.
        eventBus.register(this)
        // Scoped to the fragment rather than its view, so a rebuilt view gets the same view model
        // instance back.
        viewModel = ViewModelProvider(this, ViewModelFactory(APIHelper(RetrofitBuilder.getApiService(view.context)))).get(MainViewModel::class.java)
        progressBar = view.findViewById(R.id.progressBar)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        rvWallpaperList = view.findViewById(R.id.rvWallpaperList)
        rvWallpaperList.layoutManager = GridLayoutManager(view.context, BaseConstants.WallpaperGridCount, RecyclerView.VERTICAL, false)
        swipeRefreshLayout.setOnRefreshListener(this)
    }

    private fun initDefault() {
        // When the fragment has no context, it returns before creating an adapter or issuing a
        // request.
        val context: Context = context ?: return
        wallpaperModelArrayList = ArrayList()
        wallpaperListAdapter = WallpaperListAdapter(context, wallpaperModelArrayList, this)
        rvWallpaperList.adapter = wallpaperListAdapter
        loadWallpaperList(context)
    }

    private fun loadWallpaperList(context: Context) {
        val paramsMap: HashMap<String, String> = HashMap()
        paramsMap["AndroidId"] = PreferenceUtils.getAndroidIdFromPref(context)
        // Always asks for page "0"; nothing here requests later pages.
        paramsMap["PageNo"] = "0"
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed instead of
        // reaching released views.
        viewModel.getPopularWallpaperList(context, paramsMap).observe(viewLifecycleOwner, Observer {
            it?.let { resource ->
                when (resource.status) {
                    NetworkState.SUCCESS -> {
                        progressBar.visibility = View.GONE
                        // A success with null data hides the progress bar but keeps the previous
                        // list and adapter.
                        resource.data?.let { wallpaperModelList ->
                            wallpaperModelArrayList = wallpaperModelList
                            // A fresh adapter is built around the new list because the field was
                            // reassigned, not updated in place.
                            wallpaperListAdapter = WallpaperListAdapter(context, wallpaperModelArrayList, this)
                            rvWallpaperList.adapter = wallpaperListAdapter
                        }
                    }
                    NetworkState.ERROR -> {
                        progressBar.visibility = View.GONE
                        Toast.makeText(context, resource.message, Toast.LENGTH_SHORT).show()
                    }
                    NetworkState.LOADING -> {
                        progressBar.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    override fun onAdapterItemClick(mPos: Int) {
        val context: Context = context ?: return
        // The full-screen activity gets the list through this shared field rather than the intent,
        // and mPos indexes into it; for example, tapping the third cell passes 2.
        AppController.wallpaperModelArrayList = wallpaperModelArrayList
        startActivityWithDefaultAnimations(WallpaperFullActivity.launchActivity(context, "INTENT_EXTRA_IS_FROM_POPULAR", mPos))
    }

    override fun onRefresh() {
        // The pull-to-refresh spinner is dismissed at once, and the progress bar driven by LOADING
        // shows the wait instead. initDefault empties the grid until the new page arrives.
        swipeRefreshLayout.isRefreshing = false
        initDefault()
    }

    /**
     * Sticky delivery means an event posted before this fragment registered still arrives once
     * registration happens; its own event is removed first so it is handled a single time and not
     * replayed to a later registration, while other tabs' events stay for their own fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: EventListener) {
        if (event is ScrollPositionPopularWallpaperEvent) {
            eventBus.removeStickyEvent(event)
            // Reads back the shared list that onAdapterItemClick stored in AppController.
            wallpaperModelArrayList = AppController.wallpaperModelArrayList
            wallpaperListAdapter.notifyDataSetChanged()
            // event.mPos is used directly as the adapter position to bring into view.
            rvWallpaperList.scrollToPosition(event.mPos)
        }
    }

    override fun onDestroyView() {
        // Unregistered before the view is torn down, so no handler runs against released views.
        eventBus.unregister(this)
        super.onDestroyView()
    }

}
