package tv.vhx.interactors.diagnostics

import net.measurementlab.ndt7.android.NDTTest
import net.measurementlab.ndt7.android.models.ClientResponse
import okhttp3.OkHttpClient
import tv.vhx.VHXApplication

/** The diagnostics' speed test against the server the settings name; the result goes to onFinishedCallback. */
class NetworkSpeedTestInteractor(httpClient: OkHttpClient) : NDTTest(httpClient, VHXApplication.preferences.speedTestUrl) {

    var onFinishedCallback: ((ClientResponse?, Throwable?, TestType) -> Unit)? = null

    override fun onFinished(clientResponse: ClientResponse?, error: Throwable?, testType: TestType) {
        onFinishedCallback?.invoke(clientResponse, error, testType)
    }
}
