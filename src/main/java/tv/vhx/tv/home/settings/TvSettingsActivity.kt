/*
 * Builds the settings screen in code as a vertical column of buttons, with no layout file. One
 * button opens the delete-account dialog over this activity and the other starts the diagnostics
 * screen. Each button comes from entry, which sets its text from a string resource and runs the
 * given action on click.
 */
package tv.vhx.tv.home.settings

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import tv.vhx.R
import tv.vhx.tv.home.TvDeleteAccountDialog

/** The TV settings: delete account and diagnostics. */
class TvSettingsActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val entries = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        entries.addView(entry(R.string.settings_delete_account) {
            TvDeleteAccountDialog().show(supportFragmentManager, "delete_account")
        })
        entries.addView(entry(R.string.settings_diagnostics) {
            startActivity(Intent(this, TvDiagnosticsActivity::class.java))
        })
        setContentView(entries)
    }

    private fun entry(title: Int, onClick: () -> Unit) = Button(this).apply {
        setText(title)
        setOnClickListener { onClick() }
    }
}
