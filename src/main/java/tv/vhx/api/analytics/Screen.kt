package tv.vhx.api.analytics

/** The app's screens, as analytics name them. */
enum class Screen {
    MY_LIST,
}
