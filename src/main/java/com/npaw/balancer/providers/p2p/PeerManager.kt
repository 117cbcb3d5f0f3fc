package com.npaw.balancer.providers.p2p

import com.npaw.balancer.models.p2p.DataSourceId
import com.npaw.balancer.models.p2p.DataType
import com.npaw.balancer.utils.extensions.Log.balancer
import com.npaw.p2p.webrtc.PeerConnection
import com.npaw.shared.extensions.Log
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashSet

class PeerManager(private val peer: PeerConnection) {

    /**
     * Total of segment messages (added segments and segment lists) received from the peer.
     * WARNING: Could overflow.
     * This property is == 0 at initialization time, this means we haven't received any segment
     * message from this peer.
     */
    var segmentMessages = 0L

    /**
     * Total of segments that have timed out after this peer.
     */
    var timedOutSegments = 0L

    /**
     * This value will describe the internal protocol version. Each incompatible change will
     * increase this 1 byte integer.
     */
    private val currentProtocolVersion: Byte = 1

    /**
     * This value will describe the internal protocol version of the peer.
     */
    var peerProtocolVersion: Byte = 1

    /**
     * Contains a list of segmentIds that were downloaded by the peer at some point in time after
     * joining P2P network. It doesn't mean that the peer has this segment in memory, it might have
     * been downloaded and then removed from memory.
     */
    private var segmentIdsSet = Collections.synchronizedSet(LinkedHashSet<String>())

    /**
     * Returns last message system time in milliseconds
     */
    var lastSegmentMessage = System.currentTimeMillis()

    /**
     * Getter for peer ID of the underlying connection
     */
    val peerId get() = peer.id

    /**
     * Helper function to check if the peer has a given segmentId
     */
    fun hasSegment(segmentId: String): Boolean {
        return segmentIdsSet.contains(segmentId)
    }

    /**
     * Replaces the known segment ids with the full list sent by the other peer.
     *
     * @param segmentIds List of segmentId from the other peer
     */
    fun setRemoteKeys(segmentIds: Set<String>) {
        segmentMessages++
        lastSegmentMessage = System.currentTimeMillis()
        // The caller's set is wrapped, not copied, so its iteration order decides what addSegment
        // drops later.
        segmentIdsSet = Collections.synchronizedSet(segmentIds)
    }

    /**
     * Adds a single segment announced by the other peer, dropping the oldest ones above storageSize.
     *
     * @param segmentId Key of the new segment
     * @param storageSize Size of current P2P available storage
     */
    fun addSegment(segmentId: String, storageSize: Int) {
        segmentMessages++
        lastSegmentMessage = System.currentTimeMillis()
        segmentIdsSet.add(segmentId)

        // Trimming walks from the front, so the oldest ids are dropped only while the set keeps
        // insertion order; after setRemoteKeys or resetRemoteKeys the order is that of the new
        // set. A storageSize of zero or below empties the set. Re-adding a known id does not move
        // it to the end.
        if (segmentIdsSet.size > storageSize) {
            val iterator: MutableIterator<String> = segmentIdsSet.iterator()
            while (iterator.hasNext() && segmentIdsSet.size > storageSize) {
                iterator.next()
                iterator.remove()
            }
        }
    }

    /**
     * @return Size of segmentIdsSet, the list of segment IDs that this peer claims to have.
     */
    fun segmentIdsSize() = segmentIdsSet.size

    /**
     * Clears the segment ids known for this peer
     */
    fun resetRemoteKeys() {
        segmentIdsSet = Collections.synchronizedSet(HashSet())
    }

    /**
     * Frame header layout: byte 0 data type, bytes 1-2 data source id (left zero when none is
     * given), byte 3 protocol version.
     */
    private fun createPrefix(dataType: DataType, dataSourceId: DataSourceId? = null): ByteArray {
        val prefix = ByteArray(4)
        prefix[0] = dataType.byteValue()
        val dataSourceIdBytes = dataSourceId?.toByteArray()
        if (dataSourceIdBytes != null) {
            // Only the first two bytes of the source id go on the wire.
            System.arraycopy(dataSourceIdBytes, 0, prefix, 1, 2)
        } else if (dataSourceId != null) {
            Log.balancer.warn("P2P: DataSourceId.toByteArray() returned null for peer $peerId, skipping arraycopy")
        }
        prefix[3] = currentProtocolVersion
        return prefix
    }

    fun sendMessage(message: String) {
        // Text messages are dropped silently when disconnected. Data and bandwidth sends have no
        // such check.
        if (peer.isConnected()) {
            val prefix = createPrefix(DataType.MESSAGE)
            val dataArray: ByteArray = message.toByteArray(Charset.defaultCharset())
            send(prefix, dataArray, false)
            Log.balancer.debug("PeerMessage: $peerId - sent: $message")
        }
    }

    /**
     * Sends a data chunk of the given source to the peer
     */
    fun sendData(id: DataSourceId, data: ByteArray) {
        val prefix = createPrefix(DataType.DATA, dataSourceId = id)
        send(prefix, data, true)
    }

    /**
     * Sends bandwidth test data to the peer
     */
    fun sendBandwidthTest(randomData: ByteArray) {
        val prefix = createPrefix(DataType.BANDWIDTH_TEST)
        send(prefix, randomData, true)
    }

    private fun send(
        prefix: ByteArray,
        data: ByteArray,
        isBinary: Boolean
    ) {
        require(prefix.size == 4) { "prefix has a fixed size of 4" }
        val buffer = ByteBuffer.allocate(prefix.size + data.size).put(prefix).put(data)
        // The puts leave the position at the end. Resetting it exposes all bytes to the receiver,
        // e.g. a 4-byte prefix plus 100 data bytes gives 104 readable bytes.
        buffer.position(0)
        peer.send(buffer, isBinary)
    }

    /**
     * Clears the known segments and closes the peer connection
     */
    fun closeConnection() {
        Log.balancer.debug("PeerManager: closeConnection() from banning $peerId")
        // Keys are cleared first so hasSegment returns false for this peer from now on.
        resetRemoteKeys()
        peer.close()
    }

    /**
     * Called when a peer times out
     */
    fun addTimeout() {
        timedOutSegments++
    }
}
