// Stand-in for the P2P SDK's frame types (com.npaw.balancer).
package com.npaw.balancer.models.p2p

/** The kind of a frame sent to a peer, its first byte. */
enum class DataType(private val value: Byte) {
    MESSAGE(0), DATA(1), BANDWIDTH_TEST(2);

    fun byteValue(): Byte = value
}
