/*
 * Mutable settings holder with default-valued fields and no behaviour of its own. Strings start
 * empty or null, lists start empty, numbers start at zero and flags start false, so a freshly
 * built Options has every flag off.
 */
package dk.pridenex.mitforloeb.modules.patient_group.domain

class Options {
    var disclaimer: String = ""

    var messageSubjects: String? = null

    var measurements: ArrayList<String> = ArrayList()

    var isHiddenLoggedIn: Boolean = false

    var isHiddenLoggedOut: Boolean = false

    var isTestOnly: Boolean = false

    var messageHasVideo: Boolean = false

    var file: String = ""

    var patientReportedArticleId: Long = 0L

    var osteoporosisInformation: String? = null

    var aleURL: String? = null

    var requireLogin: Boolean = false

    var recommendedCalcium: Int = 0

    var recommendedDVitamin: Int = 0

    var allowPatientMessage: Boolean = false

    var signatures = ArrayList<String>()

    var badge: Int = 0
}
