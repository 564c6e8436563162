/*
 * Shows a list of CategoryModel entries in a RecyclerView, one row per entry inflated from
 * cell_category_list. Each row shows the small image loaded by Glide, the category name, and a
 * background colour taken from the entry. The adapter keeps no copy, since getItemCount and bind
 * read the passed-in list each time, so whoever changes that list must notify the adapter. A tap
 * reaches the AdapterItemCallback only as the row's position, and the receiver looks the entry up
 * in that same list.
 */
package xyz.veldenia.hdw.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.Target

import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.custom.RectangleImageView
import xyz.veldenia.hdw.interfaces.AdapterItemCallback
import xyz.veldenia.hdw.models.CategoryModel

class CategoryListAdapter(
    private val context: Context,
    private val categoryModelArrayList: ArrayList<CategoryModel>,
    private val adapterItemCallback: AdapterItemCallback
): RecyclerView.Adapter<CategoryListAdapter.AdapterVH>() {

    override fun getItemCount(): Int = categoryModelArrayList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_category_list, parent, false)
        return AdapterVH(view)
    }

    override fun onBindViewHolder(holder: AdapterVH, position: Int) {
        holder.bind(position)
    }

    /**
     * Inner so each holder can read the adapter's list, context and callback; the click listener
     * is set once per holder, not on every bind.
     */
    inner class AdapterVH(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {

        var ivCategory: RectangleImageView = view.findViewById(R.id.ivCategory)
        var tvCategoryName: AppCompatTextView = view.findViewById(R.id.tvCategoryName)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // adapterPosition is read at tap time, so it reflects moves since the last bind, and
            // it is RecyclerView.NO_POSITION (-1) while the row is pending removal or layout.
            adapterItemCallback.onAdapterItemClick(adapterPosition)
        }

        fun bind(position: Int) {
            // Indexing sits outside the try, so a position past the list's end throws out of bind
            // instead of being caught.
            val categoryModel = categoryModelArrayList[position]
            try {
                Glide.with(context).load(categoryModel.smallImageUrl)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.2f)
                    .override(Target.SIZE_ORIGINAL)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .into(ivCategory)
                tvCategoryName.text = categoryModel.categoryName
                // parseColor throws on a null or malformed colour string; it runs last, so the
                // catch then skips only the background colour, after the image and name are set.
                ivCategory.setBackgroundColor(Color.parseColor(categoryModel.imageBackColor))
            }
            catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
