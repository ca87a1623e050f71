/*
 * Screen contract the graph presenter fills: three date labels and chart HTML.
 */
package dk.pridenex.mitforloeb.modules.my_data.single_value_data.graph

import com.hannesdorfmann.mosby.mvp.MvpView

interface SVDGraphView : MvpView {

    fun showDate(prevDate: String, date: String, nextDate: String)

    fun showContent(html: String)
}
