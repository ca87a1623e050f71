/*
 * Shows the form for inviting a relative by CPR number and passes the user's actions to
 * RelativeInvitationPresenter. Once the view exists, it wires the done and delete buttons and asks
 * the presenter to load content. The presenter then calls back into setUpGroupSpinner,
 * setGroupSpinnerSelected and showDialog. The adapter field is set only in setUpGroupSpinner, so
 * setGroupSpinnerSelected must come after it.
 */
package dk.pridenex.mitforloeb.modules.relatives.new_invitation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractMvpFragment

import kotlinx.android.synthetic.main.relative_create.*

class RelativeInvitationFragment : AbstractMvpFragment<RelativeInvitationView, RelativeInvitationPresenter>(), RelativeInvitationView, View.OnClickListener {

    // Null until setUpGroupSpinner runs; setGroupSpinnerSelected dereferences it with !!.
    private var groupAdapter: ArrayAdapter<String>? = null

    override fun showDialog(dialog: AlertDialog) {
        dialog.show()
    }

    override fun createPresenter(): RelativeInvitationPresenter {
        return RelativeInvitationPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.relative_create, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.setTitle("Invitation til pårørende")

        imgRelativeDone.setOnClickListener(this)
        imgRelativeDelete.setOnClickListener(this)

        // Runs after the click listeners are set, because loadContent immediately calls back into
        // this view to fill the spinner and show the info dialog.
        presenter.loadContent(activity!!)


    }

    override fun setUpGroupSpinner(groupValue: List<String>) {
        groupAdapter = ArrayAdapter(activity!!,
                R.layout.right_aligned_spinner_item, groupValue)
        relativeGroupTxt.text = "Forløb"
        relativeGroupSpinner.adapter = groupAdapter
    }

    override fun setGroupSpinnerSelected(selected: String) {
        // Looks up the position by text, so if two relations share a label the first one wins.
        val spinnerPosition = groupAdapter!!.getPosition(selected)
        relativeGroupSpinner.setSelection(spinnerPosition)
    }

    override fun onClick(v: View?) {
        if (v == imgRelativeDone) {
            val relativeCPR = relative_cpr.text.toString()
            // Sends the index, not the text. The presenter uses it to index its relation list,
            // which works because the spinner entries were built in that list's order.
            val selected = relativeGroupSpinner.selectedItemPosition
            presenter.saveRelativeInvitation(relativeCPR, selected)
        } else if (v == imgRelativeDelete) {
            presenter.deleteRelativeInvitation()
        }
    }
}
