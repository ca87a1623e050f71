/*
 * Holds a family's course record with email, phone, consent and cpr fields for a pregnant person
 * and a partner, and derives its state from courseID and cancelledAt. The status, isRejected and
 * handled checks all read those two fields; status and isRejected judge only this record, while
 * isLatestApplicationHandled queries stored records for the current user's cpr and patient group.
 * The validity checks run the three regex helpers, which share the transient matcher field, and
 * getCourseTitle looks up a stored course template.
 */
package dk.pridenex.model

import bridavo.BackendModel

import com.google.gson.annotations.SerializedName

import dk.pridenex.sugarcipherlib.query.Condition
import dk.pridenex.sugarcipherlib.query.Select

import java.io.Serializable
import java.util.Date
import java.util.regex.Matcher
import java.util.regex.Pattern

class EducationFamily: BackendModel(), Serializable {

    @SerializedName("cancelled_at") var cancelledAt: Date? = null
    @SerializedName("cpr") var cpr: String? = null
    @SerializedName("due_date") var dueDate: Date? = null
    @SerializedName("comment") var comment: String? = null
    @SerializedName("cause_of_cancelletation") var causeOfCancelletation: String? = null
    @SerializedName("created_at") var createdAt: Date? = null
    @SerializedName("course_id") var courseID: Long? = null
    @SerializedName("pregnant_email") var pregnantEmail: String? = null
    @SerializedName("pregnant_phone") var pregnantPhone: String? = null
    @SerializedName("pregnant_consent") var isPregnantConsent: Boolean = false
    @SerializedName("pregnant_cpr") var pregnantCpr: String? = null
    @SerializedName("partner_email") var partnerEmail: String? = null
    @SerializedName("partner_phone") var partnerPhone: String? = null
    @SerializedName("partner_consent") var isPartnerConsent: Boolean = false
    @SerializedName("partner_cpr") var partnerCpr: String? = null
    @SerializedName("patient_group_id") var patientGroupID: Long? = null
    @SerializedName("course_template_id") var courseTemplateID: Long? = null
    @SerializedName("relative_name") var relativeName: String? = null

    /**
     * Transient keeps it out of Gson and Java serialization; each validate call overwrites it, so
     * it holds only the last match attempt.
     */
    @Transient private var matcher: Matcher? = null

    /**
     * The local part allows letters, digits, underscore, hyphen and plus in dot-separated runs;
     * the address must end in a dot and at least two letters.
     */
    private val EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})\$"
    /**
     * One or more digits and nothing else, so a leading plus or any space fails.
     */
    private val PHONE_PATTERN = "\\d+"
    /**
     * Exactly ten lowercase letters or digits; matches() tests the whole input, so eleven
     * characters or any uppercase letter fail.
     */
    private val CPR_PATTERN = "[a-z0-9]{10}"

    /**
     * Course set and not cancelled gives the first text, cancelled with no course the second; both
     * set or both null fall through to the third.
     */
    val status: String
        get() = if ((courseID != null && cancelledAt == null)) {
            "Godkendt"
        } else if (cancelledAt != null && courseID == null) {
            "Afvist"
        } else {
            "Ikke behandlet endnu"
        }

    /**
     * Same test as the second status case, so a record with both courseID and cancelledAt set is
     * not rejected.
     */
    val isRejected: Boolean
        get() = cancelledAt != null && courseID == null

    val isLatestApplicationHandled: Boolean
        get() {
            // Loads stored records for the current user's cpr and patient group in ascending ID
            // order, so only the last one, the highest ID, is judged.
            val families = Select.from(EducationFamily::class.java).where(Condition.prop("cpr").eq(User.current?.currentCpr))
                    .where(Condition.prop("patient_group_id").eq(User.current?.currentPatientGroup?.id)).orderBy("ID ASC").list()

            // No stored record counts as handled; otherwise a course id or a cancellation on the
            // latest record is enough.
            return if (families.size == 0) true else
                families[families.size - 1].courseID != null || families[families.size - 1].cancelledAt != null
        }

    /**
     * Needs a due date plus a cpr, email and phone that all pass their patterns; any null gives
     * false.
     */
    val isPregnantValid: Boolean
        get() = dueDate != null && validateCPR(pregnantCpr) && validateEmail(pregnantEmail) && validatePhone(pregnantPhone)

    /**
     * Same rule applied to the partner fields, sharing the one dueDate.
     */
    val isPartnerValid: Boolean
        get() = dueDate != null && validateCPR(partnerCpr) && validateEmail(partnerEmail) && validatePhone(partnerPhone)

    /**
     * Only a null partnerCpr gives 1, so an empty string still counts 2.
     */
    val applicants: Int
        get() = if (partnerCpr == null) 1 else 2

    /**
     * Same handled test as the property, but on the given record instead of the latest stored one.
     */
    fun isLatestApplicationHandled(family: EducationFamily) = family.courseID != null || family.cancelledAt != null

    /**
     * Null gives false; otherwise the pattern is compiled anew on each call and the matcher stored
     * before the full-string test.
     */
    fun validateEmail(email: String?): Boolean {
        if (email == null) return false

        val pattern = Pattern.compile(EMAIL_PATTERN)
        matcher = pattern.matcher(email)
        return matcher!!.matches()
    }

    fun validatePhone(phone: String?): Boolean {
        if (phone == null) return false

        val pattern = Pattern.compile(PHONE_PATTERN)
        matcher = pattern.matcher(phone)
        return matcher!!.matches()
    }

    /**
     * For example "abc1234567" passes and "ABC1234567" fails, as the pattern takes only lowercase
     * letters.
     */
    fun validateCPR(cpr: String?): Boolean {
        if (cpr == null) return false

        val pattern = Pattern.compile(CPR_PATTERN)
        matcher = pattern.matcher(cpr)
        return matcher!!.matches()
    }

    /**
     * A set courseTemplateID wins and the id argument is then ignored; either way the template's
     * cpr must also match, no match returns an empty string, and a matched template with a null
     * title throws at !!.
     */
    fun getCourseTitle(id: Long?, cpr: String): String {
        return if (courseTemplateID != null) {
            val template = Select.from(EducationCourseTemplate::class.java).where(Condition.prop("server_id").eq(courseTemplateID))
                    .where(Condition.prop("cpr").eq(cpr)).first() ?: return ""
            template.title!!
        } else {
            val template = Select.from(EducationCourseTemplate::class.java).where(Condition.prop("server_id").eq(id))
                    .where(Condition.prop("cpr").eq(cpr)).first() ?: return ""
            template.title!!
        }
    }

    override fun toString(): String {
        return "EducationFamily{" +
                "cancelledAt=" + cancelledAt +
                ", cpr='" + cpr + '\'' +
                ", dueDate=" + dueDate +
                ", comment='" + comment + '\'' +
                ", causeOfCancelletation='" + causeOfCancelletation + '\'' +
                ", createdAt=" + createdAt +
                ", courseID=" + courseID +
                ", pregnantEmail='" + pregnantEmail + '\'' +
                ", pregnantPhone='" + pregnantPhone + '\'' +
                ", pregnantConsent=" + isPregnantConsent +
                ", pregnantCpr='" + pregnantCpr + '\'' +
                ", partnerEmail='" + partnerEmail + '\'' +
                ", partnerPhone='" + partnerPhone + '\'' +
                ", partnerConsent=" + isPartnerConsent +
                ", partnerCpr='" + partnerCpr + '\'' +
                ", patientGroupID=" + patientGroupID +
                ", courseTemplateID=" + courseTemplateID +
                '}'.toString()
    }

    override fun server_name(): String {
        return "education_family"
    }

    override fun url_path(): String {
        return "v7/education_families"
    }
}
