/*
 * Connects Paging to leanback by wrapping AsyncPagingDataDiffer. Submitted PagingData is diffed,
 * and the range changes are forwarded as leanback notifications. size() and get() read from the
 * differ, and reading an item through get() tells the differ which position was reached, which is
 * what triggers loading the next page.
 */
package tv.vhx.tv.adapter

import android.annotation.SuppressLint
import androidx.leanback.widget.ObjectAdapter
import androidx.paging.AsyncPagingDataDiffer
import androidx.paging.PagingData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback

/** A leanback adapter over paged data: reading an item near the end loads the next page. */
class PagingObjectAdapter<T : Any> : ObjectAdapter() {

    private val differ = AsyncPagingDataDiffer(
        diffCallback = object : DiffUtil.ItemCallback<T>() {
            // Items count as the same only when they are equal, so an edited item shows up as a
            // removal plus an insertion, not as a change.
            override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem == newItem

            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
        },
        updateCallback = object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position, count)
            override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position, count)
            override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition, toPosition)
            override fun onChanged(position: Int, count: Int, payload: Any?) = notifyItemRangeChanged(position, count, payload)
        },
    )

    /** The loaded items. */
    val items: List<T> get() = differ.snapshot().items

    suspend fun submitData(pagingData: PagingData<T>) = differ.submitData(pagingData)

    override fun size(): Int = differ.itemCount

    override fun get(position: Int): Any? = differ.getItem(position)
}
