package tv.vhx.home

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import tv.vhx.api.deeplink.DeepLinkIntegration
import tv.vhx.ui.AppTheme
import tv.vhx.util.Branded

/** The launcher screen. */
class HomeActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeepLinkIntegration.current.init(this) { DeepLinkIntegration.open(this, it) }
        setContent {
            AppTheme {
                Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), Alignment.Center) {
                    Text(Branded.appName, color = MaterialTheme.colorScheme.onBackground)
                }
            }
        }
    }
}
