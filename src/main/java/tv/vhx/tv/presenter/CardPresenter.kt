package tv.vhx.tv.presenter

import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import tv.vhx.ui.item.ItemContext

/** The card of an item in a leanback row or grid: its title. */
class CardPresenter : Presenter() {

    sealed class CardItem {
        data class Item(val itemContext: ItemContext<com.valrebex.player.ott.models.Item>) : CardItem()
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val padding = (parent.resources.displayMetrics.density * CARD_PADDING_DP).toInt()
        return ViewHolder(TextView(parent.context).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            setPadding(padding, padding, padding, padding)
        })
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        (viewHolder.view as TextView).text = (item as? CardItem.Item)?.itemContext?.item?.title
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder.view as TextView).text = null
    }

    companion object {
        private const val CARD_PADDING_DP = 16
        private val shared by lazy { CardPresenter() }

        fun getInstance(): CardPresenter = shared
    }
}
