/*
 * Holds state for a TV diagnostics screen in two StateFlows, one for device and account details
 * and one for a download speed text. updateDiagnosticsInfoStateFlow gathers codec limits from
 * CodecHelper, DRM support and stored preferences into a DiagnosticsInfo. startDownloadSpeedTest
 * shows a calculating message and runs an NDT download test through NetworkSpeedTestInteractor
 * with a new OkHttp client; its callback then replaces the text with the result or an error.
 */
package tv.vhx.tv.home.settings

import android.media.MediaDrm

import androidx.lifecycle.ViewModel

import com.google.android.exoplayer2.C
import com.valrebex.player.core.CodecHelper

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import net.measurementlab.ndt7.android.NDTTest
import net.measurementlab.ndt7.android.utils.DataConverter

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.interactors.diagnostics.NetworkSpeedTestInteractor

class TVDiagnosticsViewModel : ViewModel() {

    /**
     * Starts empty, so the speed text is blank until a test is started.
     */
    private val _networkSpeedStateFlow: MutableStateFlow<String> = MutableStateFlow("")
    val networkSpeedStateFlow: StateFlow<String> = _networkSpeedStateFlow

    /**
     * Null until updateDiagnosticsInfoStateFlow is first called.
     */
    private val _diagnosticsInfoStateFlow: MutableStateFlow<DiagnosticsInfo?> = MutableStateFlow(null)
    val diagnosticsInfoStateFlow: StateFlow<DiagnosticsInfo?> = _diagnosticsInfoStateFlow

    private fun getDiagnosticsInfo(): DiagnosticsInfo {
        val deliveryParams = CodecHelper.inferDeliveryParams()
        return DiagnosticsInfo(
            maxHeight = deliveryParams.maxHeight,
            maxWidth = deliveryParams.maxWidth?.toInt() ?: 0,
            maxFrameRate = deliveryParams.maxFps,
            isHDCPCapable = isHdcpCapable(),
            codecs = deliveryParams.codecs,
            deviceId = VHXApplication.preferences.deviceId,
            deviceModel = deliveryParams.model,
            appVersion = VHXApplication.version,
            userEmail = VHXApplication.preferences.userEmail,
            userID = VHXApplication.preferences.userId,
            osVersion = deliveryParams.osVersion
        )
    }

    /**
     * Returns true when a MediaDrm for the Widevine UUID can be constructed, and false on any
     * exception; the instance is released at once so it keeps no DRM resources.
     */
    @Suppress("SwallowedException")
    private fun isHdcpCapable(): Boolean {
        return try {
            MediaDrm(C.WIDEVINE_UUID).release()
            true
        } catch (e: Exception) {
            false
        }
    }

    fun updateDiagnosticsInfoStateFlow() {
        _diagnosticsInfoStateFlow.value = getDiagnosticsInfo()
    }

    fun startDownloadSpeedTest() {
        val networkSpeedTestInteractor = NetworkSpeedTestInteractor(createHttpClient())
        // Runs when the test ends; if an exception is set, it overwrites the speed text just
        // written, so an error always ends with the connection message showing.
        networkSpeedTestInteractor.onFinishedCallback = { clientResponse, exception, _ ->
            _networkSpeedStateFlow.value = VHXApplication.context.getString(
                R.string.settings_option_diagnostics_tv_network_speed,
                clientResponse?.let { DataConverter.convertToMbps(it) }
            )
            exception?.let {
                exception.printStackTrace()

                _networkSpeedStateFlow.value =
                    VHXApplication.context.getString(R.string.general_errors_connection_issue_message_error)
            }
        }
        // Set before the test starts, so the calculating text shows until the callback fires; each
        // call builds a new interactor and client.
        _networkSpeedStateFlow.value =
            VHXApplication.context.getString(R.string.settings_option_diagnostics_tv_network_calculating)
        networkSpeedTestInteractor.startTest(NDTTest.TestType.DOWNLOAD)
    }

    private fun createHttpClient(
        connectTimeout: Long = 10L,
        readTimeout: Long = 10L,
        writeTimeout: Long = 10L
    ): OkHttpClient {
        // Level NONE makes the interceptor log nothing.
        val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }

        return OkHttpClient.Builder()
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()
    }

    /**
     * Only codecs has no default, so it must always be given.
     */
    data class DiagnosticsInfo(
        var maxHeight: Int = 0,
        var maxWidth: Int = 0,
        var maxFrameRate: Int = 0,
        var isHDCPCapable: Boolean = false,
        var codecs: String,
        var deviceId: String? = null,
        var deviceModel: String? = null,
        var appVersion: String? = null,
        var userEmail: String? = null,
        var userID: String? = null,
        var osVersion: String? = null
    )

    @Suppress("Unused")
    enum class VideoCodecFormat(val value: String) {
        HEVC("video/hevc"),
        MPEG4("video/mpeg4"),
        AVC("video/avc");

        companion object {
            /**
             * Matches by MIME string rather than enum name, so from("video/avc") gives AVC; an
             * unknown string gives null.
             */
            fun from(name: String): VideoCodecFormat? {
                return values().find { it.value == name }
            }
        }
    }
}
