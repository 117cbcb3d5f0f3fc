/*
 * Shows a full-screen error: a retry icon, a failure message and a Retry button stacked in a
 * centered column, with a preview that renders it inside AppTheme.
 */
package tv.vhx.tv.home.explore.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import tv.vhx.R
import tv.vhx.ui.AppTheme

@Composable
fun TvFullscreenError(onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // fillMaxSize with centered arrangement and alignment puts the whole group in the middle of
    // whatever space the caller's modifier gives.
    Column(
        modifier = modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.icon_retry),
            contentDescription = "",
            modifier = Modifier
                .size(64.dp),
            contentScale = ContentScale.Fit,
        )
        // Gaps are 8dp between icon and message and 16dp before the button.
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.general_content_failed_to_load_message_tv_error),
            color = colorResource(R.color.white_60),
            fontSize = 24.sp,
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Unfocused, the button is translucent white with onSurface text; on focus it switches to
        // the theme's primary and onPrimary colors. The horizontal padding adds space outside the
        // button.
        Button(
            onClick = onRetry,
            modifier = Modifier
                .padding(horizontal = 24.dp),
            shape = ButtonDefaults.shape(
                shape = RoundedCornerShape(2.dp)
            ),
            colors = ButtonDefaults.colors(
                containerColor = Color.White.copy(alpha = 0.2f),
                contentColor = MaterialTheme.colorScheme.onSurface,

                focusedContainerColor = MaterialTheme.colorScheme.primary,
                focusedContentColor = MaterialTheme.colorScheme.onPrimary,
            )
        ) {
            // The label is a literal, while the message above comes from string resources.
            Text(text = "Retry", fontSize = 24.sp)
        }
    }
}

/**
 * Preview at several screen sizes, with a no-op onRetry.
 */
@PreviewScreenSizes
@Composable
fun TvFullscreenErrorPreview() {
    AppTheme {
        TvFullscreenError(onRetry = {})
    }
}
