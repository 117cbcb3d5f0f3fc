/*
 * Holds single shared composable lambda instances for the library screen: the pager's page
 * content, which wraps LibraryPageContent, and the spacer under the tabs, which wraps
 * libraryTabsSpacer.
 */
package tv.vhx.lists

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object LibrarySingletons {

    /**
     * The Int argument is the pager page index.
     */
    internal var pageContent: @Composable PagerScope.(Int) -> Unit =
        composableLambdaInstance(1225113363, false, LibraryPageContent).uncheckedCast()

    internal var tabsSpacer: @Composable () -> Unit =
        composableLambdaInstance(-854381274, false, libraryTabsSpacer)
            as @Composable () -> Unit
}
