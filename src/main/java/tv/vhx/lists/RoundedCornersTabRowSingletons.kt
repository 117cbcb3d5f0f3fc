/*
 * Holds shared composable lambda instances for the tab row: an empty divider, and one that draws
 * that divider inside a default Surface. RoundedCornersTabRow passes noDivider as its divider.
 */
package tv.vhx.lists

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object RoundedCornersTabRowSingletons {

    internal var noDivider: @Composable () -> Unit =
        composableLambdaInstance(-905051607, false, noDividerContent)
            as @Composable () -> Unit

    /**
     * Renders noDivider inside a default Surface, through roundedCornersTabRowSurface.
     */
    internal var surfacedNoDivider: @Composable () -> Unit =
        composableLambdaInstance(-1229755762, false, roundedCornersTabRowSurface)
            as @Composable () -> Unit
}
