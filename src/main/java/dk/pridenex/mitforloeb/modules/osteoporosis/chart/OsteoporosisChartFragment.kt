/*
 * Shows one DXA chart in a WebView. newInstance stores the chart type in the arguments bundle, and
 * onViewCreated passes it to the presenter. The presenter answers through showContent with the
 * page HTML and a base URL.
 */
package dk.pridenex.mitforloeb.modules.osteoporosis.chart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractMvpFragment

class OsteoporosisChartFragment : AbstractMvpFragment<OsteoporosisChartView, OsteoporosisChartPresenter>(), OsteoporosisChartView {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.osteoporosis_chart_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments and the type key must be present; a fragment created without newInstance
        // throws here.
        presenter.loadContent(arguments!!.getString(TYPE)!!)
    }

    override fun createPresenter(): OsteoporosisChartPresenter {
        return OsteoporosisChartPresenter()
    }

    override fun showContent(baseUrl: String, content: String) {
        // JavaScript must be on because the page draws the chart with scripts.
        requireView().findViewById<WebView>(R.id.dxa_graph).settings.javaScriptEnabled = true
        // The base URL lets the page's relative script sources resolve.
        requireView().findViewById<WebView>(R.id.dxa_graph).loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null)
    }

    companion object {
        /**
         * Bundle key for the chart type, "hip" or "back" in the pager.
         */
        private const val TYPE = "type"

        fun newInstance(type: String): OsteoporosisChartFragment {
            val fragment = OsteoporosisChartFragment()
            val arguments = Bundle()
            arguments.putString(TYPE, type)

            fragment.arguments = arguments

            return fragment
        }
    }


}
