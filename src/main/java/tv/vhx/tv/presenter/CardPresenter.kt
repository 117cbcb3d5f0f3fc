/*
 * Makes focusable ImageCardViews with a fixed 313×176 image and binds CardItem.Item values to
 * them. Each card shows the item's title, the parent collection's name and the medium thumbnail,
 * loaded with Coil. Any other value bound gives a blank card. Unbinding drops the image. The
 * constructor is private, and getInstance returns one lazily made presenter shared by every
 * caller.
 */
package tv.vhx.tv.presenter

import android.view.ViewGroup
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import coil3.load
import tv.vhx.ui.item.ItemContext

/** Leanback cards of catalogue items: thumbnail, title, and the collection the item was listed in. */
class CardPresenter private constructor() : Presenter() {

    /** What a leanback row of cards holds. */
    sealed class CardItem {
        data class Item(val itemContext: ItemContext<*>) : CardItem()
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder = ViewHolder(ImageCardView(parent.context).apply {
        isFocusable = true
        isFocusableInTouchMode = true
        setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT)
    })

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val card = viewHolder.view as ImageCardView
        val itemContext = (item as? CardItem.Item)?.itemContext
        card.titleText = itemContext?.item?.title
        card.contentText = itemContext?.parent?.name
        card.mainImageView.load(itemContext?.item?.thumbnails?.medium)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder.view as ImageCardView).mainImage = null
    }

    companion object {
        private const val CARD_WIDTH = 313
        private const val CARD_HEIGHT = 176
        private val shared by lazy { CardPresenter() }

        fun getInstance(): CardPresenter = shared
    }
}
