package dk.pridenex.mitforloeb.modules.my_data.blood_pressure.graph

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractMvpFragment

class BPGraphFragment : AbstractMvpFragment<BPGraphView, BPGraphPresenter>(), BPGraphView {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.my_data_fragment_measurement_graph_bloodpressure, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The chart is drawn by script in the page.
        requireView().findViewById<WebView>(R.id.webViewBloodPressure).settings.javaScriptEnabled = true
        presenter.loadContent()
    }

    override fun createPresenter(): BPGraphPresenter {
        return BPGraphPresenter()
    }

    override fun showContent(html: String) {
        // The asset folder as base URL lets the page load its chart scripts from the app's assets.
        requireView().findViewById<WebView>(R.id.webViewBloodPressure)
                .loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "")
    }
}
