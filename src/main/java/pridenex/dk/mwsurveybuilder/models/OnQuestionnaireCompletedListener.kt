/*
 * Callbacks for saving a questionnaire's JSON and for completing it.
 */
package pridenex.dk.mwsurveybuilder.models

interface OnQuestionnaireCompletedListener {
    fun save(id: Long, json: String, wasButtonClick: Boolean)
    fun complete(id: Long, json: String)
}
