/*
 * Lists the offline downloads in a RecyclerView built in code, with no layout file, and fills it
 * by polling OfflineDownloads.current.rows() every 500 ms while the view is at least STARTED. The
 * adapter replaces its whole row list on each poll but redraws only when the new list differs from
 * the old. Taps on a row and on its Cancel button look up that row's video id and pass it to
 * OfflineDownloads.
 */
package tv.vhx.lists.offline

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.vhx.databinding.OfflineVideoCellBinding

/** The library's Offline page: a row per download with its state; a tap stops or resumes it, Cancel deletes it. */
class OfflineFragment : Fragment() {

    private val adapter = OfflineAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutManager = LinearLayoutManager(context)
            adapter = this@OfflineFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the endless loop when the view drops below STARTED and
            // starts it again on return, so polling runs only while the page is visible.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Downloads tell their progress only when asked, so the rows are read again twice a second.
                while (true) {
                    adapter.rows = OfflineDownloads.current.rows()
                    delay(500)
                }
            }
        }
    }

    private class OfflineAdapter : RecyclerView.Adapter<OfflineVideoViewHolder>() {
        var rows = emptyList<OfflineVideoWithDownload>()
            @SuppressLint("NotifyDataSetChanged")
            set(value) {
                // Rows are data classes compared by value, so a poll where every row has the same
                // state, progress and size (say two reads both at 40%) skips notifyDataSetChanged.
                val changed = value != field
                field = value
                if (changed) notifyDataSetChanged()
            }

        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            OfflineVideoViewHolder(OfflineVideoCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)).apply {
                // The position is read at click time rather than captured here, because a holder
                // is reused for different rows as the list changes.
                binding.offlineVideoCancel.setOnClickListener { OfflineDownloads.current.cancel(rows[bindingAdapterPosition].video.id) }
                itemView.setOnClickListener { OfflineDownloads.current.toggleStop(rows[bindingAdapterPosition].video.id) }
            }

        override fun onBindViewHolder(holder: OfflineVideoViewHolder, position: Int) = holder.bind(rows[position])
    }
}
