/*
 * Shows a grid of random wallpapers loaded through MainViewModel, opens a tapped one full-screen,
 * and scrolls the grid when a sticky ScrollPositionRandomWallpaperEvent arrives. onCreateView
 * registers with the EventBus and builds the view model and RecyclerView, then initDefault
 * attaches an adapter over an empty list and starts the request. The LiveData observer swaps in a
 * new adapter built on the returned list. Item clicks hand the current list to AppController
 * before launching WallpaperFullActivity, and the event handler reads that shared list back.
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
import xyz.veldenia.hdw.events.ScrollPositionRandomWallpaperEvent
import xyz.veldenia.hdw.interfaces.AdapterItemCallback
import xyz.veldenia.hdw.models.WallpaperModel
import xyz.veldenia.hdw.utils.PreferenceUtils

class RandomWallpaperFragment : BaseFragment(), AdapterItemCallback,
    SwipeRefreshLayout.OnRefreshListener {

    private val eventBus: EventBus = EventBus.getDefault()

    private lateinit var progressBar: ProgressBar

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rvWallpaperList: RecyclerView

    private lateinit var wallpaperListAdapter: WallpaperListAdapter
    /**
     * Backing list for the adapter; the field is reassigned on success and in onEvent, so it can
     * point at a different list than the one an existing adapter was built with.
     */
    private var wallpaperModelArrayList: ArrayList<WallpaperModel> = arrayListOf()

    private lateinit var viewModel: MainViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView: View =
            inflater.inflate(R.layout.fragment_recent_random_popular, container, false)

        initViews(mView)
        initDefault()

        return mView
    }

    override fun onDestroyView() {
        eventBus.unregister(this)
        super.onDestroyView()
    }

    private fun initViews(mView: View) {
        // Registering here means a pending sticky event is delivered as soon as the view exists;
        // the unregister in onDestroyView keeps this balanced, since EventBus throws if the same
        // subscriber is registered twice.
        eventBus.register(this)

        // Scoped to the fragment, so the factory only runs when no MainViewModel exists yet for
        // this fragment.
        viewModel = ViewModelProvider(this, ViewModelFactory(APIHelper(RetrofitBuilder.getApiService(mView.context))))
            .get(MainViewModel::class.java)

        progressBar = mView.findViewById(R.id.progressBar)

        swipeRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout)
        rvWallpaperList = mView.findViewById(R.id.rvWallpaperList)
        rvWallpaperList.layoutManager =
            GridLayoutManager(mView.context, BaseConstants.WallpaperGridCount, RecyclerView.VERTICAL, false)

        swipeRefreshLayout.setOnRefreshListener(this)
    }

    private fun initDefault() {
        context?.let { ctx ->
            wallpaperModelArrayList = ArrayList()
            wallpaperListAdapter = WallpaperListAdapter(ctx, wallpaperModelArrayList, this)
            rvWallpaperList.adapter = wallpaperListAdapter

            loadWallpaperList(ctx)
        }
    }

    private fun loadWallpaperList(ctx: Context) {
        val paramsMap = HashMap<String, String>()
        paramsMap["AndroidId"] = PreferenceUtils.getAndroidIdFromPref(ctx)
        // Only the first page is ever requested; no further pages are loaded here.
        paramsMap["PageNo"] = "0"

        // The observer is tied to viewLifecycleOwner, so it stops receiving updates once this view
        // is destroyed.
        viewModel.getRandomWallpaperList(ctx, paramsMap).observe(
            viewLifecycleOwner,
            Observer { listResource ->
                listResource?.let { resource ->
                    when (resource.status) {
                        NetworkState.SUCCESS -> {
                            progressBar.visibility = View.GONE
                            resource.data?.let { wallpaperList ->
                                wallpaperModelArrayList = wallpaperList

                                // A fresh adapter is built because the field now holds the
                                // response list, not the list the previous adapter was given.
                                wallpaperListAdapter =
                                    WallpaperListAdapter(ctx, wallpaperModelArrayList, this)
                                rvWallpaperList.adapter = wallpaperListAdapter
                            }
                        }
                        NetworkState.ERROR -> {
                            progressBar.visibility = View.GONE
                            // The message from the resource is shown as it is, with no fallback
                            // text.
                            Toast.makeText(ctx, resource.message, Toast.LENGTH_SHORT).show()
                        }
                        NetworkState.LOADING -> {
                            progressBar.visibility = View.VISIBLE
                        }
                    }
                }
            })
    }

    override fun onAdapterItemClick(mPos: Int) {
        // WallpaperFullActivity is given only mPos, which indexes into the list placed on
        // AppController here, so that list must be set before the launch.
        context?.let { ctx ->
            AppController.wallpaperModelArrayList = wallpaperModelArrayList

            startActivityWithDefaultAnimations(
                WallpaperFullActivity.launchActivity(
                    ctx, "INTENT_EXTRA_IS_FROM_RANDOM", mPos
                )
            )
        }
    }

    override fun onRefresh() {
        // The swipe spinner is cleared at once; progressBar shows loading instead. initDefault
        // first attaches an empty adapter, so the grid is blank until the response arrives.
        swipeRefreshLayout.isRefreshing = false
        initDefault()
    }

    /**
     * Sticky delivery lets an event posted while no view was registered reach this fragment on its
     * next registration, and MAIN keeps the RecyclerView calls on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventListener) {
        if (event is ScrollPositionRandomWallpaperEvent) {
            // Removing its own sticky event stops it from being delivered again the next time this
            // subscriber registers; other tabs' events stay for their own fragments.
            eventBus.removeStickyEvent(event)
            // The list is taken back from AppController, then the grid scrolls to the position
            // carried by the event.
            wallpaperModelArrayList = AppController.wallpaperModelArrayList
            wallpaperListAdapter.notifyDataSetChanged()
            rvWallpaperList.scrollToPosition(event.mPos)
        }
    }

}
