/*
 * Lets the presenter hand the fragment the list of scans to display.
 */
package dk.pridenex.mitforloeb.modules.osteoporosis.dxa_scans

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.DXAScanning

interface DXAScansView : MvpView {

    fun showContent(list: List<DXAScanning>)

}
