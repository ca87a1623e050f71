/*
 * Shows a graph of single-value measurements in a WebView, filled with HTML that SVDGraphPresenter
 * hands back through showContent. The title and measurement type come from the arguments set in
 * newInstance, and both must be present, since onViewCreated asserts them non-null. Only the
 * BloodSugar type gets the date bar, whose buttons step to another day, pick a day or show
 * everything through the presenter. The presenter reports the three date labels back through
 * showDate.
 */
package dk.pridenex.mitforloeb.modules.my_data.single_value_data.graph

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.cardview.widget.CardView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractMvpFragment

class SVDGraphFragment : AbstractMvpFragment<SVDGraphView, SVDGraphPresenter>(), SVDGraphView, View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.my_data_fragment_measurement_graph_singlevalue, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The match ignores case, so "bloodsugar" also keeps the date bar. Any other type hides
        // the whole card and leaves its buttons without listeners.
        if (!requireArguments().getString(MEASUREMENT_TITLE).equals("BloodSugar", ignoreCase = true)) {
            requireView().findViewById<CardView>(R.id.bloodSugarSelectDate).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.bloodSugarPrevDate).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.bloodSugarSelectedDate).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.bloodSugarNextDate).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.bloodSugarShowAll).setOnClickListener(this)
        }

        val graphWebView: WebView = requireView().findViewById(R.id.graphWebView)
        val webSettings: WebSettings = graphWebView.settings
        // JavaScript is switched on so the graph page's scripts can run when showContent loads it.
        webSettings.javaScriptEnabled = true

        requireView().findViewById<TextView>(R.id.measurement_graph_title).text = requireArguments().getString(TITLE)

        presenter.loadContent(requireActivity(), requireArguments().getString(TITLE)!!, requireArguments().getString(MEASUREMENT_TITLE)!!)
    }

    override fun createPresenter(): SVDGraphPresenter {
        return SVDGraphPresenter()
    }

    override fun showContent(html: String) {
        // The app's asset folder is the base URL, so relative paths in the HTML resolve to files
        // bundled with the app.
        requireView().findViewById<WebView>(R.id.graphWebView).loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "")
    }

    override fun showDate(prevDate: String, date: String, nextDate: String) {
        requireView().findViewById<TextView>(R.id.bloodSugarPrevDate).text = prevDate
        requireView().findViewById<TextView>(R.id.bloodSugarSelectedDate).text = date
        requireView().findViewById<TextView>(R.id.bloodSugarNextDate).text = nextDate
    }

    /**
     * Clicks are told apart by comparing with views looked up by id, and the four date views only
     * get this listener for BloodSugar.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<TextView>(R.id.bloodSugarPrevDate) -> presenter.previousDate()
            requireView().findViewById<TextView>(R.id.bloodSugarSelectedDate) -> presenter.selectDate()
            requireView().findViewById<TextView>(R.id.bloodSugarNextDate) -> presenter.nextDate()
            requireView().findViewById<TextView>(R.id.bloodSugarShowAll) -> presenter.showAll()
        }
    }

    companion object {

        private const val TITLE = "title"
        private const val MEASUREMENT_TITLE = "measurement_title"

        fun newInstance(title: String, measurementTitle: String): SVDGraphFragment {
            val fragment = SVDGraphFragment()

            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(MEASUREMENT_TITLE, measurementTitle)

            fragment.arguments = args
            return fragment
        }
    }
}
