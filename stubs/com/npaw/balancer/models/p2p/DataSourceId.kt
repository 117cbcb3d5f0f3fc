// Stand-in for the P2P SDK's data source ids (com.npaw.balancer).
package com.npaw.balancer.models.p2p

/** The id of a transfer to a peer, framed in two bytes (big-endian). */
class DataSourceId(val id: Int) {

    /** Null when the id does not fit in two bytes. */
    fun toByteArray(): ByteArray? =
        if (id in 0..0xFFFF) byteArrayOf((id shr 8).toByte(), id.toByte()) else null
}
