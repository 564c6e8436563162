/*
 * A grid of categories loaded from the API through the view model. onCreateView wires the views,
 * and initDefault binds an empty adapter and starts the load. The observer then swaps in a new
 * adapter over the returned list. Clicks index into categoryModelArrayList, so it must always be
 * the same list object the bound adapter shows. Pulling to refresh repeats initDefault, which
 * empties the grid before loading again.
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

import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.activities.WallpaperListByCategoryIdActivity
import xyz.veldenia.hdw.adapters.CategoryListAdapter
import xyz.veldenia.hdw.apis.APIHelper
import xyz.veldenia.hdw.apis.MainViewModel
import xyz.veldenia.hdw.apis.NetworkState
import xyz.veldenia.hdw.apis.RetrofitBuilder
import xyz.veldenia.hdw.apis.ViewModelFactory
import xyz.veldenia.hdw.base.BaseFragment
import xyz.veldenia.hdw.base.extentions.startActivityWithDefaultAnimations
import xyz.veldenia.hdw.constants.BaseConstants
import xyz.veldenia.hdw.interfaces.AdapterItemCallback
import xyz.veldenia.hdw.models.CategoryModel
import xyz.veldenia.hdw.utils.PreferenceUtils

/**
 * Category tab: shows every category in a grid and opens that category's wallpaper list on tap.
 */
class CategoryFragment : BaseFragment(), AdapterItemCallback, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var categoryListAdapter: CategoryListAdapter
    private lateinit var rvWallpaperList: RecyclerView
    private lateinit var viewModel: MainViewModel
    private lateinit var progressBar: ProgressBar
    /**
     * Replaced, never edited, on each load; onAdapterItemClick reads positions from it.
     */
    private var categoryModelArrayList: ArrayList<CategoryModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reuses the wallpaper tabs' layout; its list view holds categories here.
        val rootView = inflater.inflate(R.layout.fragment_recent_random_popular, container, false)
        // Must run before initDefault, which uses the recycler view and view model that initViews
        // sets.
        initViews(rootView)
        initDefault()
        return rootView
    }

    private fun initViews(view: View) {
        // Scoped to this fragment, so the same view model comes back when the view is recreated
        // while the fragment lives.
        viewModel = ViewModelProvider(this, ViewModelFactory(APIHelper(RetrofitBuilder.getApiService(view.context)))).get(MainViewModel::class.java)
        progressBar = view.findViewById(R.id.progressBar)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        rvWallpaperList = view.findViewById(R.id.rvWallpaperList)
        rvWallpaperList.layoutManager = GridLayoutManager(view.context, BaseConstants.CategoryGridCount, RecyclerView.VERTICAL, false)
        swipeRefreshLayout.setOnRefreshListener(this)
    }

    private fun initDefault() {
        // With no context the old adapter stays bound and no load starts.
        val context: Context = context ?: return
        // A fresh empty list and adapter clear the grid until the response arrives.
        categoryModelArrayList = ArrayList()
        categoryListAdapter = CategoryListAdapter(context, categoryModelArrayList, this)
        rvWallpaperList.adapter = categoryListAdapter
        loadCategoryList(context)
    }

    private fun loadCategoryList(context: Context) {
        val map: HashMap<String, Any?> = HashMap()
        // The request carries only the id stored in preferences, under the key AndroidId.
        map["AndroidId"] = PreferenceUtils.getAndroidIdFromPref(context)
        // Observed with the view lifecycle, so a late response never reaches destroyed views.
        viewModel.getCategoryList(context, map).observe(viewLifecycleOwner, Observer {
            // A null resource is ignored.
            it?.let { resource ->
                when (resource.status) {
                    NetworkState.SUCCESS -> {
                        progressBar.visibility = View.GONE
                        // A success without data leaves the grid empty, as initDefault left it.
                        resource.data?.let { categoryModelList ->
                            categoryModelArrayList = categoryModelList
                            // A new adapter is bound to the returned list, since the current one
                            // holds the previous list object.
                            categoryListAdapter = CategoryListAdapter(context, categoryModelArrayList, this)
                            rvWallpaperList.adapter = categoryListAdapter
                        }
                    }
                    NetworkState.ERROR -> {
                        progressBar.visibility = View.GONE
                        // The grid keeps what it showed before, and the toast shows the resource's
                        // message.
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
        // The position can be RecyclerView.NO_POSITION while a row is being removed.
        val categoryModel = categoryModelArrayList.getOrNull(mPos) ?: return
        startActivityWithDefaultAnimations(WallpaperListByCategoryIdActivity.launchActivity(context, categoryModel))
    }

    override fun onRefresh() {
        // The pull spinner is hidden at once; during the reload the LOADING state shows the
        // progress bar instead.
        swipeRefreshLayout.isRefreshing = false
        initDefault()
    }

}
