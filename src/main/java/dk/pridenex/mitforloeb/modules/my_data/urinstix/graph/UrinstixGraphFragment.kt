/*
 * Shows the current user's urinstix chart in a WebView. Once the view exists, it turns on
 * JavaScript and asks the presenter to load content. The presenter calls back showContent with a
 * complete HTML page.
 */
package dk.pridenex.mitforloeb.modules.my_data.urinstix.graph

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractMvpFragment

class UrinstixGraphFragment : AbstractMvpFragment<UrinstixGraphView, UrinstixGraphPresenter>(), UrinstixGraphView {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.my_data_fragment_measurement_graph_urinstix, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val webView = requireView().findViewById<WebView>(R.id.webViewUrinstix)

        // JavaScript must be on before the page arrives, because the chart is drawn only by the
        // page's scripts.
        webView.getSettings().setJavaScriptEnabled(true)
        presenter.loadContent()
    }

    override fun createPresenter(): UrinstixGraphPresenter {
        return UrinstixGraphPresenter()
    }

    override fun showContent(html: String) {
        val view = requireView().findViewById<WebView>(R.id.webViewUrinstix)
        // The asset folder is the base URL, so the relative script sources in the page, such as
        // highstock.js, load from the app's assets.
        view.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "")
    }
}
