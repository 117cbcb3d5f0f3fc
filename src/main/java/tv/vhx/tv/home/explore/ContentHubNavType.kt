package tv.vhx.tv.home.explore

import com.google.gson.annotations.SerializedName

/** How the site's hubs are offered: as a top bar of tabs, or as a hubs list shown first. */
enum class ContentHubNavType {
    @SerializedName("top_bar") TopBar,
    @SerializedName("splash") Splash,
}
