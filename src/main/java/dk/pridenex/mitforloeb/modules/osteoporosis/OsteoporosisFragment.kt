/*
 * Hosts the osteoporosis screen: a ViewPager with sliding tabs over the three pages from
 * OsteoporosisPagerAdapter, plus an info menu item. The info item opens a dialog that renders HTML
 * stored in shared preferences. The adapter is created in onCreateView and attached in
 * onViewCreated, once the layout holding the pager exists.
 */
package dk.pridenex.mitforloeb.modules.osteoporosis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager

import com.nispok.views.SlidingTabLayout

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractFragment

class OsteoporosisFragment : AbstractFragment() {

    private var pagerAdapter: OsteoporosisPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity!!.setTitle("Osteoporose")

        // Uses childFragmentManager so the page fragments are nested under this fragment; a new
        // adapter is made each time the view is created.
        pagerAdapter = OsteoporosisPagerAdapter(childFragmentManager)

        return inflater.inflate(R.layout.osteoporosis_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this, onCreateOptionsMenu is not called and the info item never appears.
        setHasOptionsMenu(true)

        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        // Tabs share the strip width equally.
        requireView().findViewById<SlidingTabLayout>(R.id.slidingTabs).setDistributeEvenly(true)
        requireView().findViewById<SlidingTabLayout>(R.id.slidingTabs).setViewPager(requireView().findViewById(R.id.viewPager))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_info, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The item id is not checked: every selection opens the information dialog and is reported
        // as handled.
        super.onOptionsItemSelected(item)
        val builder = AlertDialog.Builder(activity!!)

        val webView = WebView(activity)

        // The stored text is loaded as UTF-8 HTML with no base URL, so it cannot resolve relative
        // links or assets.
        webView.loadDataWithBaseURL(null, SharedPreferencesManager.get().osteoporosisInformation, "text/html; charset=utf-8", "UTF-8", null)

        with(builder) {
            setTitle("Information")
            setView(webView)
            setNegativeButton("Ok") { dialog, _ -> dialog.dismiss() }
            // show() builds and displays the dialog itself.
            create()
            show()
        }

        return true
    }
}
