/*
 * Shows a series' seasons as a header list and puts the selected season's content fragment into a
 * container beside it. The arguments set by newInstance supply the series id and name, which
 * seriesId and the lazily built view model read, so the arguments must exist before either is
 * used. onViewCreated finds the header child fragment, gives it a paging adapter and a row
 * presenter, wires header selection, and feeds paged header rows while the view is started. Season
 * fragments are cached per row through weak references, and the cache is cleared with the view.
 */
package androidx.leanback.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.leanback.widget.ClassPresenterSelector
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import java.lang.ref.WeakReference

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import tv.vhx.R
import tv.vhx.tv.adapter.PagingObjectAdapter
import tv.vhx.tv.details.series.TvSeasonsBrowseHeadersFragment
import tv.vhx.tv.details.series.TvSeasonsBrowseHeadersViewModel
import tv.vhx.tv.details.series.presenter.SeasonRowHeaderPresenter
import tv.vhx.tv.details.series.row.SeasonsBrowseHeaderRow
import tv.vhx.tv.details.series.row.SeriesRow

class TvSeasonsBrowseFragment : Fragment() {

    /**
     * Weak references let a cached season fragment be collected once nothing else holds it, so a
     * lookup can return null and a new fragment is built; reuse depends on row equality as a map
     * key.
     */
    private val fragmentRefMap = hashMapOf<SeasonsBrowseHeaderRow, WeakReference<Fragment>>()

    val seriesId: Long
        get() {
            return requireArguments().getLong(COLLECTION_ID_EXTRA)
        }

    private val model: TvSeasonsBrowseHeadersViewModel by viewModels {
        TvSeasonsBrowseHeadersViewModel.Factory(
            seriesId = seriesId,
            collectionName = requireArguments().getString(COLLECTION_NAME_EXTRA)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_seasons_browse, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If no header fragment is among the child fragments, the method returns early, and no
        // adapter, selection handling or data collection is set up.
        val headerFragment =
            childFragmentManager.fragments.firstOrNull { it is TvSeasonsBrowseHeadersFragment } as? TvSeasonsBrowseHeadersFragment
                ?: return

        val adapter = PagingObjectAdapter<SeasonsBrowseHeaderRow>()
        headerFragment.adapter = adapter


        val rowPresenter =
            SeasonRowHeaderPresenter()
        val presenterSelector = headerFragment.presenterSelector
        // Only a ClassPresenterSelector can register the season presenter; any other selector is
        // left unchanged.
        if (presenterSelector is ClassPresenterSelector) {
            presenterSelector.addClassPresenter(SeasonsBrowseHeaderRow::class.java, rowPresenter)
        }

        headerFragment.setOnHeaderViewSelectedListener { _, row ->
                if (row is SeasonsBrowseHeaderRow) {
                    val transaction = childFragmentManager.beginTransaction()
                    // The zero-based index becomes position + 1 below, so the third row gives 3; a
                    // row missing from items gives indexOf's -1, hence 0.
                    val position = adapter.items.indexOf(row)

                    // Reuse the season fragment while it is still referenced elsewhere
                    val fragment = fragmentRefMap[row]?.get() ?: run {
                        val fragment = TvSeasonItemsFragment.newInstance(row.itemContext, position + 1)
                        fragmentRefMap[row] = WeakReference(fragment)
                        fragment
                    }

                    transaction.replace(
                        R.id.seasons_browse_content,
                        fragment
                    )
                    // Allowing state loss lets a selection made after state is saved still replace
                    // the content, though that change may not survive a restore.
                    transaction.commitAllowingStateLoss()
                }
            }

        lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts from a fresh collect
            // when it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeSeasonHeaders(
                    adapter = adapter
                )
            }
        }
    }

    private suspend fun observeSeasonHeaders(
        adapter: PagingObjectAdapter<SeasonsBrowseHeaderRow>
    ) {
        // collectLatest cancels an unfinished submit of older paging data as soon as newer data
        // arrives.
        model.seasonHeaderRows.collectLatest { pagingData ->
            adapter.submitData(pagingData)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A recreated view starts with an empty cache, so it builds new season fragments instead
        // of reusing ones tied to the destroyed view.
        fragmentRefMap.clear()
    }


    companion object {
        const val COLLECTION_ID_EXTRA = "collection_id_extra"
        const val COLLECTION_NAME_EXTRA = "collection_name_extra"

        /**
         * The series id and title become the arguments that seriesId and the view model factory
         * read later.
         */
        fun newInstance(row: SeriesRow): TvSeasonsBrowseFragment {
            return TvSeasonsBrowseFragment().apply {
                arguments = bundleOf(
                    COLLECTION_ID_EXTRA to row.series.id,
                    COLLECTION_NAME_EXTRA to row.series.title
                )
            }
        }
    }
}
