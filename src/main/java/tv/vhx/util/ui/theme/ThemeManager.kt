package tv.vhx.util.ui.theme

import android.content.Context
import android.graphics.Color
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import com.google.android.material.color.MaterialColors

object ThemeManager {

    /** The colour the context's theme gives [attr] (grey when the theme leaves it out). */
    @ColorInt
    fun getAttributeColor(context: Context, @AttrRes attr: Int): Int = MaterialColors.getColor(context, attr, Color.GRAY)
}
