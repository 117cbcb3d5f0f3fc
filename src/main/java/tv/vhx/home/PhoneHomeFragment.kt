/*
 * Builds the phone home screen in code: a vertical layout whose child container takes the height
 * left above a bottom navigation with browse and library items. Choosing an item replaces the
 * container's fragment with a new LibraryFragment or BrowseFragment, and any other id falls back
 * to browse. On first creation browse is shown; after recreation, the child fragment manager
 * restores the fragment it held.
 */
package tv.vhx.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.commit
import com.google.android.material.bottomnavigation.BottomNavigationView
import tv.vhx.R
import tv.vhx.browse.BrowseFragment
import tv.vhx.lists.LibraryFragment

/** The phone home: browse and the library, switched by the bottom navigation. */
class PhoneHomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            // Zero height with weight 1 lets the container fill whatever the navigation bar
            // leaves.
            addView(FragmentContainerView(context).apply { id = R.id.phone_home_content }, LinearLayout.LayoutParams(MATCH, 0, 1f))
            addView(BottomNavigationView(context).apply {
                menu.add(0, R.id.phone_home_browse, 0, R.string.home_browse_tab)
                menu.add(0, R.id.phone_home_library, 1, R.string.home_library_tab)
                // Returning true marks the chosen item as selected.
                setOnItemSelectedListener { show(it.itemId); true }
            }, LinearLayout.LayoutParams(MATCH, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) show(R.id.phone_home_browse)
    }

    private fun show(tab: Int) = childFragmentManager.commit {
        replace(R.id.phone_home_content, if (tab == R.id.phone_home_library) LibraryFragment() else BrowseFragment())
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
