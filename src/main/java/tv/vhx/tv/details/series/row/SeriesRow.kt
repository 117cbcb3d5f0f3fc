package tv.vhx.tv.details.series.row

import androidx.leanback.widget.Row
import tv.vhx.api.models.collection.Collection

/** A series on its TV details: the seasons browser opens on it. */
class SeriesRow(val series: Collection) : Row()
