package tv.vhx.home

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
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
        if (Device.isTv()) showTvHome() else if (savedInstanceState == null) {
            supportFragmentManager.commitNow { replace(android.R.id.content, PhoneHomeFragment()) }
        }
        addContentView(entries(), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * What this screen offers until the phone and TV homes host it: on a phone, the notification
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
            addView(entry(R.string.home_search, SearchActivity::class.java))
            addView(entry(R.string.home_subscribe, SubscriptionActivity::class.java))
        }
    }

    private fun entry(title: Int, screen: Class<*>) = Button(this).apply {
        setText(title)
        setOnClickListener { startActivity(Intent(context, screen)) }
    }
}
