package tv.vhx.lists

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$RoundedCornersTabRowKt` {

    internal var lambda_1: @Composable () -> Unit =
        composableLambdaInstance(-905051607, false, `ComposableSingletons$RoundedCornersTabRowKt$1`)
            as @Composable () -> Unit

    /**
     * Renders lambda_1 inside a default Surface, through roundedCornersTabRowSurface.
     */
    internal var lambda_2: @Composable () -> Unit =
        composableLambdaInstance(-1229755762, false, roundedCornersTabRowSurface)
            as @Composable () -> Unit
}
