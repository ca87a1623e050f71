/*
 * Lets the urinstix graph presenter hand a complete HTML page to its view.
 */
package dk.pridenex.mitforloeb.modules.my_data.urinstix.graph

import com.hannesdorfmann.mosby.mvp.MvpView

interface UrinstixGraphView : MvpView{

    fun showContent(html: String)

}
