/*
 * Holds two composable lambdas, created once and reused, that draw nothing; one skips its group
 * when the composer allows it, and the other always runs its empty body.
 */
package tv.vhx.ui.compose.consent

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of the TV consent dialog, created once and shared
@Suppress("UNCHECKED_CAST")
object TvConsentDialogSingletons {
    internal val skippableEmptyContent: Function2<Composer, Int, Unit> = composableLambdaInstance(-1139464865, false) { composer: Composer, changed: Int ->
        if (changed and 3 == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    internal val emptyContent: Function2<Composer, Int, Unit> = composableLambdaInstance(1244830734, false) { composer: Composer, changed: Int ->

    } as Function2<Composer, Int, Unit>
}
