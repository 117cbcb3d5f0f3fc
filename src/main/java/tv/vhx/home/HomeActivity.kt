package tv.vhx.home

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commitNow
import tv.vhx.tv.home.explore.ui.showTvHome
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.vhx.R
import tv.vhx.notifications.NotificationsAdapter
import tv.vhx.search.SearchActivity
import tv.vhx.tv.home.settings.TvSettingsActivity
import tv.vhx.api.consent.ConsentPresenter
import tv.vhx.api.deeplink.DeepLinkIntegration
import tv.vhx.ui.subscription.SubscriptionActivity
import tv.vhx.util.Device

/** The launcher screen. */
class HomeActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ConsentPresenter(this).observe(this)
        DeepLinkIntegration.current.init(this) { DeepLinkIntegration.open(this, it) }
        // The entries sit above the home, which fills the rest of the screen.
        setContentView(entries().apply { addView(FrameLayout(context).apply { id = R.id.home_content }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)) })
        if (Device.isTv()) showTvHome(findViewById(R.id.home_content)) else if (savedInstanceState == null) {
            supportFragmentManager.commitNow { replace(R.id.home_content, PhoneHomeFragment()) }
        }
    }

    /**
     * What this screen offers above the phone and TV homes: on a phone, the notification
     * list (the app review prompt), search and subscribe; on TV, the settings.
     */
    private fun entries() = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        if (Device.isTv()) {
            addView(entry(R.string.home_settings, TvSettingsActivity::class.java))
        } else {
            addView(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = NotificationsAdapter()
            })
            addView(LinearLayout(context).apply { // side by side, to leave the home its rows
                addView(entry(R.string.home_search, SearchActivity::class.java))
                addView(entry(R.string.home_subscribe, SubscriptionActivity::class.java))
            })
        }
    }

    private fun entry(title: Int, screen: Class<*>) = Button(this).apply {
        setText(title)
        setOnClickListener { startActivity(Intent(context, screen)) }
    }
}
