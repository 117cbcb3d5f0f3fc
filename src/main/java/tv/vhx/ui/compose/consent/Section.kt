package tv.vhx.ui.compose.consent

/**
 * Navigation state within the consent dialog.
 */
internal enum class Section {
    /** The initial consent banner. */
    BANNER,

    /** The purpose-selection customize form. */
    CUSTOMIZE,

    /** The opt-out step. */
    OPT_OUT,
}
