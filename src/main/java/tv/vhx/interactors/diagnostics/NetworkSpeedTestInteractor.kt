package tv.vhx.interactors.diagnostics

import net.measurementlab.ndt7.android.NDTTest
import net.measurementlab.ndt7.android.models.ClientResponse
import okhttp3.OkHttpClient
import tv.vhx.api.RestClient

/** The diagnostics' download speed test, against the service's speed-test endpoint; the result goes to onFinishedCallback. */
class NetworkSpeedTestInteractor(httpClient: OkHttpClient) : NDTTest(httpClient, RestClient.baseUrl + "speedtest") {

    var onFinishedCallback: ((ClientResponse?, Throwable?, TestType) -> Unit)? = null

    override fun onFinished(clientResponse: ClientResponse?, error: Throwable?, testType: TestType) {
        onFinishedCallback?.invoke(clientResponse, error, testType)
    }
}
