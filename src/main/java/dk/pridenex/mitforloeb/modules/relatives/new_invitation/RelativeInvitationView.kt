/*
 * Callbacks the presenter uses to fill the relation spinner, preselect an entry and show a dialog.
 */
package dk.pridenex.mitforloeb.modules.relatives.new_invitation

import androidx.appcompat.app.AlertDialog

import com.hannesdorfmann.mosby.mvp.MvpView

interface RelativeInvitationView : MvpView {
    fun setUpGroupSpinner(groupValue: List<String>)
    fun setGroupSpinnerSelected(selected: String)
    fun showDialog(dialog: AlertDialog)
}
