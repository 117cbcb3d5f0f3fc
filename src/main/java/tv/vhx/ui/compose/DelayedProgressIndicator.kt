/*
 * Shows a spinner centred in all the space it is given, but only after a delay, so loads shorter
 * than the delay show nothing.
 */
package tv.vhx.ui.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay

/** A centred spinner that appears only once loading has lasted [delayMillis], so quick loads don't flash it. */
@Composable
fun DelayedProgressIndicator(modifier: Modifier = Modifier, delayMillis: Long = 500) {
    // remember keeps the flag across recompositions, so the spinner doesn't disappear again once
    // it is shown.
    var shown by remember { mutableStateOf(false) }
    // The keyed-on-Unit effect runs once per entry into the composition. If the indicator leaves
    // before delayMillis, the coroutine is cancelled and the flag never flips.
    LaunchedEffect(Unit) {
        delay(delayMillis)
        shown = true
    }
    // The Box fills its space whether or not the spinner is shown, so the layout doesn't jump when
    // it appears.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (shown) CircularProgressIndicator()
    }
}
