package tv.vhx.lists

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.doOnAttach
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.commit
import androidx.fragment.app.findFragment
import kotlinx.coroutines.launch
import tv.vhx.R
import tv.vhx.lists.mylist.MyListFragment
import tv.vhx.lists.offline.OfflineFragment

/** The library: its tabs (My List, Offline with the offline count) over a pager of their pages. */
@Composable
internal fun Library(offlineCount: Int?) {
    val titles = listOf(
        stringResource(R.string.library_my_list_tab),
        offlineCount?.let { stringResource(R.string.library_offline_tab_count, it) } ?: stringResource(R.string.library_offline_tab),
    )
    val pagerState = rememberPagerState { titles.size }
    val scope = rememberCoroutineScope()
    Surface {
        Column {
            RoundedCornersTabRow(pagerState.currentPage, titles) { scope.launch { pagerState.scrollToPage(it) } }
            LibrarySingletons.tabsSpacer()
            HorizontalPager(pagerState, pageContent = LibrarySingletons.pageContent)
        }
    }
}

/** A library page: the fragment of its tab, as a child of the library's fragment. */
@Composable
internal fun LibraryPage(page: Int) {
    val host = LocalView.current.findFragment<Fragment>()
    AndroidView(
        factory = { context ->
            FragmentContainerView(context).apply {
                id = if (page == 0) R.id.library_my_list_page else R.id.library_offline_page
                doOnAttach {
                    host.childFragmentManager.commit(allowStateLoss = true) {
                        replace(id, if (page == 0) MyListFragment() else OfflineFragment())
                    }
                }
            }
        },
        modifier = Modifier.fillMaxSize(),
        onRelease = { container ->
            host.childFragmentManager.findFragmentById(container.id)?.let { host.childFragmentManager.commit(allowStateLoss = true) { remove(it) } }
        },
    )
}

private val myListPage: @Composable () -> Unit = { LibraryPage(0) }
private val offlinePage: @Composable () -> Unit = { LibraryPage(1) }

/**
 * The pager's page content, written as the compiler writes a lambda class: a plain Function4 of the lowered
 * composable (scope, page, composer, changed), calling the page's composable lambda.
 */
internal object LibraryPageContent : Function4<PagerScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: PagerScope, page: Int, composer: Composer, changed: Int) {
        ((if (page == 0) myListPage else offlinePage) as ComposableLambda).invoke(composer, 0)
    }
}

/** The space between the tabs and the pages. */
internal val libraryTabsSpacer: @Composable () -> Unit = { Spacer(Modifier.height(8.dp)) }

/**
 * This object as [T] with no check: Kotlin's cast to a function type checks the arity of the first FunctionN
 * the object implements, and a ComposableLambda implements Function2 first, so `as` fails for other arities.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.uncheckedCast(): T = this as T
