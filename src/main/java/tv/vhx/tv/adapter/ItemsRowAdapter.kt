package tv.vhx.tv.adapter

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.Presenter

/** The cards ([tv.vhx.tv.presenter.CardPresenter.CardItem]) of one leanback row. */
class ItemsRowAdapter(presenter: Presenter) : ArrayObjectAdapter(presenter)
