package dk.pridenex.mitforloeb.modules.graph

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.HttpClientSingleton
import dk.pridenex.model.Graph
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class GraphFragment : AbstractFragment() {
    companion object {
        /**
         * Stores the graph type under the "graph_type" argument key, which the later lifecycle
         * methods read through requireArguments. A null type does not equal "KidneyGraph", so it
         * takes the local-record branch.
         */
        fun newInstance(graphType: String): GraphFragment {
            val fragment = GraphFragment()
            val bundle = Bundle()
            bundle.putString("graph_type", graphType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        requireActivity().title = "Nyregraf"
        if (requireArguments().getString("graph_type") == "KidneyGraph")
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        return inflater.inflate(R.layout.graph_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpWebView()
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun setUpWebView() {

        // JavaScript must be enabled for the chart scripts linked in html to run.
        requireView().findViewById<WebView>(R.id.graph_webview).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.graph_webview).settings.loadWithOverviewMode = true
        if (requireArguments().getString("graph_type") == "KidneyGraph") {
            showKindeyGraph()
        }
        else {
            val graphs = SugarRecord.find(
                Graph::class.java, "cpr = ? AND graph_type = ?",
                User.getCurrent().currentCpr, requireArguments().getString("graph_type")
            )
            // With no stored record the body is empty, so the page loads only its head scripts and
            // a white background.
            val h = html(if (graphs.any()) graphs.first().html else "")
            requireView().findViewById<WebView>(R.id.graph_webview)
                .loadDataWithBaseURL("file:///android_asset/", h, "text/html", "UTF-8", "")
        }
    }

    override fun onResume() {
        super.onResume()
        if (requireArguments().getString("graph_type") == "KidneyGraph")
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onPause() {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        super.onPause()
    }

    private fun showKindeyGraph(){
        // The endpoint is the patient group's apiUrl with "v13/kidney_graph" appended directly.
        val request = Request.Builder()
            .url(User.getCurrent().currentPatientGroup?.apiUrl + "v13/kidney_graph")
            .build()
        HttpClientSingleton.client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // A non-success status closes the response and loads nothing, so the WebView stays
                // as it was.
                if (!response.isSuccessful) {
                    response.close()
                    return
                }
                // The body is read here on OkHttp's callback thread, and only the WebView load is
                // posted to the UI thread. view?. skips the load if the fragment's view is gone by
                // the time the response arrives.
                val html = html(response.body()?.string())
                runOnUiThread{
                    view?.findViewById<WebView>(R.id.graph_webview)
                        ?.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "")
                }
                response.body()?.close()
            }

            override fun onFailure(call: Call, e: IOException) {
                // On a network failure a short Danish error message is shown inside the same page
                // wrapper.
                val html = html("<p>Grafen kunne ikke indlæses.</p>")
                runOnUiThread{
                    view?.findViewById<WebView>(R.id.graph_webview)
                        ?.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "")
                }
            }
        })

    }

    /**
     * Wraps a body fragment in a complete HTML page. Its relative script and stylesheet links
     * resolve through the asset base URL passed to loadDataWithBaseURL, and the string template
     * inserts a null input as the text "null".
     */
    fun html(input: String?): String {

        // we need to add the css styles inorder to show the highchart html correctly.
        return "   <!DOCTYPE HTML>\n" +
                "<html>\n" +
                "  <head>\n" +
                "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
                "    \n" +
                "    <style>\n" +
                "      html {\n" +
                "        background-color: #FFF;\n" +
                "      }\n" +
                "    </style>\n" +
                "    <link rel=\"stylesheet\" href=\"bootstrap.min.css\">" +
                "    <script type=\"text/javascript\" src=\"jquery.min.js\"></script>\n" +
                "    <script src=\"highstock.js\"></script>\n" +
                "    <script src=\"highchart_options.js\"></script>\n" +
                "</head>" +
                "<body>\n" +
                "$input" +
                "  </body>\n" +
                "</html>\n"

    }

}
