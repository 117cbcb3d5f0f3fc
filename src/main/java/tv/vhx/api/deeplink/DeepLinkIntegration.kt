package tv.vhx.api.deeplink

import android.app.Activity
import android.content.Context
import android.util.Log
import com.valrebex.player.ott.models.Item
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.collection.ItemDetailsActivity
import tv.vhx.ui.item.ItemContext
import tv.vhx.util.DeepLinkHelper.DeepLinkParameters

/** Delivers the deep link an Activity was opened with, once its provider has resolved it. */
interface DeepLinkIntegration {

    fun init(activity: Activity, onDeepLink: (DeepLinkParameters) -> Unit)

    companion object {
        val current: DeepLinkIntegration get() = BranchDeepLinkIntegration()

        /** Loads the linked collection, video or live event and opens its details. */
        fun open(context: Context, parameters: DeepLinkParameters) {
            val site = VimeoOTTApiClient.SiteApiClient()
            val item: Single<out Item> = parameters.collectionId?.let { site.collection(it).get() }
                ?: (parameters.videoId ?: parameters.liveEventId)?.let { site.video(it).get() }
                ?: return
            item.observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                onError = { Log.e("DeepLinkIntegration", "Can't open $parameters", it) },
                onSuccess = { ItemDetailsActivity.start(context, ItemContext(it), parameters) },
            )
        }
    }
}
