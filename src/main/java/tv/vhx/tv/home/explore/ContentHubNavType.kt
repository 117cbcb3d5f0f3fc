package tv.vhx.tv.home.explore

import com.google.gson.annotations.SerializedName

/** How the site lets viewers switch hubs: tabs in a top bar, or a splash screen of hub cards. */
enum class ContentHubNavType {
    @SerializedName("top_bar") TopBar,
    @SerializedName("splash") Splash,
}
