package com.valrebex.player.core

import android.media.MediaCodecList
import android.os.Build

/** What the device can decode, for choosing the streams to deliver to it. */
object CodecHelper {

    /**
     * The limits across the device's video decoders: the largest size and frame rate any decoder
     * takes (maxWidth is null where there is no video decoder), and the video types they decode.
     */
    class DeliveryParams(
        val maxHeight: Int,
        val maxWidth: Int?,
        val maxFps: Int,
        val codecs: String,
        val model: String?,
        val osVersion: String?
    )

    fun inferDeliveryParams(): DeliveryParams {
        val decoders = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .filter { !it.isEncoder }
            .flatMap { info -> info.supportedTypes.filter { it.startsWith("video/") }.map { it to info.getCapabilitiesForType(it).videoCapabilities } }
            .filter { it.second != null }
        return DeliveryParams(
            maxHeight = decoders.maxOfOrNull { it.second.supportedHeights.upper } ?: 0,
            maxWidth = decoders.maxOfOrNull { it.second.supportedWidths.upper },
            maxFps = decoders.maxOfOrNull { it.second.supportedFrameRates.upper } ?: 0,
            codecs = decoders.map { it.first }.distinct().joinToString(", "),
            model = Build.MODEL,
            osVersion = Build.VERSION.RELEASE
        )
    }
}
