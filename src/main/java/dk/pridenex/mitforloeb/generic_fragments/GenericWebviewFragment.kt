/*
 * Shows a titled web page in a fragment. newInstance stores the title and URL in the arguments
 * bundle, and onViewCreated reads them back, sets the activity title and loads the URL in a
 * WebView with JavaScript enabled.
 */
package dk.pridenex.mitforloeb.generic_fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractFragment

class GenericWebviewFragment : AbstractFragment() {

    companion object {
        const val TAG = "generic_web_view"

        private const val TITLE = "title"
        private const val URL = "url"

        /**
         * The values go in the arguments Bundle rather than in fields, so they are kept when the
         * system recreates the fragment. Create the fragment through this method, because
         * onViewCreated calls requireArguments and fails if no arguments were set.
         */
        fun newInstance(title: String, url: String): GenericWebviewFragment {
            val generic_webview : GenericWebviewFragment = GenericWebviewFragment()
            val args : Bundle = Bundle()

            args.putString(TITLE, title)
            args.putString(URL, url)

            generic_webview.arguments = args

            return generic_webview;
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.generic_webview,
            container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var title = requireArguments().getString(TITLE)

        requireActivity().setTitle(title)

        var url = requireArguments().getString(URL)

        var web_view: WebView = view.findViewById<WebView>(R.id.generic_webview)

        web_view.settings.javaScriptEnabled = true // enable javascript

        web_view.loadUrl(url)
    }

}
