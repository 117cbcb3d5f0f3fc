/*
 * Shows diagnostics as plain text in one TextView. onCreate asks the view model to refresh the
 * device details every time, but starts the download speed test only on first creation. While the
 * activity is at least STARTED, it combines the details and speed flows and rewrites the whole
 * text on each emission. The detail lines, one labelled line each, appear only once the info is
 * non-null; the network speed line is always last.
 */
package tv.vhx.tv.home.settings

import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import tv.vhx.R

/** The TV diagnostics: the device's and the app's details, and the measured download speed. */
class TvDiagnosticsActivity : FragmentActivity() {

    private val viewModel: TVDiagnosticsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this).apply { setPadding(48, 48, 48, 48) }
        setContentView(text)
        viewModel.updateDiagnosticsInfoStateFlow()
        // savedInstanceState is null only on first creation, so recreation does not start a second
        // speed test.
        if (savedInstanceState == null) viewModel.startDownloadSpeedTest()
        lifecycleScope.launch {
            // Collection is cancelled when the activity stops and starts again on start, so the
            // text is rebuilt from both flows' current values.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                combine(viewModel.diagnosticsInfoStateFlow, viewModel.networkSpeedStateFlow) { info, speed ->
                    listOfNotNull(
                        info?.let {
                            // The user line joins whichever of id and email are non-null with a
                            // space; if both are null, its value is empty.
                            listOf(
                                R.string.diagnostics_device_model to it.deviceModel,
                                R.string.diagnostics_os_version to it.osVersion,
                                R.string.diagnostics_app_version to it.appVersion,
                                R.string.diagnostics_device_id to it.deviceId,
                                R.string.diagnostics_user to listOfNotNull(it.userID, it.userEmail).joinToString(" "),
                                R.string.diagnostics_max_resolution to "${it.maxWidth}x${it.maxHeight}",
                                R.string.diagnostics_max_frame_rate to it.maxFrameRate,
                                R.string.diagnostics_hdcp to it.isHDCPCapable,
                                R.string.diagnostics_codecs to it.codecs
                            ).joinToString("\n") { (label, value) -> getString(label) + ": " + value }
                        },
                        getString(R.string.diagnostics_network_speed) + ": " + speed
                    ).joinToString("\n")
                }.collect { text.text = it }
            }
        }
    }
}
