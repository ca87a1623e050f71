/*
 * Contract for a view that receives the blood-pressure chart page as HTML.
 */
package dk.pridenex.mitforloeb.modules.my_data.blood_pressure.graph

import com.hannesdorfmann.mosby.mvp.MvpView

interface BPGraphView : MvpView {

    /**
     * The fragment loads this into its script-enabled WebView, with the asset folder as base URL.
     */
    fun showContent(html: String)

}
