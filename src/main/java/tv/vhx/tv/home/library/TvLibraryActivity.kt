/*
 * Shows the library as a Leanback rows screen. The activity adds TvLibraryFragment only on first
 * creation. The fragment fetches My List for a signed-in user in lifecycleScope, falling back to
 * an empty list on any failure, and then appends one "My List" row of cards. Clicking an item card
 * opens ItemDetailsActivity.
 */
package tv.vhx.tv.home.library

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import tv.vhx.VHXApplication
import tv.vhx.collection.ItemDetailsActivity
import tv.vhx.controllers.UserController
import tv.vhx.tv.adapter.ItemsRowAdapter
import tv.vhx.tv.presenter.CardPresenter
import tv.vhx.tv.presenter.CardPresenter.CardItem
import tv.vhx.ui.item.ItemContext

/** The TV library screen. */
class TvLibraryActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager has already restored the fragment, so it is not
        // added again.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, TvLibraryFragment()).commit()
        }
    }
}

/** The signed-in customer's My List as a row of cards (empty when nobody is signed in). */
class TvLibraryFragment : RowsSupportFragment() {
    private val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = rowsAdapter
        onItemViewSelectedListener = TvLibraryOnItemViewSelectedListener(rowsAdapter)
        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            (item as? CardItem.Item)?.let { ItemDetailsActivity.start(requireContext(), it.itemContext) }
        }
        // The row is added only when the request ends, so the screen starts with no rows. A failed
        // request still adds the row, with no cards.
        lifecycleScope.launch {
            val items = if (!VHXApplication.preferences.isLoggedIn) emptyList() else {
                runCatching { UserController.withUserApiClientAsync { it.myList().await() }.items }.getOrDefault(emptyList())
            }
            val cards = ItemsRowAdapter(CardPresenter.getInstance()).apply { addAll(0, items.map { CardItem.Item(ItemContext(it)) }) }
            rowsAdapter.add(ListRow(HeaderItem(0, "My List"), cards))
        }
    }
}
