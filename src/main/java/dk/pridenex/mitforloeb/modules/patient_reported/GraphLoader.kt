/*
 * Fetches symptom graph markup for the current user's patient group over HTTP and hands a complete
 * HTML page to a listener. loadData builds the URL from the group's apiUrl and the user's session
 * key and queues the call on the shared client. On a response, the body is wrapped in a page that
 * links a stylesheet and chart scripts by relative paths. The listener is called once per load,
 * with either that page or an error page, on OkHttp's callback thread rather than the main thread.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import dk.pridenex.mitforloeb.util.HttpClientSingleton
import dk.pridenex.model.User

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

import java.io.IOException

class GraphLoader {

    interface GraphLoadedListener {
        fun onDoneLoading(html: String)
    }

    /**
     * Fetches the symptom graph markup from the server and wraps it in an HTML page
     */
    fun loadData(listener: GraphLoadedListener) {
        val request = Request.Builder().url(
            "${User.getCurrent().getCurrentPatientGroup()?.apiUrl}v17/symptom_templates/graph?session_key=${
                User.getCurrent().sessionKey
            }"
        ).build()
        HttpClientSingleton.client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // The response body is read with string() while the page is built and is inserted
                // as is, whatever the status code.
                val html = "<!DOCTYPE HTML>\n" +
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
                        "  </head>" +
                        "  <body>\n" +
                        "${response.body()?.string()}" +
                        "  </body>\n" +
                        "</html>"
                listener.onDoneLoading(html)
                response.body()?.close()
            }

            // On a network failure the listener is called with a short error page.
            override fun onFailure(call: Call, e: IOException) {
                listener.onDoneLoading(
                    "<!DOCTYPE HTML>\n<html>\n  <body>\n    <p>The graph could not be loaded.</p>\n  </body>\n</html>"
                )
            }
        })

    }

}
