/*
 * Shows a list of WallpaperModel entries as image-only RecyclerView rows inflated from
 * cell_wallpaper_list. Each image is loaded by Glide over a background colour taken from the
 * entry. getItemCount and bind read the passed-in list directly, so changes to it need an adapter
 * notify call, and taps reach the AdapterItemCallback as the row's adapter position.
 */
package xyz.veldenia.hdw.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.Target

import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.custom.RectangleImageView
import xyz.veldenia.hdw.interfaces.AdapterItemCallback
import xyz.veldenia.hdw.models.WallpaperModel

class WallpaperListAdapter(
    private val context: Context,
    private val wallpaperModelArrayList: ArrayList<WallpaperModel>,
    private val adapterItemCallback: AdapterItemCallback
): RecyclerView.Adapter<WallpaperListAdapter.AdapterVH>() {

    override fun getItemCount(): Int = wallpaperModelArrayList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_wallpaper_list, parent, false)
        return AdapterVH(view)
    }

    override fun onBindViewHolder(holder: AdapterVH, position: Int) {
        holder.bind(position)
    }

    inner class AdapterVH(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {

        var ivWallpaper: RectangleImageView = view.findViewById(R.id.ivWallpaper)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            adapterItemCallback.onAdapterItemClick(adapterPosition)
        }

        fun bind(position: Int) {
            // Indexing happens outside the try, so a position past the list's end throws out of
            // bind rather than being caught.
            val wallpaperModel = wallpaperModelArrayList[position]
            try {
                // thumbnail(0.2f) first shows a copy at 20% of the requested size, and
                // override(SIZE_ORIGINAL) makes that request the full source resolution instead of
                // the view's size. centerCrop then fills the view, DiskCacheStrategy.ALL keeps
                // both the source and the cropped result on disk, and the final image fades in
                // over 500 ms.
                Glide.with(context).load(wallpaperModel.smallImageUrl)
                    .centerCrop()
                    .thumbnail(0.2f)
                    .override(Target.SIZE_ORIGINAL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .into(ivWallpaper)
                // An invalid imageBackColor throws here, after Glide has started, so only the
                // background colour is skipped.
                ivWallpaper.setBackgroundColor(Color.parseColor(wallpaperModel.imageBackColor))
            }
            catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
