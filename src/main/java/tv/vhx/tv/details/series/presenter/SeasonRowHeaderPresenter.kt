package tv.vhx.tv.details.series.presenter

import androidx.leanback.widget.RowHeaderPresenter

/** Shows a season's header: its title. */
class SeasonRowHeaderPresenter : RowHeaderPresenter()
