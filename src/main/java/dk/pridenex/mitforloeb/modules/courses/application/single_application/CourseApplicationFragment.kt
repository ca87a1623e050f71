/*
 * Shows a course application form for a pregnant applicant and an optional partner, fills it from
 * a presenter and hands the entered data back to that presenter. newInstance packs the course
 * template and an applicant string into the fragment arguments. onViewCreated reads them, keeps
 * the course's server ID, wires every clickable control to this fragment and then asks the
 * presenter to load content. The presenter answers through the show and setValid callbacks.
 * onClick dispatches each tap, and the send button builds an EducationFamily from the current
 * field values.
 */
package dk.pridenex.mitforloeb.modules.courses.application.single_application

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.android.material.textfield.TextInputLayout

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.EducationCourseTemplate
import dk.pridenex.model.EducationFamily
import dk.pridenex.model.User

import java.io.Serializable
import java.util.Date

/**
 * Acts as the passive view of the MVP pair: it holds no form state of its own beyond
 * courseTemplateID, so what is sent is whatever the widgets show at click time.
 */
class CourseApplicationFragment : AbstractMvpFragment<CourseApplicationView, CourseApplicationPresenter>(), CourseApplicationView, View.OnClickListener, Serializable {

    companion object {

        private const val TAG_EDUCATION_COURSE = "course_template"
        private const val TAG_APPLICANT = "applicant"

        /**
         * Danish error texts, shown directly as TextInputLayout errors by the setValid callbacks
         * below.
         */
        private const val INVALID_CPR = "Ikke et gyldigt CPR nr."
        private const val INVALID_EMAIL = "Ikke en gyldig emailadresse"
        private const val INVALID_PHONE_NUMBER = "Ikke et gyldigt telefon nr"
        private const val INVALID_DUE_DATE = "Du skal angive en terminsdato"

        /**
         * The course goes in with putSerializable and comes back out with a cast in onViewCreated,
         * so both keys must stay in step with the reads there.
         */
        fun newInstance(course: EducationCourseTemplate, applicant: String): CourseApplicationFragment {
            val fragment = CourseApplicationFragment()
            val args = Bundle()
            args.putSerializable(TAG_EDUCATION_COURSE, course)
            args.putString(TAG_APPLICANT, applicant)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Null until onViewCreated copies the course's serverID; onClick reads it when the application
     * is sent.
     */
    private var courseTemplateID: Long? = null

    override fun createPresenter(): CourseApplicationPresenter = CourseApplicationPresenter()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.courses_fragment_application, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both arguments are required: the !! here and at the loadContent call throw if the
        // fragment was not built through newInstance.
        val applicant = arguments!!.getString(TAG_APPLICANT)

        // Because the field cannot take focus, the first tap fires onClick straight away, which
        // opens the presenter's date picker instead of editing text.
        requireView().findViewById<TextInputLayout>(R.id.dueDateWrapper).editText?.setOnClickListener(this)

        //Make soft keyboard not show up; the field reacts to clicks only
        requireView().findViewById<TextInputLayout>(R.id.dueDateWrapper).editText?.isFocusable = false
        requireView().findViewById<TextInputLayout>(R.id.dueDateWrapper).editText?.isClickable = true

        requireView().findViewById<Button>(R.id.btnSendRequest).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnAddPartner).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnComment).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnHidePartner).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.requestInfo).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.pregnantRequestInfo).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.partnerRequestInfo).setOnClickListener(this)

        val course = arguments!!.getSerializable(TAG_EDUCATION_COURSE) as EducationCourseTemplate
        this.courseTemplateID = course.serverID

        // Called last so that every listener is already set when the presenter starts calling back
        // into the view.
        presenter.loadContent(applicant!!, arguments!!.getSerializable(TAG_EDUCATION_COURSE) as EducationCourseTemplate)
    }

    override fun hideRequestCardView() {
        requireView().findViewById<CardView>(R.id.requestCardView).visibility = View.GONE
    }

    override fun showApplicationTitle(title: String) {
        requireView().findViewById<TextView>(R.id.applicationTitle).text = title
    }

    override fun showApplicationDisclaimer(disclaimer: String) {
        requireView().findViewById<TextView>(R.id.applicationDisclaimer).text = disclaimer
    }

    override fun showDueDate(dueDate: String) {
        requireView().findViewById<EditText>(R.id.edtDueDate).setText(dueDate)
    }

    /**
     * Each setValid callback follows this pattern: false shows the matching error text on the
     * wrapper, and true sets the error to null so an earlier error disappears once the input
     * passes.
     */
    override fun setValidDueDate(valid: Boolean) {
        if(!valid)
            requireView().findViewById<TextInputLayout>(R.id.dueDateWrapper).error = INVALID_DUE_DATE
        else
            requireView().findViewById<TextInputLayout>(R.id.dueDateWrapper).error = null
    }

    /**
     * The CPR comes from the presenter and the field is disabled, so the user cannot change the
     * value that is later sent.
     */
    override fun showPregnantCpr(cpr: String) {
        requireView().findViewById<EditText>(R.id.edtPregnantCpr).setText(cpr)
        requireView().findViewById<EditText>(R.id.edtPregnantCpr).isEnabled = false
    }

    override fun setValidPregnantCpr(valid: Boolean) {
        if (!valid)
            requireView().findViewById<TextInputLayout>(R.id.pregnantCprWrapper).error = INVALID_CPR
        else
            requireView().findViewById<TextInputLayout>(R.id.pregnantCprWrapper).error = null
    }

    override fun showPregnantEmail(email: String) {
        requireView().findViewById<EditText>(R.id.pregnantEmail).setText(email)
    }

    override fun setValidPregnantEmail(valid: Boolean) {
        if (!valid)
            requireView().findViewById<TextInputLayout>(R.id.emailWrapper).error = INVALID_EMAIL
        else
            requireView().findViewById<TextInputLayout>(R.id.emailWrapper).error = null
    }

    override fun showPregnantPhoneNumber(phoneNumber: String?) {
        requireView().findViewById<EditText>(R.id.pregnantPhoneNumber).setText(phoneNumber)
    }

    override fun setValidPregnantPhoneNumber(valid: Boolean) {
        if (!valid)
            requireView().findViewById<TextInputLayout>(R.id.phoneWrapper).error = INVALID_PHONE_NUMBER
        else
            requireView().findViewById<TextInputLayout>(R.id.phoneWrapper).error = null
    }

    override fun setPregnantConsentChecked(checked: Boolean) {
        requireView().findViewById<CheckBox>(R.id.pregnantCheckbox).isChecked = checked
    }

    /**
     * A partner CPR from the presenter forces the partner section open and removes the hide
     * button. The partner block therefore stays visible and is always included on send.
     */
    override fun showPartnerCpr(cpr: String) {
        val edtPartnerCprNr = requireView().findViewById<EditText>(R.id.partnerCpr)
        edtPartnerCprNr.setText(cpr)
        edtPartnerCprNr.isEnabled = false
        animatePartnerLayout()
        requireView().findViewById<Button>(R.id.btnHidePartner).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.applicationInformation).text = "Indtast din og morens/gravides oplysninger"
    }

    override fun setValidPartnerCpr(valid: Boolean) {
        if (!valid)
            requireView().findViewById<TextInputLayout>(R.id.partnerCprWrapper).error = INVALID_CPR
        else
            requireView().findViewById<TextInputLayout>(R.id.partnerCprWrapper).error = null
    }

    override fun showPartnerEmail(email: String) {
        requireView().findViewById<EditText>(R.id.partnerEmail).setText(email)
    }

    override fun setValidPartnerEmail(valid: Boolean) {
        if (!valid)
            requireView().findViewById<TextInputLayout>(R.id.partnerEmailWrapper).error = INVALID_EMAIL
        else
            requireView().findViewById<TextInputLayout>(R.id.partnerEmailWrapper).error = null
    }

    override fun showPartnerPhoneNumber(phoneNumber: String?) {
        requireView().findViewById<EditText>(R.id.partnerPhoneNumber).setText(phoneNumber)
    }

    override fun setValidPartnerPhoneNumber(valid: Boolean) {
        if (!valid)
            requireView().findViewById<TextInputLayout>(R.id.partnerPhoneWrapper).error = INVALID_PHONE_NUMBER
        else
            requireView().findViewById<TextInputLayout>(R.id.partnerPhoneWrapper).error = null
    }

    override fun setPartnerConsentChecked(checked: Boolean) {
        requireView().findViewById<CheckBox>(R.id.partnerCheckbox).isChecked = checked
    }

    /**
     * The comment layout is hidden until a comment exists; onClick later reads the text back from
     * txtAddedComment.
     */
    override fun showComment(comment: String) {
        requireView().findViewById<LinearLayout>(R.id.commentLayout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.txtAddedComment).text = comment
    }

    /**
     * Despite its name, this switches visibility and alpha at once with no animator. Alpha is set
     * explicitly so the layouts stay correct after hidePartner has changed them.
     */
    private fun animatePartnerLayout() {
        val addPartnerLayout = requireView().findViewById<LinearLayout>(R.id.addPartnerLayout)
        addPartnerLayout.visibility = View.GONE
        addPartnerLayout.alpha = 0f
        val partnerLayout = requireView().findViewById<LinearLayout>(R.id.partnerLayout)
        partnerLayout.visibility = View.VISIBLE
        partnerLayout.alpha = 1f
    }

    /**
     * Clears and collapses the partner section. Once partnerLayout is GONE, the send branch in
     * onClick skips every partner field.
     */
    private fun hidePartner() {
        // The three text fields are cleared only when all three wrappers have an EditText. The
        // consent box below is unchecked in every case.
        if (requireView().findViewById<TextInputLayout>(R.id.partnerEmailWrapper).editText != null &&
                requireView().findViewById<TextInputLayout>(R.id.partnerPhoneWrapper).editText != null &&
                requireView().findViewById<TextInputLayout>(R.id.partnerCprWrapper).editText != null) {
            requireView().findViewById<TextInputLayout>(R.id.partnerCprWrapper).editText?.setText("")
            requireView().findViewById<TextInputLayout>(R.id.partnerEmailWrapper).editText?.setText("")
            requireView().findViewById<TextInputLayout>(R.id.partnerPhoneWrapper).editText?.setText("")
        }
        requireView().findViewById<CheckBox>(R.id.partnerCheckbox).isChecked = false
        val partnerLayout = requireView().findViewById<LinearLayout>(R.id.partnerLayout)
        partnerLayout.visibility = View.GONE

        val addPartnerLayout = requireView().findViewById<LinearLayout>(R.id.addPartnerLayout)
        addPartnerLayout.visibility = View.VISIBLE
        addPartnerLayout.alpha = 1f
    }

    /**
     * The clicked view is matched by identity against fresh lookups of each control, in order; a
     * view that matches none does nothing.
     */
    override fun onClick(v: View) {
        if (v == requireView().findViewById<Button>(R.id.btnSendRequest)) {
            val application = EducationFamily()
            application.pregnantEmail = requireView().findViewById<EditText>(R.id.pregnantEmail).text.toString()
            application.pregnantPhone = requireView().findViewById<EditText>(R.id.pregnantPhoneNumber).text.toString()
            application.isPregnantConsent = requireView().findViewById<CheckBox>(R.id.pregnantCheckbox).isChecked
            application.pregnantCpr = requireView().findViewById<EditText>(R.id.edtPregnantCpr).text.toString()
            // Reads whatever txtAddedComment holds, which is the text set by showComment if the
            // presenter called it.
            application.comment = requireView().findViewById<TextView>(R.id.txtAddedComment).text.toString()
            application.createdAt = Date()
            // The ID is assigned unless it equals 0. For example, 42 is copied, null is copied as
            // null, and 0 leaves the application's courseTemplateID at its default.
            if (courseTemplateID == null || courseTemplateID != 0L) application.courseTemplateID = courseTemplateID
            // The safe call gives a null patientGroupID when the current user has no current
            // patient group.
            application.patientGroupID = User.current.currentPatientGroup?.id
            application.cpr = User.current.currentCpr

            // Partner data is attached only while the partner section is visible, so values hidden
            // by hidePartner are never sent.
            if (requireView().findViewById<LinearLayout>(R.id.partnerLayout).visibility == View.VISIBLE) {
                application.partnerCpr = requireView().findViewById<EditText>(R.id.partnerCpr).text.toString()
                application.partnerEmail = requireView().findViewById<EditText>(R.id.partnerEmail).text.toString()
                application.partnerPhone = requireView().findViewById<EditText>(R.id.partnerPhoneNumber).text.toString()
                application.isPartnerConsent = requireView().findViewById<CheckBox>(R.id.partnerCheckbox).isChecked
            }
            presenter.sendApplication(requireActivity(), application)
        } else if (v == requireView().findViewById<Button>(R.id.btnAddPartner)) {
            animatePartnerLayout()
        } else if (v == requireView().findViewById<ImageView>(R.id.requestInfo)) {
            presenter.showInfoDialog(requireActivity())
        } else if (v == requireView().findViewById<EditText>(R.id.edtDueDate)) {
            presenter.showDatePicker(requireActivity())
        } else if (v == requireView().findViewById<ImageView>(R.id.pregnantRequestInfo) || v == requireView().findViewById<ImageView>(R.id.partnerRequestInfo)) {
            presenter.showConsentInfoDialog(requireActivity())
        } else if (v == requireView().findViewById<Button>(R.id.btnComment)) {
            presenter.showCommentDialog(requireActivity())
        } else if (v == requireView().findViewById<Button>(R.id.btnHidePartner)) {
            hidePartner()
        }
    }
}
