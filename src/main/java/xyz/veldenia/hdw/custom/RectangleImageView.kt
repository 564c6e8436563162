package xyz.veldenia.hdw.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view whose height follows its measured width at the portrait 9:16 of a phone screen;
 * e.g. 360 px wide gives 640 px high.
 */
class RectangleImageView : AppCompatImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super runs first so measuredWidth respects the width spec. The height spec is then
        // ignored. Integer division floors, e.g. 100 px wide gives 1600 / 9 = 177 px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        setMeasuredDimension(width, width * HEIGHT_RATIO / WIDTH_RATIO)
    }

    companion object {
        private const val WIDTH_RATIO = 9
        private const val HEIGHT_RATIO = 16
    }
}
