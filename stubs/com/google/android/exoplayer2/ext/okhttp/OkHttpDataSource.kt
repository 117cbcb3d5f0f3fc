// Stand-in for ExoPlayer's extension-okhttp (com.google.android.exoplayer2.ext.okhttp), not served: an HttpDataSource over OkHttp.
package com.google.android.exoplayer2.ext.okhttp

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSourceException
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException
import com.google.android.exoplayer2.upstream.HttpUtil
import java.io.IOException
import java.io.InputStream
import kotlin.math.min
import okhttp3.Call
import okhttp3.Headers
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Request
import okhttp3.Response

/**
 * Reads a DataSpec's byte range over HTTP through [callFactory] (so through the OkHttp client's
 * interceptors), with the default, set and DataSpec request properties as headers.
 */
class OkHttpDataSource private constructor(
    private val callFactory: Call.Factory,
    private val defaultRequestProperties: HttpDataSource.RequestProperties
) : BaseDataSource(true), HttpDataSource {

    class Factory(private val callFactory: Call.Factory) : HttpDataSource.BaseFactory() {
        override fun createDataSourceInternal(defaultRequestProperties: HttpDataSource.RequestProperties): HttpDataSource =
            OkHttpDataSource(callFactory, defaultRequestProperties)
    }

    private val requestProperties = HttpDataSource.RequestProperties()
    private var dataSpec: DataSpec? = null
    private var response: Response? = null
    private var stream: InputStream? = null
    private var bytesRemaining = 0L
    private var opened = false

    override fun getUri(): Uri? = response?.let { Uri.parse(it.request.url.toString()) }

    override fun getResponseCode(): Int = response?.code ?: -1

    override fun getResponseHeaders(): Map<String, List<String>> = response?.headers?.toMultimap() ?: emptyMap()

    override fun setRequestProperty(name: String, value: String) = requestProperties.set(name, value)

    override fun clearRequestProperty(name: String) = requestProperties.remove(name)

    override fun clearAllRequestProperties() = requestProperties.clear()

    override fun open(dataSpec: DataSpec): Long {
        this.dataSpec = dataSpec
        transferInitializing(dataSpec)
        val headers = Headers.Builder()
        (defaultRequestProperties.snapshot + requestProperties.snapshot + dataSpec.httpRequestHeaders)
            .forEach { (name, value) -> headers.set(name, value) }
        HttpUtil.buildRangeRequestHeader(dataSpec.position, dataSpec.length)?.let { headers.set("Range", it) }
        if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) headers.set("Accept-Encoding", "identity")
        val body = dataSpec.httpBody?.toRequestBody()
            ?: if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) ByteArray(0).toRequestBody() else null
        // A URL that OkHttp can't parse makes Request.Builder throw IllegalArgumentException here,
        // whereas ExoPlayer's OkHttpDataSource checks the parse itself and throws an
        // HttpDataSourceException of type open.
        val request = Request.Builder().url(dataSpec.uri.toString()).headers(headers.build())
            .method(dataSpec.httpMethodString, body).build()
        val response = try {
            callFactory.newCall(request).execute()
        } catch (e: IOException) {
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN)
        }
        this.response = response
        val responseBody = response.body!!
        if (!response.isSuccessful) {
            val errorBody = try { responseBody.bytes() } catch (e: IOException) { ByteArray(0) }
            // A 416 always fails in this stub, unlike ExoPlayer's OkHttpDataSource, which opens an
            // empty read when the document size in Content-Range equals the requested position,
            // returning the spec's length or 0 when that length is unset.
            val outOfRange = if (response.code == 416) {
                DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
            } else null
            closeResponse()
            throw HttpDataSource.InvalidResponseCodeException(
                response.code, response.message, outOfRange, response.headers.toMultimap(), dataSpec, errorBody
            )
        }
        // A server that ignored the range sends the whole resource (200): skip to the position.
        val skip = if (response.code == 200) dataSpec.position else 0L
        val contentLength = responseBody.contentLength()
        bytesRemaining = when {
            dataSpec.length != C.LENGTH_UNSET.toLong() -> dataSpec.length
            contentLength != -1L -> contentLength - skip
            else -> C.LENGTH_UNSET.toLong()
        }
        stream = responseBody.byteStream()
        opened = true
        transferStarted(dataSpec)
        try {
            skipFully(skip)
        } catch (e: IOException) {
            closeResponse()
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN)
        }
        return bytesRemaining
    }

    private fun skipFully(count: Long) {
        val scratch = ByteArray(4096)
        var left = count
        while (left > 0) {
            val read = stream!!.read(scratch, 0, min(left, scratch.size.toLong()).toInt())
            if (read == -1) throw DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
            left -= read
            bytesTransferred(read)
        }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        if (bytesRemaining == 0L) return C.RESULT_END_OF_INPUT
        val toRead = if (bytesRemaining == C.LENGTH_UNSET.toLong()) length else min(length.toLong(), bytesRemaining).toInt()
        val read = try {
            stream!!.read(buffer, offset, toRead)
        } catch (e: IOException) {
            throw HttpDataSourceException.createForIOException(e, dataSpec!!, HttpDataSourceException.TYPE_READ)
        }
        if (read == -1) return C.RESULT_END_OF_INPUT
        if (bytesRemaining != C.LENGTH_UNSET.toLong()) bytesRemaining -= read
        bytesTransferred(read)
        return read
    }

    override fun close() {
        if (opened) {
            opened = false
            transferEnded()
        }
        closeResponse()
    }

    private fun closeResponse() {
        response?.close()
        response = null
        stream = null
    }
}
