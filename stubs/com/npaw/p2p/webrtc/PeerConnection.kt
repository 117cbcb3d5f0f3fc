// Stand-in for the P2P SDK's WebRTC peer connection (com.npaw.p2p): no P2P network here, so it keeps what is sent on it.
package com.npaw.p2p.webrtc

import java.nio.ByteBuffer

class PeerConnection(val id: String) {

    class Sent(val bytes: ByteArray, val isBinary: Boolean)

    private var connected = true
    private val messages = mutableListOf<Sent>()

    /** What was sent, in order: each buffer's remaining bytes. */
    val sent: List<Sent> get() = synchronized(messages) { messages.toList() }

    fun isConnected() = connected

    /** False, sending nothing, once closed. */
    fun send(buffer: ByteBuffer, isBinary: Boolean): Boolean {
        if (!connected) return false
        val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
        synchronized(messages) { messages += Sent(bytes, isBinary) }
        return true
    }

    fun close() {
        connected = false
    }
}
