/*
 * Shows a symptom graph in a JavaScript-enabled WebView and fills it with the HTML that
 * GraphLoader hands back through onDoneLoading. The destroy_on_portrait argument sets the mode:
 * when false, onViewCreated and onResume lock the activity to landscape; when true, no lock is set
 * and turning the device to portrait pops this fragment off the back stack. onResume hides the
 * activity's navigation and onPause shows it again and releases the orientation request, so the
 * two must stay paired.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractFragment

class SymptomGraphFragment : AbstractFragment(), GraphLoader.GraphLoadedListener {

    companion object {
        /**
         * The default of false gives the landscape-locked mode.
         */
        fun newInstance(destroyOnPortrait: Boolean = false): SymptomGraphFragment {
            val fragment = SymptomGraphFragment()
            val args = Bundle()
            args.putBoolean("destroy_on_portrait", destroyOnPortrait)
            fragment.arguments = args
            return fragment
        }
    }

    private var destroyOnPortrait = false
    private lateinit var webView: WebView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity!!.title = "Graf over symptomer"
        // Read here so the field is set before onViewCreated, onResume and onConfigurationChanged
        // use it.
        destroyOnPortrait = arguments!!.getBoolean("destroy_on_portrait", false)

        return inflater.inflate(R.layout.patient_reported_symptom_graph, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        webView = view.findViewById(R.id.webview_graph)
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true

        // Loading starts only after webView is assigned, because onDoneLoading uses the lateinit
        // field.
        GraphLoader().loadData(this)

        if(!destroyOnPortrait)
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onDoneLoading(html: String) {
        // The load goes through runOnUiThread, so the WebView is touched from the UI thread
        // whichever thread the loader calls back on.
        runOnUiThread {
            // With the asset folder as base URL, relative paths inside the HTML resolve to files
            // bundled in the app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "")
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).hideNavigation()
        if(!destroyOnPortrait)
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onPause() {
        super.onPause()
        (activity as MainActivity).showNavigation(false)
        // Reset in both modes, so the next screen is not held in landscape.
        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && destroyOnPortrait) {
            activity!!.supportFragmentManager.popBackStackImmediate()
        }
    }
}
