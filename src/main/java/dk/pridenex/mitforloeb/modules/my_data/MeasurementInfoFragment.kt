/*
 * Shows a measurement's HTML info text in a WebView. newInstance stores the text in the arguments
 * bundle, and onCreateView reads it back after inflating the layout, so the text survives the
 * fragment being recreated.
 */
package dk.pridenex.mitforloeb.modules.my_data

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.fragment.app.Fragment

import dk.pridenex.mitforloeb.R

class MeasurementInfoFragment : Fragment() {
    private var infoWebView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.my_data_fragment_info_of_measurement, container, false)
        infoWebView = view.findViewById<WebView>(R.id.infoOfMeasurementWebView)
        // The arguments are required, so the fragment has to be created through newInstance; a
        // null info string is passed on as is.
        val info = arguments!!.getString(TAG_INFO)
        setUpWebView(info)
        return view
    }

    private fun setUpWebView(info: String?) {
        // With a null base URL the text is rendered as HTML in UTF-8, and relative links have
        // nothing to resolve against.
        infoWebView!!.loadDataWithBaseURL(null, info, "text/html", "utf-8", null)
    }

    companion object {
        private const val TAG_INFO = "info"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.

         * @return A new instance of fragment MeasurementInfoFragment.
         */
        fun newInstance(info: String?): MeasurementInfoFragment {
            // The text goes into the arguments bundle rather than a constructor, because Android
            // rebuilds fragments through the no-argument constructor.
            val fragment = MeasurementInfoFragment()
            val args = Bundle()
            args.putString(TAG_INFO, info)
            fragment.arguments = args
            return fragment
        }
    }
}
