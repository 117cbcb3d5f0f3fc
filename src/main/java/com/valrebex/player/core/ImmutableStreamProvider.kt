package com.valrebex.player.core

/** Gives the player one fixed stream URL (an offline download's is empty: it plays from the download cache). */
class ImmutableStreamProvider(val streamUrl: String)
