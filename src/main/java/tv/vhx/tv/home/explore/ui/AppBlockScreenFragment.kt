/*
 * Shows a full-screen access-restricted notice from which the user cannot navigate back, because a
 * back press finishes the hosting activity. A Surface fills the screen and centers a Column that
 * holds a bold title and a smaller message, both taken from string resources and centered. A
 * private preview renders the screen at two TV resolutions.
 */
package tv.vhx.tv.home.explore.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import tv.vhx.R
import tv.vhx.ui.AppTheme

@Composable
fun BlockScreen(
    modifier: Modifier = Modifier
) {
    // LocalActivity gives null when the composition is not hosted in an activity, so the back
    // handler uses a safe call.
    val activity: Activity? = LocalActivity.current
    // Back closes the activity instead of leaving the blocked screen
    BackHandler {
        activity?.finish()
    }
    Surface(
        modifier = modifier
            .fillMaxSize()
    ) {
        // Because widthIn comes after padding, the text area is capped at 600 dp and the 26 dp
        // side padding sits outside it, for a total width of up to 652 dp.
        Column(
            modifier = modifier
                .align(Alignment.Center)
                .background(MaterialTheme.colorScheme.background)
                .wrapContentSize()
                .padding(horizontal = 26.dp)
                .widthIn(max = 600.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title is bold at 26 sp with a 16 dp gap before the message.
            Text(
                text = stringResource(R.string.general_access_restricted_title),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentSize()
                    .padding(
                        bottom = 16.dp
                    ),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // With fillMaxWidth and TextAlign.Center, each wrapped line is centered across the
            // column width.
            Text(
                text = stringResource(R.string.general_access_restricted_message),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentSize(),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 20.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Renders the screen inside AppTheme on both 1080p and 720p TV device profiles.
 */
@Composable
@Preview(device = "id:tv_1080p")
@Preview(device = "id:tv_720p")
private fun BlockScreenPreview() {
    AppTheme {
        BlockScreen()
    }
}
