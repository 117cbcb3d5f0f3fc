// Stand-in for the Zendesk Support SDK's request screen (not served here): opens the support contact as an email intent.
package zendesk.support.request

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

object RequestActivity {

    fun builder() = Builder()

    class Builder {
        private var subject = ""

        fun withRequestSubject(subject: String) = apply { this.subject = subject }

        /** The SDK files the request with the site's Zendesk; the stand-in writes to supportEmail. */
        fun show(context: Context, supportEmail: String) {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$supportEmail")).putExtra(Intent.EXTRA_SUBJECT, subject)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
