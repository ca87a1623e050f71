/*
 * Contract through which the chart presenter hands the view its HTML page and base URL.
 */
package dk.pridenex.mitforloeb.modules.osteoporosis.chart

import com.hannesdorfmann.mosby.mvp.MvpView

interface OsteoporosisChartView: MvpView {
    fun showContent(baseUrl: String, content: String)
}
