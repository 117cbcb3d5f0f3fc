/*
 * Hosts the Compose library screen in a ComposeView. The view model's state is collected only
 * while the lifecycle is at least started, and its offline count feeds the Offline tab title.
 */
package tv.vhx.lists

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import tv.vhx.ui.AppTheme

/** The phone library: My List and Offline tabs. */
class LibraryFragment : Fragment() {

    /**
     * Scoped to this fragment, so the state outlives configuration changes.
     */
    private val model: LibraryViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(inflater.context).apply {
            setContent {
                AppTheme {
                    val state by model.state.collectAsStateWithLifecycle()
                    Library(state.offlineCount)
                }
            }
        }
}
