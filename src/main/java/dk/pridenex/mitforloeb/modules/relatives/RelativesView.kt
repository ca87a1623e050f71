/*
 * Contract the presenter drives: render the sectioned relatives list and display dialogs already
 * built.
 */
package dk.pridenex.mitforloeb.modules.relatives

import androidx.appcompat.app.AlertDialog

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.IRelative

interface RelativesView : MvpView {

    fun showContent(relativesList: List<IRelative>)
    fun showDialog(dialog: AlertDialog)
}
