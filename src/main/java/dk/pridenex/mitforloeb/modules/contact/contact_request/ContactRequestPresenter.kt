/*
 * Reads the stored contact requests for the current patient group code and CPR and pushes them to
 * the view, decides whether the add button is shown, and builds the dialog for a new request. The
 * add button depends on those same stored requests, so both are refreshed together after the
 * dialog's OK.
 */
package dk.pridenex.mitforloeb.modules.contact.contact_request

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.model.ContactRequest
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord
import java.util.Date

class ContactRequestPresenter : MvpBasePresenter<ContactRequestView>() {

    /**
     * Does nothing while no view is attached.
     */
    fun loadContent() {
        if (isViewAttached) {
            view?.showContent(getRequestList())
        }
    }

    /**
     * Shown only when the user has a course and every request has an answeredAt; e.g. answered,
     * answered, unanswered shows it, then hides it at the third. An empty list leaves it shown.
     */
    fun updateStateOfAddButton() {
        if (isViewAttached) {
            if (User.Factory.getCurrent().hasCourse()) {
                val requests = getRequestList()

                view?.showAddRequestButton(true)
                // Hide the button while a request is still unanswered
                for (contactRequest: ContactRequest in requests) {
                    if (contactRequest.answeredAt == null) {
                        view?.showAddRequestButton(false)
                        return
                    }
                }
            } else {
                view?.showAddRequestButton(false)
            }
        }
    }

    private fun getRequestList() : MutableList<ContactRequest>
    {
        // Placeholders are bound in order: group code, then CPR.
        return SugarRecord.find(ContactRequest::class.java,
            "patient_group_code = ? and cpr = ?",
            User.Factory.getCurrent().currentPatientGroupCode, User.Factory.getCurrent().currentCpr)
    }

    fun showNewRequestDialog(context: Context) {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.contact_dialog_new_contact_request)
        dialog.setTitle("Anmod om opringning")

        val tlnInputField = dialog.findViewById<EditText>(R.id.dialog_new_contact_request_edittext_number)
        val okBtn = dialog.findViewById<Button>(R.id.dialog_new_contact_request_button_ok)

        val cancelBtn = dialog.findViewById<Button>(R.id.dialog_new_contact_request_button_cancel)

        tlnInputField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Enabled only at exactly 8 characters: 1234567 or 123456789 disables it, 12345678
                // enables it.
                okBtn.isEnabled = s?.length == 8
            }
        })

        DeviceUtil.showKeyboard(context, tlnInputField)
        okBtn.setOnClickListener {
            val tlnNumber = tlnInputField.text.toString()
            // A new request starts unanswered, with sentAt set to now; makeDirty is called on it
            // before the list and button state are re-read.
            val contactRequest = ContactRequest()
            contactRequest.patientGroupCode = User.Factory.getCurrent().currentPatientGroupCode
            contactRequest.cpr = User.Factory.getCurrent().currentCpr
            contactRequest.telephone = tlnNumber
            contactRequest.sentAt = Date()
            contactRequest.answeredAt = null
            contactRequest.makeDirty()

            if (isViewAttached) {
                view?.showContent(getRequestList())
            }
            updateStateOfAddButton()
            dialog.dismiss()
        }

        cancelBtn.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }
}
