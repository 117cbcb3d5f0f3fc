package tv.vhx.lists

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$LibraryKt` {

    /**
     * The Int argument is the pager page index.
     */
    internal var lambda_1: @Composable PagerScope.(Int) -> Unit =
        composableLambdaInstance(1225113363, false, `ComposableSingletons$LibraryKt$1`).uncheckedCast()

    internal var lambda_2: @Composable () -> Unit =
        composableLambdaInstance(-854381274, false, `ComposableSingletons$LibraryKt$2`)
            as @Composable () -> Unit
}
