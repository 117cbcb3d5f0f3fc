/*
 * Loading, Ready with per-SDK flags, or Error, for the SDK status lookup.
 */
package tv.vhx.api.consent

sealed interface SdkStatusState {
    data object Loading : SdkStatusState

    data class Ready(val sdks: Map<String, Boolean>) : SdkStatusState {
        /**
         * Prints one "key: value" line per SDK.
         */
        override fun toString(): String = sdks.map { "${it.key}: ${it.value}" }.joinToString("\n")
    }

    data object Error : SdkStatusState
}
