/*
 * Checks a peer manager over a PeerConnection: which segment keys it keeps, its counters, and the
 * bytes of each frame it sends. Each test gets a fresh connection and manager, since JUnit creates
 * a new instance per test.
 */
package com.npaw.balancer.providers.p2p

import com.npaw.balancer.models.p2p.DataSourceId
import com.npaw.p2p.webrtc.PeerConnection
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PeerManagerTest {
    private val connection = PeerConnection("peer-1")
    private val peer = PeerManager(connection)

    @Test
    fun aPeersSegmentsAndTimeoutsAreKept() {
        peer.setRemoteKeys(linkedSetOf("s1", "s2"))
        peer.addSegment("s3", storageSize = 2)
        peer.addTimeout()

        // With a storage size of 2, adding s3 to the insertion-ordered {s1, s2} is expected to
        // drop the oldest, s1.
        assertFalse(peer.hasSegment("s1"))
        assertTrue(peer.hasSegment("s2") && peer.hasSegment("s3"))
        assertEquals(2L, peer.segmentMessages)
        assertEquals(1L, peer.timedOutSegments)
        assertEquals("peer-1", peer.peerId)
    }

    @Test
    fun framesCarryTypeSourceIdAndProtocolVersionBeforeThePayload() {
        peer.sendMessage("hi")
        peer.sendData(DataSourceId(0x0102), byteArrayOf(9, 8))
        peer.sendData(DataSourceId(-1), byteArrayOf(7))
        peer.sendBandwidthTest(byteArrayOf(5))
        peer.closeConnection()
        peer.sendMessage("dropped")

        val sent = connection.sent
        // Expected layout: a type byte (0 message, 1 data, 2 bandwidth test), two source-id bytes,
        // a 1, then the payload; id 0x0102 gives 1, 2 and id -1 gives 0, 0.
        assertArrayEquals(byteArrayOf(0, 0, 0, 1, 'h'.code.toByte(), 'i'.code.toByte()), sent[0].bytes)
        assertArrayEquals(byteArrayOf(1, 1, 2, 1, 9, 8), sent[1].bytes)
        assertArrayEquals(byteArrayOf(1, 0, 0, 1, 7), sent[2].bytes)
        assertArrayEquals(byteArrayOf(2, 0, 0, 1, 5), sent[3].bytes)
        // Exactly four frames are expected: only the text message isn't binary, and the message
        // passed after closeConnection is never sent.
        assertEquals(listOf(false, true, true, true), sent.map { it.isBinary })
        assertFalse(peer.hasSegment("s1") || connection.isConnected())
    }
}
