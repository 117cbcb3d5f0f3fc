package tv.vhx.util.imaging

import android.widget.ImageView
import coil3.load

object ImageHelper {

    /** Loads the image at [url] into [imageView]; a blank URL clears it. */
    fun load(imageView: ImageView, url: String) {
        if (url.isBlank()) imageView.setImageDrawable(null) else imageView.load(url)
    }
}
