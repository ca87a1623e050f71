/*
 * Drives the single course application form. It fills in the applicant's CPR and the form title,
 * and keeps the due date the date picker reports. On send it copies that date into the family,
 * pushes a validity flag for each field to the view, and opens an overview dialog when the form
 * passes. It also opens the comment, info and consent dialogs. A date must be picked before
 * sending, or the due date is flagged invalid.
 */
package dk.pridenex.mitforloeb.modules.courses.application.single_application

import android.app.AlertDialog
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.modules.courses.application.dialogs.CourseApplicationOverviewDialog
import dk.pridenex.mitforloeb.util.DatePicker
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.mitforloeb.util.OnDateSelectedListener
import dk.pridenex.model.EducationCourseTemplate
import dk.pridenex.model.EducationFamily
import dk.pridenex.model.User
import java.text.SimpleDateFormat
import java.util.Date

class CourseApplicationPresenter : MvpBasePresenter<CourseApplicationView>(), OnDateSelectedListener {

    /**
     * Null until onDateSelected stores a pick. sendApplication copies it into the family, so a
     * date that was never picked reaches validation as null.
     */
    private var dueDate: Date? = null

    fun loadContent(applicant: String, course: EducationCourseTemplate?) {
        // Only the CPR prefill and the status check wait for an attached view. The title below
        // goes through the null-safe view and is simply dropped when no view is attached.
        if (isViewAttached) {
            // The applicant text is matched ignoring case. Any value other than these two prefills
            // no CPR. Both branches pass the same current user's CPR.
            when {
                applicant.equals("pregnant", ignoreCase = true) -> view?.showPregnantCpr(User.current.currentCpr)
                applicant.equals("partner", ignoreCase = true) -> view?.showPartnerCpr(User.current.currentCpr)
            }

            checkLatestApplicationStatus()
        }

        // The disclaimer is set only when a course is given; without one, only the generic title
        // is shown.
        course?.let {
            view?.showApplicationTitle("Tilmeldingsblanket til ${it.title}")
            view?.showApplicationDisclaimer("Vi forventer at svare indenfor: ${it.disclaimer} dage")
        } ?: run {
            view?.showApplicationTitle("Tilmeldingsblanket")
        }

    }

    private fun checkLatestApplicationStatus() {
        // The request card is hidden when the handled flag of a newly constructed EducationFamily
        // is false.
        if (!EducationFamily().isLatestApplicationHandled) {
            view?.hideRequestCardView()
        }
    }

    fun sendApplication(activity: FragmentActivity, family: EducationFamily) {
        family.dueDate = dueDate
        // The || short-circuits. If the pregnant fields pass, validatePartner never runs and the
        // partner fields keep whatever flags they already had. The overview opens when either set
        // is valid.
        if (validatePregnant(family) || validatePartner(family)) {
            val fragment = CourseApplicationOverviewDialog.newInstance(family, 0)
            val fragmentManager = activity.supportFragmentManager
            fragment.show(fragmentManager, "ApplicationOverview")
            DeviceUtil.hideKeyboard(activity)
        }
    }

    /**
     * Sets one flag per pregnant field on the view. The result comes from the family's own
     * isPregnantValid, not from the flags set here.
     */
    private fun validatePregnant(family: EducationFamily): Boolean {
        view?.setValidDueDate(family.dueDate != null)
        view?.setValidPregnantCpr(family.validateCPR(family.pregnantCpr))
        view?.setValidPregnantEmail(family.validateEmail(family.pregnantEmail))
        view?.setValidPregnantPhoneNumber(family.validatePhone(family.pregnantPhone))

        return family.isPregnantValid
    }

    /**
     * Follows the same pattern for the partner fields, and sets the due date flag again with the
     * same value.
     */
    private fun validatePartner(family: EducationFamily): Boolean {
        view?.setValidDueDate(family.dueDate != null)
        view?.setValidPartnerEmail(family.validateEmail(family.partnerEmail))
        view?.setValidPartnerPhoneNumber(family.validatePhone(family.partnerPhone))
        view?.setValidPartnerCpr(family.validateCPR(family.partnerCpr))

        return family.isPartnerValid
    }

    fun showCommentDialog(activity: FragmentActivity) {
        val builder = AlertDialog.Builder(activity)
        val dialogView = activity.layoutInflater.inflate(R.layout.courses_dialog_request_comment, null)
        builder.setView(dialogView)
        // The comment is read from the inflated layout only when OK is pressed. Cancelling
        // discards the typed text and leaves the view's comment unchanged.
        builder.setPositiveButton("OK") { dialog, id ->
            view?.showComment(dialogView.findViewById<EditText>(R.id.edtRequestComment).getText().toString())
        }
        builder.setNegativeButton("Annuller") { dialog, id -> dialog.cancel() }
        builder.show()
    }

    fun showInfoDialog(activity: FragmentActivity) {
        val builder = AlertDialog.Builder(activity)
        val layoutInflater = activity.layoutInflater
        builder.setView(layoutInflater.inflate(R.layout.courses_dialog_request_info, null))
        // The OK handler is empty, so the button only closes the dialog.
        builder.setPositiveButton("OK") { dialog, id -> }
        builder.create()
        builder.show()
    }

    fun showConsentInfoDialog(activity: FragmentActivity) {
        val builder = AlertDialog.Builder(activity)
        val layoutInflater = activity.layoutInflater
        builder.setView(layoutInflater.inflate(R.layout.courses_dialog_consent_request_info, null))
        builder.setPositiveButton("OK") { dialog, id -> }
        builder.create()
        builder.show()
    }

    fun showDatePicker(activity: FragmentActivity) {
        val picker = DatePicker()
        // The presenter itself receives the chosen date through onDateSelected.
        picker.setOnDateSelectedListener(this)
        picker.showDatePicker(activity)
    }

    private fun showDueDate(dueDate: Date) {
        this.dueDate = dueDate
        view?.showDueDate(dateFormatter(dueDate))
    }

    /**
     * "dd-M-yyyy" pads the day to two digits but not the month. Day 5 of month 3 becomes "05-3-"
     * followed by the four-digit year. A new formatter is built on each call.
     */
    private fun dateFormatter(date: Date): String {
        val simpleDateFormat = SimpleDateFormat("dd-M-yyyy")

        return simpleDateFormat.format(date)
    }

    /**
     * Each pick replaces any earlier date, and the date is stored before the view shows it.
     */
    override fun onDateSelected(selectedDate: Date) {
        showDueDate(selectedDate)
    }
}
