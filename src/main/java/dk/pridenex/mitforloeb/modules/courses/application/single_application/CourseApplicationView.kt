/*
 * Lists what the course application presenter may ask of its screen: text to show, a validity flag
 * to mark for each field, the due date and comment to display, and hiding the request card. Each
 * validity setter takes true for a valid field.
 */
package dk.pridenex.mitforloeb.modules.courses.application.single_application

import com.hannesdorfmann.mosby.mvp.MvpView

interface CourseApplicationView : MvpView{
    fun showApplicationTitle(title: String)

    fun showApplicationDisclaimer(disclaimer: String)

    fun showPregnantCpr(cpr: String)

    fun showPartnerCpr(cpr: String)

    fun setValidPregnantCpr(isValid: Boolean)

    fun setValidPartnerCpr(isValid: Boolean)

    fun showPregnantEmail(email: String)

    fun showPartnerEmail(email: String)

    /**
     * Unlike the email and CPR setters, the phone number setters accept null.
     */
    fun showPartnerPhoneNumber(phoneNumber: String?)

    fun showPregnantPhoneNumber(phoneNumber: String?)

    fun setValidPregnantEmail(isValid: Boolean)

    fun setValidPartnerEmail(isValid: Boolean)

    fun setValidPregnantPhoneNumber(isValid: Boolean)

    fun setValidPartnerPhoneNumber(isValid: Boolean)

    fun setPregnantConsentChecked(checked: Boolean)

    fun setPartnerConsentChecked(checked: Boolean)

    fun showComment(comment: String)

    fun setValidDueDate(valid: Boolean)

    fun showDueDate(dueDate: String)

    fun hideRequestCardView()
}
